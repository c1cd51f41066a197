/*
 * Maps fields of an MPEG audio frame header to bit rate, sample rate, samples per frame and
 * side-information size, all as decimal strings; FrameHeader holds those fields as strings of
 * binary digits. The constructor fills five nested maps. Each getter looks up one header field in
 * an outer map, then another field in the inner map it gets back; getBitrate first picks one of
 * two bit-rate tables by version. A key missing from an outer map makes the getter throw
 * NullPointerException. A key missing only from an inner map gives null.
 */
package com.torbedor.ting.modules.media.local;

import java.util.HashMap;
import java.util.Map;

public class BitrateUtil {
	/**
	 * Two-bit codes are kept as strings of '0' and '1', the same form the FrameHeader getters
	 * return, so equals() compares them without parsing.
	 */
	private final String MPEG_1 = "11";
	private final String MPEG_2 = "10";
	private final String MPEG_2_5 = "00";
	private final String Layer_1 = "11";
	private final String Layer_2 = "10";
	private final String Layer_3 = "01";
	private final String sample_index_0 = "00";
	private final String sample_index_1 = "01";
	private final String sample_index_2 = "10";
	private final String channel_model1 = "00";
	private final String channel_model2 = "01";
	private final String channel_model3 = "10";
	private final String channel_model4 = "11";
	/**
	 * The outer key is the channel-mode code and the inner key is the version code. The value is
	 * the side-information size in bytes, which DurationToker adds after the four header bytes.
	 */
	private final Map<String, Map<String, String>> sideInfoMap   = new HashMap<String, Map<String, String>>();
	/**
	 * The outer key is the four-bit bit-rate index and the inner key is the layer code. Values are
	 * kbit/s for version "11".
	 */
	private final Map<String, Map<String, String>> mpegMap_1     = new HashMap<String, Map<String, String>>();
	/**
	 * Same layout as mpegMap_1, shared by versions "10" and "00".
	 */
	private final Map<String, Map<String, String>> mpegMap_2     = new HashMap<String, Map<String, String>>();
	/**
	 * The outer key is the sample-rate index and the inner key is the version code. Values are in
	 * Hz.
	 */
	private final Map<String, Map<String, String>> sampleMap     = new HashMap<String, Map<String, String>>();
	/**
	 * The outer key is the layer code and the inner key is the version code. Values are samples
	 * per frame.
	 */
	private final Map<String, Map<String, String>> sampleCountMap = new HashMap<String, Map<String, String>>();
	
	/**
	 * Both tables are filled here, so every getter works right after construction. init_mpegMap_1
	 * fills four of the five maps.
	 */
	public BitrateUtil() {
		init_mpegMap_1();
		init_mpegMap_2();
	}

	/**
	 * Filling the tables a second time changes nothing, because put replaces each entry with an
	 * equal value.
	 */
	public static void main(String[] args) {
		BitrateUtil fb = new BitrateUtil();
		fb.init_mpegMap_1();

	}
	
	/**
	 * Channel modes "00", "01" and "10" share one inner map, and "11" has its own. Example: mode
	 * "11" with version "11" gives "17", and mode "01" with version "10" gives "17". Version "01"
	 * has no inner entry, so the result is null.
	 */
	public String getSideInfo(FrameHeader header)
	{
		Map<String,String> side_temp = this.sideInfoMap.get(header.getChannelModel());
		return side_temp.get(header.getVersionID());
	}
	
	/**
	 * Example: layer "01" gives "1152" with version "11" and "576" with version "10". Layer "00"
	 * has no outer entry, so the inner lookup throws NullPointerException.
	 */
	public String getSampleCount(FrameHeader header){
		Map<String,String> samplecount_temp = this.sampleCountMap.get(header.getLayerIndex());
		return samplecount_temp.get(header.getVersionID());
	}
	
	/**
	 * Example: index "00" gives "44100" with version "11" and "11025" with version "00". Index
	 * "11" has no outer entry and throws NullPointerException.
	 */
	public String getSampleRate(FrameHeader header){
		Map<String,String> sample_temp = this.sampleMap.get(header.getSampleRate());
		return sample_temp.get(header.getVersionID());
	}

	/**
	 * Version "11" reads mpegMap_1, and versions "10" and "00" read mpegMap_2. Any other version
	 * leaves the empty string. Example: index "1001" with layer "01" gives "128" under version
	 * "11" and "80" under version "10".
	 */
	public String getBitrate(FrameHeader header){
		String result = "";
		// Indices "0000" and "1111" have no map entries, so they return "32" before any lookup.
		if(header.getBitRate().equals("0000")||header.getBitRate().equals("1111")){
			result = "32";
		}else{
		if(MPEG_1.equals(header.getVersionID())){
			Map<String,String> bitRate_temp = this.mpegMap_1.get(header.getBitRate());
			result = bitRate_temp.get(header.getLayerIndex());
		}else{
			if(MPEG_2.equals(header.getVersionID())||MPEG_2_5.equals(header.getVersionID())){
				Map<String,String> bitrate_temp = this.mpegMap_2.get(header.getBitRate());
				result = bitrate_temp.get(header.getLayerIndex());
			}
		}
		}
		return result;
	}
	
