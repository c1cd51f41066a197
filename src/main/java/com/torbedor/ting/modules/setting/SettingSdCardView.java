/*
 * Compound view for one storage location: it shows the path, the free and total space as readable
 * sizes, and a bar with the percentage used. The layout is inflated in the constructor, so
 * bindData can be called as soon as the view exists.
 */
package com.torbedor.ting.modules.setting;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

/**设置下载目录信息视图*/
public class SettingSdCardView extends RelativeLayout{

	private TextView mCapacity;
	
	private ProgressBar mProgressBar;
	
	private TextView mPath;
	
	public SettingSdCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.activity_download_default_dir, this);
		mCapacity = (TextView) this.findViewById(R.id.phoneCapacity);
		mPath = (TextView) this.findViewById(R.id.phoneLoaction);
		mProgressBar = (ProgressBar) this.findViewById(R.id.loactionProcessBar);
	}
	
	public void bindData(final long free, final long total, final String path){
		// Used share as a truncated whole percent: free 3 GB of total 8 GB gives (8-3)*100/8 = 62.
		// The long arithmetic keeps large byte counts from overflowing before the division.
		mProgressBar.setProgress((int) ((total-free)*100l/total));
		String freeText=  Formatter.formatFileSize(getContext(), free);
		String totalText= Formatter.formatFileSize(getContext(), total);
		mCapacity.setText(String.format("可用：%s,总共：%s", freeText, totalText));
		mPath.setText(path);
	}
}
