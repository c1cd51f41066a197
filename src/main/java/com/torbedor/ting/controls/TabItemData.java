/*
 * Plain holder for a tab's key, title, url and isnew value; TabItemView shows only the title.
 */
package com.torbedor.ting.controls;

public class TabItemData {
	public String key;
	public String title;
	public String url;
	public int isnew;
	
	public TabItemData(String key, String title, String url, int isnew) {
		this.key = key;
		this.title = title;
		this.url = url;
		this.isnew = isnew;
	}
}
