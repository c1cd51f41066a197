/*
 * Names each pool thread "HttpThreadPool-" plus a counter that starts at 0, giving
 * HttpThreadPool-0, HttpThreadPool-1 and so on.
 */
package com.torbedor.iReader.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpThreadFactory implements ThreadFactory
{

	/**
	 * 线程计数器
	 */
	private final AtomicInteger threadNumber = new AtomicInteger();

	/**
	 * 构造函数
	 */
	HttpThreadFactory()
	{
	}

	@Override
	public final Thread newThread(Runnable r)
	{
		StringBuilder name = new StringBuilder();
		// getAndIncrement is atomic, so concurrent calls never get the same number.
		name.append("HttpThreadPool").append("-").append(threadNumber.getAndIncrement());
		return new Thread(r, name.toString());
	}
}
