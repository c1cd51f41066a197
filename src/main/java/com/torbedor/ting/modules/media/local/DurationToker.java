/*
 * Estimates the playing time of an MPEG audio file in whole seconds from its first 15 KiB. getTime
 * reads that prefix. findFrameHeader skips an ID3 tag, stores the first frame sync offset in
 * HeaderPosition and totalSize, and returns the four header bytes as a 32-digit binary string.
 * fillHeader splits that string into a FrameHeader. If a frame count is found after a marker, time
 * is frames × samples per frame ÷ sample rate; otherwise getDuration divides the bytes after
 * totalSize by the bit rate. Call setFileLength first, because that fallback uses the stored
 * length.
 */
package com.torbedor.ting.modules.media.local;

import com.torbedor.ting.base.log.LogRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class DurationToker {
    private static final String IDV3_TAG = "ID3";
    /**
     * Reused on every call. Its size limits how far into the file the tag and the first frame
     * header can lie.
     */
    private byte[] totalBuffer = new byte[15 * 1024];
    /**
     * Set only through setFileLength; getTime never reads the length from the file.
     */
    private long fileLength;
    /**
     * Set by findFrameHeader and read by readXingOrVbriFrameCount, so the header search must run
     * first.
     */
    private long HeaderPosition;
    /**
     * First holds the ID3 tag length, including its 10-byte header. Once a sync is found it is
     * overwritten with the header offset, and getDuration subtracts it from the file length.
     */
    private long totalSize;


    /**
     * Returns 0 on any failure. This includes finding no frame header: fillHeader then gets a null
     * string, and the exception is logged.
     */
    public long getTime(File file) {
        FileInputStream fileIn = null;
        long time = 0L;
        try {
            fileIn = new FileInputStream(file);
            // The byte count read is not checked, so the buffer is cleared first and past the end
            // of a short file it holds zeros.
            Arrays.fill(totalBuffer, (byte) 0);
            fileIn.read(totalBuffer);
            String bitStr = findFrameHeader(totalBuffer);
            long frameCount = readXingOrVbriFrameCount(totalBuffer, bitStr);
            // -1 means no frame count was read, so the estimate falls back to a constant bit rate.
            if (frameCount == -1) {
                String bitrate = getBitrate(bitStr);
                // BitrateUtil.getBitrate yields "" for a version it has no table for, and 32
                // kbit/s is then assumed.
                if (bitrate == null || bitrate.equals("")) {
                    bitrate = "32";
                }
                int intbit = Integer.valueOf(bitrate);
                time = getDuration(fileLength, intbit);
            } else {
                // With frameCount known, time = frames × samples per frame ÷ sample
                // rate. Example: 10000 × 1152 ÷ 44100 ≈ 261.2, which is floored to 261.
                FrameHeader fheader = fillHeader(bitStr);
                BitrateUtil butil = new BitrateUtil();
                String samplerate = butil.getSampleRate(fheader);
                String samplecount = butil.getSampleCount(fheader);
                float totaltime = (float) (frameCount * Integer.valueOf(samplecount))
                        / Integer.valueOf(samplerate);
                time = (long) Math.floor(totaltime);
            }

        } catch (FileNotFoundException e) {
            LogRoot.error("tr", e);
        } catch (IOException e) {
            LogRoot.error("tr", e);
        } catch (Exception e) {
            LogRoot.error("tr", e);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;

    }


    /**
     * Only bytes after totalSize count as audio. Example: a 4,000,267-byte file with totalSize 267
     * at 128 kbit/s gives 4,000,000 × 8 ÷ 128,000 = 250 seconds, floored.
     */
    public long getDuration(long filelength, int bitrate) {
        double time = ((filelength - totalSize) * 8.0) / (bitrate * 1000);
        long inttime = (long) Math.floor(time);
        return inttime;
    }

    /**
     * Looks only when the layer code is "01", and returns -1 otherwise or when neither marker
     * matches. The marker is expected after the four header bytes plus the side-information size
     * from BitrateUtil.getSideInfo.
     */
    public long readXingOrVbriFrameCount(byte[] totalbuffer, String bitStr) {
        byte[] buffer = totalbuffer;
        long frameCount = -1;
        FrameHeader fheader = fillHeader(bitStr);
        BitrateUtil butil = new BitrateUtil();
        if ("01".equals(fheader.getLayerIndex())) {
            String temp_sideinfo = butil.getSideInfo(fheader);
            // Example: header at 267, version "11" and channel mode "00" give 267 + 4 + 32 = 303.
            int i = (int) HeaderPosition + 4 + Integer.valueOf(temp_sideinfo);
            short s1 = (short) buffer[i];
            short s2 = (short) buffer[i + 1];
            short s3 = (short) buffer[i + 2];
            short s4 = (short) buffer[i + 3];
            // For this marker, the count is the four bytes from 8 to 11 past the marker start,
            // most significant first.
            if (s1 == 88 && s2 == 105 && s3 == 110 && s4 == 103) {
                int byte1 = buffer[i + 8];
                int byte2 = buffer[i + 9];
                int byte3 = buffer[i + 10];
                int byte4 = buffer[i + 11];
                // Java bytes are signed. Adding 256 gives the value 0 to 255, so toBinaryString
                // emits at most 8 digits.
                if (byte1 < 0) {
                    byte1 = byte1 + 256;
                }
                if (byte2 < 0) {
                    byte2 = byte2 + 256;
                }
                if (byte3 < 0) {
                    byte3 = byte3 + 256;
                }
                if (byte4 < 0) {
                    byte4 = byte4 + 256;
                }
                // Each later byte is left-padded to 8 digits, so the string is the four bytes
                // joined in order. Example: 0x00, 0x00, 0x27, 0x10 give "0" + "00000000" +
                // "00100111" + "00010000", which parses to 10000.
                StringBuilder allbinary = new StringBuilder(Integer.toBinaryString(byte1));
                int c = 8 - Integer.toBinaryString(byte2).length();
                for (int k = 1; k <= c; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte2));
                int d = 8 - Integer.toBinaryString(byte3).length();
                for (int k = 1; k <= d; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte3));
                int e = 8 - Integer.toBinaryString(byte4).length();
                for (int k = 1; k <= e; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte4));
                frameCount = Long.parseLong(allbinary.toString(), 2);
            }
            // Decoded the same way, but from bytes 14 to 17 past the marker start.
            if (s1 == 86 && s2 == 66 && s3 == 82 && s4 == 73) {
                int byte1 = buffer[i + 14];
                int byte2 = buffer[i + 15];
                int byte3 = buffer[i + 16];
                int byte4 = buffer[i + 17];
                if (byte1 < 0) {
                    byte1 = byte1 + 256;
                }
                if (byte2 < 0) {
                    byte2 = byte2 + 256;
                }
                if (byte3 < 0) {
                    byte3 = byte3 + 256;
                }
                if (byte4 < 0) {
                    byte4 = byte4 + 256;
                }
                StringBuilder allbinary = new StringBuilder(Integer.toBinaryString(byte1));
                int c = 8 - Integer.toBinaryString(byte2).length();
                for (int k = 1; k <= c; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte2));
                int d = 8 - Integer.toBinaryString(byte3).length();
                for (int k = 1; k <= d; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte3));
                int e = 8 - Integer.toBinaryString(byte4).length();
                for (int k = 1; k <= e; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(byte4));
                frameCount = Long.parseLong(allbinary.toString(), 2);
            }
        }
        return frameCount;
    }

    /**
     * This function return a string bitrate according to the bitRate bits.
     * This string will use to find the bitrate from the bitratemap.
     *
     * @param bitStr
     * @return bitRate bit.
     */
    public String getBitrate(String bitStr) {
        FrameHeader fheader = fillHeader(bitStr);
        BitrateUtil butil = new BitrateUtil();
        return butil.getBitrate(fheader);
    }

    /**
     * fill the header data , according to the return bits.
     *
     * @param bitStr
     */
    public FrameHeader fillHeader(String bitStr) {
        // Offsets count positions in the 32-digit string. Digits 0 to 10 are the sync, and digits
        // 15, 22, 23 and 26 to 31 are not read.
        FrameHeader fheader = new FrameHeader();
        fheader.setVersionID(bitStr.substring(11, 13));
        fheader.setLayerIndex(bitStr.substring(13, 15));
        fheader.setBitRate(bitStr.substring(16, 20));
        fheader.setSampleRate(bitStr.substring(20, 22));
        fheader.setChannelModel(bitStr.substring(24, 26));
        return fheader;
    }

    /**
     * get the all the bit data to find header data
     *
     * @param totalbuffer
     * @return String of bit
     */
    private String findFrameHeader(byte[] totalbuffer) {
        byte[] buffer = totalbuffer;
        String bitStr = null;
        int i = 0, k = 0;
        // Reset so that a file without a tag, after any earlier call, starts the search at offset
        // 0.
        totalSize = 0;
        String tag_flag = new String(buffer, 0, 3);
        if (IDV3_TAG.equals(tag_flag)) {
            // Each size byte adds 7 bits. Example: size bytes 0, 0, 2, 1 give 2 × 128 + 1 = 257,
            // plus 10 for the tag header, which is 267.
            totalSize += (buffer[6] & 0x7f) * 0x200000;
            totalSize += (buffer[7] & 0x7f) * 0x4000;
            totalSize += (buffer[8] & 0x7f) * 0x0080;
            totalSize += (buffer[9] & 0x7f);
            totalSize = totalSize + 10;
        }
        i = (int) totalSize;
        if (i >= buffer.length - 1) {
            return bitStr;//bitStr=null且不影响循环条件,退出条件是没找到头
        }
        // Stops one byte before the end, because the sync test reads buffer[i + 1].
        for (; i < buffer.length - 1; i++) {
            short s1 = (short) buffer[i];
            if (s1 < 0) {
                s1 = (short) (s1 + 256);
            }
            short s2 = (short) buffer[i + 1];
            if (s2 < 0) {
                s2 = (short) (s2 + 256);
            }
            // A sync is byte 255 followed by a byte of at least 224, which means that byte's top
            // three bits are set.
            if (s1 != 255 || s2 < 224) {
                continue;
            } else {
                // From here totalSize is the header offset, so getDuration also leaves out any
                // bytes between the tag and the first frame.
                HeaderPosition = totalSize = i;
                short s3 = (short) buffer[i + 2];
                if (s3 < 0) {
                    s3 = (short) (s3 + 256);
                }
                short s4 = (short) buffer[i + 3];
                if (s4 < 0) {
                    s4 = (short) (s4 + 256);
                }
                // s1 and s2 are at least 128, so they already have 8 binary digits. Only s3 and s4
                // need padding to make a 32-character string.
                StringBuilder allbinary = new StringBuilder(Integer.toBinaryString(s1));
                allbinary.append(Integer.toBinaryString(s2));
                int c = 8 - Integer.toBinaryString(s3).length();
                for (k = 1; k <= c; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(s3));

                int d = 8 - Integer.toBinaryString(s4).length();
                for (k = 1; k <= d; k++) {
                    allbinary.append('0');
                }
                allbinary.append(Integer.toBinaryString(s4));

                bitStr = allbinary.toString();
                break;
            }
        }

        return bitStr;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
