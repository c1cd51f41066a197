/*
 * Builds a picker with five selectable items, a strip of progress blocks, and set and cancel
 * buttons, all inflated from one layout. Items only get index tags and click handlers once
 * setItemsText is called. checkItem marks one item as chosen, stores it in currentChooseItem and
 * fills the progress blocks up to it. tryGetIntegerValue reads the chosen item's index back from
 * its tag. The set and cancel buttons run the Runnables supplied through the two setters, so those
 * setters must be called before either button is pressed.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.ting.controls.ChooserItemView;
import com.torbedor.tingreader.R;

public class ChooserView extends RelativeLayout {

	private ChooserItemView 	chooseItem1;
	private ChooserItemView 	chooseItem2;
	private ChooserItemView 	chooseItem3;
	private ChooserItemView 	chooseItem4;
	private ChooserItemView 	chooseItem5;
	private ChooserItemView[] 	chooseItems;
	private Runnable 			onSetClickAction;
	private Runnable 			onCancelClickAction;
	private ViewGroup 			progressArea;
	private ChooserItemView currentChooseItem;
	
	public ChooserView(Context context) {
		super(context);
		initialize();
	}

	public ChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * Returns the chosen item's index tag. Because every exception is swallowed, it returns -1
	 * when no item has been chosen yet (currentChooseItem is null) or when the tag is not an
	 * Integer.
	 */
	public int tryGetIntegerValue(){
		int value = -1;
		try {
			value = (Integer)this.currentChooseItem.getTag();
		} catch (Exception ex){
			
		}
		return value;
	}
	
	public void setOnSetClickAction(Runnable action){
		this.onSetClickAction = action;
	}
	
	public void setOnCancelClickAction(Runnable action){
		this.onCancelClickAction = action;
	}

	private void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.ctl_value_chooserview, this);
		this.progressArea = (ViewGroup)findViewById(R.id.progressArea);
		
		//确定按钮点击事件
		findViewById(R.id.btnSet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the action registered through setOnSetClickAction, so that setter must be
				// called before the button can be clicked.
				onSetClickAction.run();
			}
		});
		
		//取消按钮点击事件
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClickAction.run();
			}
		});
		
		//获得item控件
		chooseItem1 = (ChooserItemView) findViewById(R.id.chooseItem1);
		chooseItem2 = (ChooserItemView) findViewById(R.id.chooseItem2);
		chooseItem3 = (ChooserItemView)	findViewById(R.id.chooseItem3);
		chooseItem4 = (ChooserItemView)	findViewById(R.id.chooseItem4);
		chooseItem5 = (ChooserItemView) findViewById(R.id.chooseItem5);
		
		
		// The order of this array fixes each item's index: position 0 is chooseItem1. setItemsText
		// stores that index as the item's tag, and checkItem uses it to count progress blocks.
		this.chooseItems = new ChooserItemView[] { chooseItem1, chooseItem2, chooseItem3, chooseItem4, chooseItem5 };
	}
	
	/**
	 * 更新各个item项目的文本并设置事件
	 */
	public void setItemsText(String ... texts){
		// texts needs at least as many entries as there are items (five). Each item's tag becomes
		// its index, and a click on it routes to checkItem.
		for(int i = 0; i< this.chooseItems.length; i++){
			final ChooserItemView chooseItem = this.chooseItems[i];
			chooseItem.setTipText(texts[i]);
			chooseItem.setTag(i);
			chooseItem.setOnClickedHandler(new Runnable() {
				@Override
				public void run() {
					checkItem(chooseItem);
				}
			});
		}
	}
	
	public void setCheckedPosition(int position){
		// position indexes chooseItems directly, so the valid range is 0 to 4.
		checkItem(this.chooseItems[position]);
	}
	
	protected void checkItem(ChooserItemView chooseItem){
		int counter = 0;
		int progress = 0;
		for(ChooserItemView civ : this.chooseItems){
			if(civ == chooseItem){
				civ.setChoosed(true);
				this.currentChooseItem = chooseItem;
				// counter is the item's index, so choosing the third item (counter 2) gives
				// progress 1, which shows blocks 0 and 1.
				progress = counter - 1;//选中的项目对应的进度块为N-1块
			}
			else{
				civ.setChoosed(false);
			}
			counter++;
		}
		
		// progressArea needs at least four children, one fewer than the number of items. If the
		// first item is chosen, progress is -1 and every block is hidden.
		for(int i =0 ; i< this.chooseItems.length - 1;i++){
			this.progressArea.getChildAt(i).setVisibility(
				i <= progress ? VISIBLE : INVISIBLE);
		}
	}
}
