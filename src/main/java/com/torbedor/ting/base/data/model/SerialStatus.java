/*
 * Int codes for a book's serialization state. Book.getSerial defaults to Serialize.
 */
package com.torbedor.ting.base.data.model;

public class SerialStatus
{
	public static final int Serialize = 300;			//连载中
	public static final int StopUpdate = 200;		//停更
	public static final int FINISH = 100;				//完结
}
