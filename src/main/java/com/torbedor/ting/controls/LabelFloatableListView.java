/*
 * ListView that draws a pinned section label over its rows on each draw pass. Every row's tag must
 * be a FloatableListItem, and only a FloatableArrayAdapter is accepted, which supplies the label
 * item for the top row. When the next label row scrolls up into the pinned label, the label is
 * shifted up so the new one pushes it off.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.ting.controls.floatablelist.EnumFloatableListItem;
import com.torbedor.ting.controls.floatablelist.FloatableArrayAdapter;
import com.torbedor.ting.controls.floatablelist.FloatableListItem;
import com.torbedor.tingreader.R;

/**
 * <p>
 * 自定义带“浮动标题”功能的ListView
 * </p>
 */
public class LabelFloatableListView<T> extends ListView {

	private LayoutInflater inflater = null;
	private View labelView;
	private TextView labelText;
	/**
	 * Height of a Label row, learned while drawing; stays -1 until one has been seen on screen.
	 */
	private int labelHeight = -1;
	private int labelOffsetY;
	private int labelTop;
	private int labelLeft;
	private int labelRight;
	private int labelBottom;
	private View labelItemView;
	private FloatableArrayAdapter<T> floatableAdapter;
	private FloatableListItem<T> currentItem;
	/**
	 * Once set by disableLabel it is never cleared, so the pinned label stays off for this view.
	 */
	private boolean labelDisabled;
	private int labelItemTop;

	public LabelFloatableListView(Context context) {
		super(context);
		initLabel(context);
	}

	public LabelFloatableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabel(context);
	}

	/**
	 * 初始化Label布局
	 */
	private void initLabel(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		labelView =  inflater.inflate(R.layout.ctl_floatable_listview_label, null);
		labelText = (TextView) labelView.findViewById( R.id.file_list_label_text );
		labelView.setTag( labelView );
	}

	public int getLabelHeight() {
		return labelHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The label is drawn after the children so it sits on top of the list rows.
		super.dispatchDraw(canvas);
		if( labelDisabled ) {
			return;
		}
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		// 滚动时，第一个item可能不是label，需要遍历，确定label的位置
		labelItemView = null;
		for (int i = 0; i < childCount; i++) {
			View itemView = getChildAt(i);
			currentItem = (FloatableListItem<T>) itemView.getTag();
			if (currentItem.getType() == EnumFloatableListItem.Label) {
				labelItemView = itemView;
				labelHeight = itemView.getMeasuredHeight();
				break;
			}
		}
		currentItem = (FloatableListItem<T>) getChildAt(0).getTag();
		// 获取当前第一个可见item的信息和Adapter中保存的对象
		currentItem = floatableAdapter.getLabelItem(currentItem);
		// 计算浮动label的位置
		labelLeft = getLeftPaddingOffset();
		labelTop = getTopPaddingOffset();
		labelRight = getWidth() - getRightPaddingOffset();
		labelBottom = labelTop + labelHeight;
		labelOffsetY = 0;
		labelItemTop = labelItemView != null ? labelItemView.getTop() : 0;
		// Offset applies only while the next label row is partly under the pinned label: with
		// height 40 and that row's top at 25, the offset is -15, lifting the pinned label by 15
		// pixels.
		if (labelItemTop > 0 && labelItemTop < labelHeight) {
			labelOffsetY = labelItemTop - labelHeight;
		}
		// 更新label内容
		if(currentItem != null) {
			labelText.setText(currentItem.getLabelText());
		}
		// 设置label的大小和位置，并绘制到屏幕上
		labelView.measure(labelRight - labelLeft, labelHeight);
		labelView.layout(labelLeft, labelTop, labelRight, labelBottom);
		canvas.save();
		// save and restore keep the shift from affecting later drawing on the same canvas.
		canvas.translate(0, labelOffsetY);
		labelView.draw(canvas);
		canvas.restore();
	}

	public void setFloatableAdapter(FloatableArrayAdapter<T> adapter) {
		floatableAdapter = adapter;
		super.setAdapter(floatableAdapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type is rejected because dispatchDraw depends on the floatable
		// adapter's label lookup.
		if (adapter instanceof FloatableArrayAdapter) {
			setFloatableAdapter((FloatableArrayAdapter)adapter);
		} else {
			throw new IllegalArgumentException("the type of adapter must be FloatableArrayAdapter");
		}
	}

	public void disableLabel() {
		this.labelDisabled = true;
	}
}
