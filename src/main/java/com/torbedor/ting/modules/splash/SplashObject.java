/*
 * Plain data fields for a splash entry: link type and value, picture, and begin and end times.
 */
package com.torbedor.ting.modules.splash;

public class SplashObject {
	public String link_type;
	public String link_value;
	public String pic = "";
	public long begin_time;
	public long end_time;
}
