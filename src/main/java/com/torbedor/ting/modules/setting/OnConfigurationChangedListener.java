/*
 * Callback that PlayerBehavior calls when a stored player setting changes.
 */
package com.torbedor.ting.modules.setting;

/**
 * 配置发生变化监听器
 */
public interface OnConfigurationChangedListener {
	public void onConfigurationChanged();
}
