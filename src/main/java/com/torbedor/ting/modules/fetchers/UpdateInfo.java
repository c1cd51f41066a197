/*
 * Plain holder for upgrade prompt data; only same-package code can construct it.
 */
package com.torbedor.ting.modules.fetchers;

public class UpdateInfo {
	public boolean forceUpgrade;// 强制升级
	public String downloadUrl;
	public String title;
	public String content;

	UpdateInfo() {
	}
}
