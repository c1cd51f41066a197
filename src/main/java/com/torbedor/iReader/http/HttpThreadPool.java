/*
 * Shares one static executor among all callers for the HTTP request tasks.
 */
package com.torbedor.iReader.http;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpThreadPool
{
	/**
	 * ThreadPoolExecutor
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 600L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new HttpThreadFactory());

	/**
	 * 构造函数
	 */
	private HttpThreadPool()
	{
	}

	/**
	 * 线程执行执行
	 * 
	 * @param command
	 */
	public static void execute(Runnable command)
	{
		executor.execute(command);
	}
}
