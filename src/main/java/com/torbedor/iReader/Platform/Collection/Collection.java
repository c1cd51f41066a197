package com.torbedor.iReader.Platform.Collection;

/**
 * Runs one upload (locate, prune, zip, send) on its own background thread.
 */
public class Collection {

	public Collection(final AbsCollectionUpload upload) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload.start();
			}
		}, "Collection").start();
	}
}
