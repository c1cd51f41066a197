/*
 * A chooser row with a text label, a tick image and a dot image. setChoosed switches the row
 * between its selected and unselected look, and a tap anywhere on the row runs the handler given
 * to setOnClickedHandler.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class ChooserItemView extends RelativeLayout {

	private TextView tvTip;
	private ImageView ivTip;
	private ImageView ivDot;
	private Runnable onClickHandler;
	
	public ChooserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.ctl_chooser_item, this);
		
		tvTip = (TextView) findViewById(R.id.tvTip);
		ivTip = (ImageView) findViewById(R.id.ivTip);
		ivDot = (ImageView) findViewById(R.id.ivDot);
		
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The handler is read at tap time, so one set after inflation still takes effect.
				onClickHandler.run();
			}
			
		});
	}

	public void setTipText(String text) {
		tvTip.setText(text);
	}
	
	public void setOnClickedHandler(Runnable onclickHandler) {
		this.onClickHandler = onclickHandler;
	}

	public void setChoosed(boolean choosed) {
		// INVISIBLE rather than GONE keeps the tick's space, so the label does not shift when the
		// choice changes.
		ivTip.setVisibility(choosed? View.VISIBLE: View.INVISIBLE);
		ivDot.setImageResource(choosed? R.drawable.timing_node_f: R.drawable.timing_node);
	}
	
}
