/*
 * Selectable row for picking a download storage location. bindData sets the icon and, for external
 * storage, the title, fills the usage bar and size text, and keeps the path. selected toggles a
 * check mark, and getPath returns the kept path so a caller can act on the chosen row.
 */
package com.torbedor.ting.modules.setting;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class SettingSdcardItemView extends RelativeLayout{

	private TextView mCapacity;
	
	private ProgressBar mProgressBar;
	
	private TextView mTitle;
	private ImageView mImageView;
	private ImageView mSelected;
	private TextView mPathView;
	/**
	 * Path exactly as passed to bindData, without the subfolder shown in mPathView; null until
	 * bindData runs.
	 */
	private String mDir; 
	
	public SettingSdcardItemView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.local_sdcard, this);
		mTitle = (TextView) this.findViewById(R.id.setLocalDownloadDir);
		mPathView = (TextView) this.findViewById(R.id.phoneLoaction);
		mCapacity = (TextView) this.findViewById(R.id.phoneCapacity);
		mProgressBar = (ProgressBar) this.findViewById(R.id.loactionProcessBar);
		mImageView = (ImageView)  findViewById(R.id.download_dir_img);
		mSelected = (ImageView)  findViewById(R.id.imgPhoneSelected);
	}
	
	/** type为0表示手机存储，否则为外置存储 */
	public void bindData(final int type,final long free, final long total, final String path){
		// For type 0 the title keeps the text from the layout; any nonzero type switches the icon
		// and replaces the title.
		if(type == 0){
			mImageView.setImageResource(R.drawable.phone_download_dir);
		}else{
			mImageView.setImageResource(R.drawable.sdcard_download_dir);
			mTitle.setText("选择外置存储为下载路径");
		}
		mDir = path;
		// Truncated percentage used: free 1 GB of total 4 GB gives (4-1)*100/4 = 75.
		mProgressBar.setProgress((int) ((total-free)*100l/total));
		String freeText=  Formatter.formatFileSize(getContext(), free);
		String totalText= Formatter.formatFileSize(getContext(), total);
		mCapacity.setText(String.format("可用：%s,总共：%s", freeText, totalText));
		// The displayed path has a fixed subfolder name appended, unlike the value kept in mDir.
		mPathView.setText(path+"/掌阅听书");
	}
	
	public void selected(boolean b){
		// GONE rather than INVISIBLE, so the mark takes no space while the row is unselected.
		mSelected.setVisibility(b?View.VISIBLE:View.GONE);
	}
	
	public String getPath(){
		return mDir;
	}
}