	/**
	 * Besides mpegMap_1, this also fills sideInfoMap, sampleCountMap and sampleMap. Each row is a
	 * new inner map, except the side-info row that three channel modes share.
	 */
	public void init_mpegMap_1() {

		// Channel modes other than "11" get 32 bytes for version "11" and 17 bytes otherwise; mode
		// "11" below gets 17 and 9.
		HashMap<String,String> side_temp = new HashMap<String,String>();
		side_temp.put("11","32");
		side_temp.put("10","17");
		side_temp.put("00","17");
		sideInfoMap.put("00", side_temp);
		sideInfoMap.put("01", side_temp);
		sideInfoMap.put("10", side_temp);
		
		HashMap<String,String> side_temp1 = new HashMap<String,String>();
		side_temp1.put("11","17");
		side_temp1.put("10","9");
		side_temp1.put("00","9");
		sideInfoMap.put("11", side_temp1);
		
		// For layer "11", every version gets 384 samples per frame, and for layer "10" every
		// version gets 1152. Layer "01" gets 1152 for version "11" and 576 for versions "10" and
		// "00".
		HashMap<String,String> samplecount_temp = new HashMap<String,String>();
		samplecount_temp.put("11","384");
		samplecount_temp.put("10","384");
		samplecount_temp.put("00","384");
		sampleCountMap.put("11", samplecount_temp);
		
		HashMap<String,String> samplecount_temp1 = new HashMap<String,String>();
		samplecount_temp1.put("11","1152");
		samplecount_temp1.put("10","1152");
		samplecount_temp1.put("00","1152");
		sampleCountMap.put("10", samplecount_temp1);
		
		HashMap<String,String> samplecount_temp2 = new HashMap<String,String>();
		samplecount_temp2.put("11","1152");
		samplecount_temp2.put("10","576");
		samplecount_temp2.put("00","576");
		sampleCountMap.put("01", samplecount_temp2);
		
		// In each sample-rate row, version "10" is half the version "11" rate and version "00" is
		// a quarter of it.
		HashMap<String,String> sample_temp = new HashMap<String,String>();
		sample_temp.put("11","44100");
		sample_temp.put("10","22050");
		sample_temp.put("00","11025");
		sampleMap.put("00", sample_temp);
		
		HashMap<String,String> sample_temp1 = new HashMap<String,String>();
		sample_temp1.put("11","48000");
		sample_temp1.put("10","24000");
		sample_temp1.put("00","12000");
		sampleMap.put("01", sample_temp1);
		
		HashMap<String,String> sample_temp2 = new HashMap<String,String>();
		sample_temp2.put("11","32000");
		sample_temp2.put("10","16000");
		sample_temp2.put("00","8000");
		sampleMap.put("10", sample_temp2);

		
		// Bit-rate rows run from index "0001" to "1110", each with columns for layers "11", "10"
		// and "01".
		HashMap<String,String> temp = new HashMap<String,String>();
		temp.put("11","32");
		temp.put("10","32");
		temp.put("01","32");
		mpegMap_1.put("0001", temp);
		
		HashMap<String,String> temp1 = new HashMap<String,String>();
		temp1.put("11","64");
		temp1.put("10","48");
		temp1.put("01","40");
		mpegMap_1.put("0010", temp1);
		
		HashMap<String,String> temp2 = new HashMap<String,String>();
		temp2.put("11","96");
		temp2.put("10","56");
		temp2.put("01","48");
		mpegMap_1.put("0011", temp2);
		
		HashMap<String,String> temp3 = new HashMap<String,String>();
		temp3.put("11","128");
		temp3.put("10","64");
		temp3.put("01","56");
		mpegMap_1.put("0100", temp3);
		
		HashMap<String,String> temp4 = new HashMap<String,String>();
		temp4.put("11","160");
		temp4.put("10","80");
		temp4.put("01","64");
		mpegMap_1.put("0101", temp4);
		
		HashMap<String,String> temp5 = new HashMap<String,String>();
		temp5.put("11","192");
		temp5.put("10","96");
		temp5.put("01","80");
		mpegMap_1.put("0110", temp5);
		
		HashMap<String,String> temp6 = new HashMap<String,String>();
		temp6.put("11","224");
		temp6.put("10","112");
		temp6.put("01","96");
		mpegMap_1.put("0111", temp6);
		
		HashMap<String,String> temp7 = new HashMap<String,String>();
		temp7.put("11","256");
		temp7.put("10","128");
		temp7.put("01","112");
		mpegMap_1.put("1000", temp7);
		
		HashMap<String,String> temp8 = new HashMap<String,String>();
		temp8.put("11","288");
		temp8.put("10","160");
		temp8.put("01","128");
		mpegMap_1.put("1001", temp8);
		
		HashMap<String,String> temp9 = new HashMap<String,String>();
		temp9.put("11","320");
		temp9.put("10","192");
		temp9.put("01","160");
		mpegMap_1.put("1010", temp9);
		
		HashMap<String,String> temp10 = new HashMap<String,String>();
		temp10.put("11","352");
		temp10.put("10","224");
		temp10.put("01","192");
		mpegMap_1.put("1011", temp10);
		
		HashMap<String,String> temp11 = new HashMap<String,String>();
		temp11.put("11","384");
		temp11.put("10","256");
		temp11.put("01","224");
		mpegMap_1.put("1100", temp11);
		
		HashMap<String,String> temp12 = new HashMap<String,String>();
		temp12.put("11","416");
		temp12.put("10","320");
		temp12.put("01","256");
		mpegMap_1.put("1101", temp12);
		
		HashMap<String,String> temp13 = new HashMap<String,String>();
		temp13.put("11","448");
		temp13.put("10","384");
		temp13.put("01","320");
		mpegMap_1.put("1110", temp13);
		
		
	}

