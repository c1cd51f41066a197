/*
 * Holds the string tags for downloading versus playing purchased book resources.
 */
package com.torbedor.ting.modules.pay;

public class PayFrom {
	/** 下载使用购买图书资源 */
	public String DOWN = "down";
	/** 播放使用购买图书资源 */
	public String PLAY = "play ";
}
