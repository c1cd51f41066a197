// Part of the stand-ins for the app's native libraries: the CRC-16 (CCITT, start 0xFFFF) that the
// checksummed files carry.
package com.torbedor.shadows;

final class Crc16 {
	private Crc16() {
	}

	static int of(byte[] data, int off, int len) {
		int crc = 0xFFFF;
		for (int i = off; i < off + len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}
}
