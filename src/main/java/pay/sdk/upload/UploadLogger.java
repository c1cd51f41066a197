/*
 * Packs an upload entity's file name, hex hash code, URL, receiver data and step into one line and
 * passes it to the shared SdkLogger under the given tag.
 */
package pay.sdk.upload;

import pay.sdk.core.log.SdkLogger;

public class UploadLogger {
	private static SdkLogger logger = SdkLogger.getInstance();

	public static final void log(UploadEntity entity, String tag, String msg, String step) {
		String header = String.format("[F:%s(%s)][url:%s]", entity.fileName, Integer.toHexString(entity.hashCode()), entity.url);
		String fmtMsg = String.format("%s[%s][receiverData:%s][step:%s]", header, msg, entity.receiverData, step);

		logger.log(tag, fmtMsg);
	}
}
