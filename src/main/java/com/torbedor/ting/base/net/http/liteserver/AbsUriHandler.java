/*
 * Base for URI handlers that serve media over a small local HTTP server. Subclasses implement
 * isAccept to claim a URL and handle to answer it. They build the reply with the header writers
 * and getContentType, and can pass a caught exception to hanlderException. That method turns its
 * message, expected to be one of the E-code constants, into a user-facing error prompt.
 */
package com.torbedor.ting.base.net.http.liteserver;

import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.modules.authorize.AbkException;
import com.torbedor.ting.modules.notification.AuthorizedTips;

import java.io.PrintStream;

public abstract class AbsUriHandler {
	/**
	 * Error codes are compared by exact string in hanlderException, so the value's spelling and
	 * case matter, not the field name: E4 to E7 carry a leading zero, and E16 and E17 are lower
	 * case.
	 */
	protected static final String E1 = "E1";
	protected static final String E2 = "E2";
	protected static final String E3 = "E3";
	protected static final String E4 = "E04";
	protected static final String E5 = "E05";
	protected static final String E6 = "E06";
	protected static final String E7 = "E07";
	protected static final String E8 = "E8";
	protected static final String E9 = "E9";
	protected static final String E10 = "E10";
	protected static final String E11 = "E11";
    protected static final String E12 = "E12";
    protected static final String E13 = "E13";
    protected static final String E14 = "E14";
    protected static final String E15 = "E15";
    protected static final String E16 = "e16";
    protected static final String E17 = "e17";
    protected static final String E18 = "E18";

	/**
	 * Decides whether this handler should serve the given URL.
	 */
	protected abstract boolean isAccept(String url);

	/**
	 * Writes the full response for the URL through the context, and may throw an exception whose
	 * message is one of the E-code constants.
	 */
	protected abstract void handle(String url, HttpContext context) throws Exception;

	protected void headResponse206(PrintStream printer, int offset, int total,
			String contentType) {
		// Body length covers bytes from offset to the end, e.g. offset 100 and total 1000 give
		// Content-Length 900 and "Content-Range: bytes 100-999/1000".
		int length = total - offset;
		printer.print("HTTP/1.1 206 Partial Content\r\n");
		printer.print("Accept-Ranges: bytes\r\n");
		printer.print("Content-Length: " + length + "\r\n");
		printer.print("Content-Range: bytes " + offset + "-" + (total - 1)
				+ "/" + total + "\r\n");
		printer.print("Content-Type: " + contentType + "\r\n");
		printer.print("Connection: Keep-Alive\r\n");
		printer.print("Server: nginx\r\n");
		// The empty line ends the header block, so the body must be written right after this call.
		printer.print("\r\n");
	}

	protected void headResponse200(PrintStream printer, int length,
			String contentType) {
		printer.print("HTTP/1.1 200 OK\r\n");
		printer.print("Accept-Ranges: bytes\r\n");
		printer.print("Content-Length: " + length + "\r\n");
		printer.print("Content-Type: " + contentType + "\r\n");
		printer.print("Connection: Keep-Alive\r\n");
		printer.print("Server: nginx\r\n");
		printer.print("\r\n");
	}

	/**
	 * Picks a MIME type from the URL's ending: m4a or abk map to audio/mp4 and mp3 maps to
	 * audio/mpeg. Anything else, or any exception while parsing, leaves application/octet-stream.
	 */
	protected String getContentType(String url) {
		String contentType = "application/octet-stream";
		try {
			// Lower-casing lets "X.MP3" match the same way as "x.mp3".
			String urlWithoutParm = TingUrlUtils.parserUrl(url).toLowerCase();
			if (urlWithoutParm.endsWith("m4a")
					|| urlWithoutParm.endsWith("abk")) {
				contentType = "audio/mp4";
			} else if (urlWithoutParm.endsWith("mp3")) {
				contentType = "audio/mpeg";
			}
		} catch (Exception e) {
		}
		return contentType;
	}
	
	/**
	 * Maps the exception message to a dialog via AuthorizedTips. A null message, E11, E14, E15 or
	 * any unknown code shows nothing.
	 */
	protected void hanlderException(Exception ex){
		String errCode=ex.getMessage();
		if(errCode==null){
			return;
		}
		if(errCode.equals(E1)){
			AuthorizedTips.showMsg("错误", "初始化失败！(E01)");
		}else if(errCode.equals(E2)){
			AuthorizedTips.showMsg("错误", "联网获取token失败！(E02)");
		}else if(errCode.equals(E3)){
			AuthorizedTips.showMsg("错误", "Token BASE64解码失败！(E03)");
		}else if(errCode.equals(E4)||errCode.equals(E5)||errCode.equals(E6)||errCode.equals(E7)){
			AuthorizedTips.showMsg("错误", "无权限！("+errCode+")");
		}else if(errCode.equals(E8)){
			AuthorizedTips.showMsg("错误", "联网获取token失败！(E08)");
		}else if(errCode.equals(E9)){
			AuthorizedTips.showMsg("错误", "无权限，请联网获取权限！(E09)");
		}else if(errCode.equals(E10)){
			AuthorizedTips.showMsg("错误", "abk文件格式错误！(E10)");
		}else if(errCode.equals(E11)){
			// E11 shows no message
		}else if(errCode.equals(E12)){
			AuthorizedTips.showMsg("错误", "无权限，请开启网络，联网获取权限！(E12)");
		}else if(errCode.equals(E13)){
			AuthorizedTips.showMsg("错误", "请求Range值错误！(E13)");
		}else if(errCode.equals(E16)){
			AuthorizedTips.showMsg("错误", "没有本资源的播放权，请去书城购买。");
		}else if(errCode.equals(E17)||errCode.equals(E18)){
			// For E17 and E18 the exception is cast to AbkException, whose msg field is shown
			// after the code.
			AbkException e = (AbkException)ex;
			AuthorizedTips.showMsg("错误", errCode+"："+e.msg);
		}
		
	}
}
