// Stand-in for the native library libiReader_common (com.torbedor.iReader.JNI.Common), whose code
// can't be had. DataEncode/DataDecode mask the bytes in place with a key stream seeded by the key,
// so one undoes the other. FileSaveDataCRC writes the data followed by its 2-byte CRC-16 (big
// endian); FileLoadDataCRC reads such a file back only when its length and CRC match.
// GetTxtEncodeType tells encodings apart by byte order mark and UTF-8 validity only.
package com.torbedor.shadows;

import com.torbedor.iReader.JNI.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Common.class, isInAndroidSdk = false)
public class ShadowCommon {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int GetTxtEncodeType(String filePathName) {
		byte[] data;
		try {
			data = Files.readAllBytes(new File(filePathName).toPath());
		} catch (IOException e) {
			return 0;
		}
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
			return 3;
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)
			return 2;
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
			return 5;
		boolean ascii = true;
		for (byte b : data) {
			if (b < 0) {
				ascii = false;
				break;
			}
		}
		if (ascii)
			return 0;
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
			return 3;
		} catch (CharacterCodingException e) {
			return 1;
		}
	}

	@Implementation
	protected static int FileLoadDataCRC(String filePathName, byte[] data, int datalen) {
		byte[] content;
		try {
			content = Files.readAllBytes(new File(filePathName).toPath());
		} catch (IOException e) {
			return -1;
		}
		if (datalen < 0 || datalen > data.length || content.length != datalen + 2)
			return -1;
		int stored = ((content[datalen] & 0xFF) << 8) | (content[datalen + 1] & 0xFF);
		if (stored != Crc16.of(content, 0, datalen))
			return -1;
		System.arraycopy(content, 0, data, 0, datalen);
		return datalen;
	}

	@Implementation
	protected static int FileSaveDataCRC(String filePathName, byte[] data, int datalen) {
		if (datalen < 0 || datalen > data.length)
			return -1;
		File file = new File(filePathName);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			return -1;
		int crc = Crc16.of(data, 0, datalen);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data, 0, datalen);
			out.write(crc >> 8);
			out.write(crc & 0xFF);
		} catch (IOException e) {
			return -1;
		}
		return datalen;
	}

	@Implementation
	protected static int DataDecode(byte[] data, int datalen, int keyval) {
		return mask(data, datalen, keyval);
	}

	@Implementation
	protected static int DataEncode(byte[] data, int datalen, int keyval) {
		return mask(data, datalen, keyval);
	}

	private static int mask(byte[] data, int datalen, int keyval) {
		if (data == null || datalen < 0 || datalen > data.length)
			return -1;
		Random stream = new Random(keyval);
		for (int i = 0; i < datalen; i++) {
			data[i] ^= (byte) stream.nextInt(256);
		}
		return datalen;
	}
}
