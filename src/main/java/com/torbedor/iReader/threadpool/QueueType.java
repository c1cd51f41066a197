package com.torbedor.iReader.threadpool;

/**
 * Order in which queued tasks are taken.
 */
public enum QueueType {
	FIFO
}