	/**
	 * Fills only mpegMap_2. Its "10" and "01" columns are equal in every row, so these versions
	 * give layers "10" and "01" the same bit rates.
	 */
	public void init_mpegMap_2() {
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("11", "32");
		temp.put("10", "8");
		temp.put("01", "8");
		mpegMap_2.put("0001", temp);

		HashMap<String, String> temp1 = new HashMap<String, String>();
		temp1.put("11", "48");
		temp1.put("10", "16");
		temp1.put("01", "16");
		mpegMap_2.put("0010", temp1);

		HashMap<String, String> temp2 = new HashMap<String, String>();
		temp2.put("11", "56");
		temp2.put("10", "24");
		temp2.put("01", "24");
		mpegMap_2.put("0011", temp2);

		HashMap<String, String> temp3 = new HashMap<String, String>();
		temp3.put("11", "64");
		temp3.put("10", "32");
		temp3.put("01", "32");
		mpegMap_2.put("0100", temp3);

		HashMap<String, String> temp4 = new HashMap<String, String>();
		temp4.put("11", "80");
		temp4.put("10", "40");
		temp4.put("01", "40");
		mpegMap_2.put("0101", temp4);

		HashMap<String, String> temp5 = new HashMap<String, String>();
		temp5.put("11", "96");
		temp5.put("10", "48");
		temp5.put("01", "48");
		mpegMap_2.put("0110", temp5);

		HashMap<String, String> temp6 = new HashMap<String, String>();
		temp6.put("11", "112");
		temp6.put("10", "56");
		temp6.put("01", "56");
		mpegMap_2.put("0111", temp6);

		HashMap<String, String> temp7 = new HashMap<String, String>();
		temp7.put("11", "128");
		temp7.put("10", "64");
		temp7.put("01", "64");
		mpegMap_2.put("1000", temp7);

		HashMap<String, String> temp8 = new HashMap<String, String>();
		temp8.put("11", "144");
		temp8.put("10", "80");
		temp8.put("01", "80");
		mpegMap_2.put("1001", temp8);

		HashMap<String, String> temp9 = new HashMap<String, String>();
		temp9.put("11", "160");
		temp9.put("10", "96");
		temp9.put("01", "96");
		mpegMap_2.put("1010", temp9);

		HashMap<String, String> temp10 = new HashMap<String, String>();
		temp10.put("11", "176");
		temp10.put("10", "112");
		temp10.put("01", "112");
		mpegMap_2.put("1011", temp10);

		HashMap<String, String> temp11 = new HashMap<String, String>();
		temp11.put("11", "192");
		temp11.put("10", "128");
		temp11.put("01", "128");
		mpegMap_2.put("1100", temp11);

		HashMap<String, String> temp12 = new HashMap<String, String>();
		temp12.put("11", "224");
		temp12.put("10", "144");
		temp12.put("01", "144");
		mpegMap_2.put("1101", temp12);

		HashMap<String, String> temp13 = new HashMap<String, String>();
		temp13.put("11", "256");
		temp13.put("10", "160");
		temp13.put("01", "160");
		mpegMap_2.put("1110", temp13);
	}

}
