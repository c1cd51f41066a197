package com.torbedor.iReader.http;

/**
 * State of a channel's file download handed with its events.
 */
final class HttpSupport {

	final String filePath;

	final int expectedLength;

	final int fileWritten;

	final String lastModified;

	HttpSupport(String filePath, int expectedLength, int fileWritten, String lastModified) {
		this.filePath = filePath;
		this.expectedLength = expectedLength;
		this.fileWritten = fileWritten;
		this.lastModified = lastModified;
	}
}
