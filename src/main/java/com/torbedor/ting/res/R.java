package com.torbedor.ting.res;

public class R {
	public static com.torbedor.tingreader.R.anim anim;
	public static com.torbedor.tingreader.R.attr attr;
	public static com.torbedor.tingreader.R.color color;
	public static com.torbedor.tingreader.R.dimen dimen;
	public static com.torbedor.tingreader.R.drawable drawable;
	public static com.torbedor.tingreader.R.id id;
	public static com.torbedor.tingreader.R.layout layout;
	public static com.torbedor.tingreader.R.raw raw;
	public static com.torbedor.tingreader.R.string string;
	public static com.torbedor.tingreader.R.style style;
	public static com.torbedor.tingreader.R.styleable styleable;
}
