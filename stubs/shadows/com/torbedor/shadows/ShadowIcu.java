// Stand-in for the native library libiReader_icu (com.torbedor.iReader.JNI.icu), whose code and
// tables can't be had. getCRC is the CRC-16 of the file; strByteLen is the byte length of the
// first len characters of a text in a charset; getFirstLetter keeps the ASCII letters and digits
// of GBK text in upper case (there are no pinyin tables here); fixPos leaves a position as it is
// (0) and getRenderPos returns x.
package com.torbedor.shadows;

import com.torbedor.iReader.JNI.icu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = icu.class, isInAndroidSdk = false)
public class ShadowIcu {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static short getCRC(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			return (short) Crc16.of(data, 0, data.length);
		} catch (IOException e) {
			return 0;
		}
	}

	@Implementation
	protected static int strByteLen(String charset, String text, int len) {
		try {
			int n = Math.max(0, Math.min(len, text.length()));
			return text.substring(0, n).getBytes(Charset.forName(charset)).length;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Implementation
	protected static int fixPos(byte[] data, String filepath) {
		return 0;
	}

	@Implementation
	protected static float getRenderPos(float x, float y, int type) {
		return x;
	}

	@Implementation
	protected static String getFirstLetter(byte[] bytes, int len) {
		String text = new String(bytes, 0, Math.min(len, bytes.length), Charset.forName("GBK"));
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80 && Character.isLetterOrDigit(c))
				letters.append(Character.toUpperCase(c));
		}
		return letters.toString();
	}
}
