/*
 * Shared constants for the HTTP layer: numeric error codes that HttpChannel throws inside
 * HttpException, the messages it passes with EVENT_ON_ERROR, network type ids kept by HttpConfig,
 * response header names, gateway addresses, request types and listener event codes.
 * HttpChannel.doRequest maps the error codes to messages once it stops retrying, so a new code
 * needs a case there too.
 */
package com.torbedor.iReader.http;

public class HTTP {

	/**
	 * Codes carried by HttpException. STATUS and LOCATION_MAX end the request at once, LOCATION
	 * starts another pass with the redirected URL, and every other code is retried while the
	 * attempt limit allows.
	 */
	public static final int ERROR_CODE_URL = 1;
	public static final int ERROR_CODE_REQUEST_HEADER = 2;
	public static final int ERROR_CODE_CONNECT_TIMEOUT = 3;
	public static final int ERROR_CODE_RECV_TIMEOUT = 4;
	public static final int ERROR_CODE_STATUS = 5;
	public static final int ERROR_CODE_STATUS_4XX = 6;
	public static final int ERROR_CODE_STATUS_5XX = 7;
	public static final int ERROR_CODE_STATUS_UNKNOW = 8;
	public static final int ERROR_CODE_STATUS_481 = 9;
	public static final int ERROR_CODE_RECV_BODY = 10;
	public static final int ERROR_CODE_RESPONSE_HEADER = 11;
	public static final int ERROR_CODE_FILE_WRITE = 12;
	public static final int ERROR_CODE_WML = 13;
	public static final int ERROR_CODE_CHUNKED = 14;
	public static final int ERROR_CODE_LOCATION_MAX = 15;
	public static final int ERROR_CODE_GZIP_FAIL = 16;
	public static final int ERROR_CODE_LOCATION = 17;

	/**
	 * Text delivered as the payload of EVENT_ON_ERROR; codes with no case in doRequest are
	 * reported as ERROR_CONNECT_TIMEOUT.
	 */
	public static final String ERROR_URL = "url error";
	public static final String ERROR_REQUEST_HEADER = "requst header error";
	public static final String ERROR_CONNECT_TIMEOUT = "connect timeout";
	public static final String ERROR_RECV_TIMEOUT = "recv timeout";
	public static final String ERROR_STATUS = "status parse error";
	public static final String ERROR_STATUS_4XX = "status 4xx error";
	public static final String ERROR_STATUS_5XX = "status 5xx error";
	public static final String ERROR_STATUS_UNKNOW = "status unknow error";
	public static final String ERROR_STATUS_481 = "status 481 error";
	public static final String ERROR_STATUS_304 = "status 304 error";
	public static final String ERROR_RECV_BODY = "recv body error";
	public static final String ERROR_RESPONSE_HEADER = "response header error";
	public static final String ERROR_FILE_WRITE = "file write error";
	public static final String ERROR_WML = "wml error";
	public static final String ERROR_CHUNKED = "chunked error";
	public static final String ERROR_LOCATION_MAX = "location max";
	public static final String ERROR_GZIP_FAIL = "gzip fail";

	/**
	 * With this value, startRequest and doRequest report "net invalid" and never open a socket.
	 */
	public static final int NET_TYPE_INVALID = -1;

	/**
	 * CMWAP, UNIWAP and 3G_CMWAP route through the CMWAP gateway on port 80, CTWAP through the
	 * CTWAP gateway, and every other type connects straight to the URL's host and port.
	 */
	public static final int NET_TYPE_CMWAP = 0;

	public static final int NET_TYPE_CMNET = 1;

	public static final int NET_TYPE_UNIWAP = 2;

	public static final int NET_TYPE_WIFI = 3;

	public static final int NET_TYPE_3G_CMWAP = 4;

	public static final int NET_TYPE_3G_CMNET = 5;

	public static final int NET_TYPE_4G_CMWAP = 6;

	public static final int NET_TYPE_4G_CMNET = 7;

	public static final int NET_TYPE_UNINET = 8;

	public static final int NET_TYPE_CTWAP = 9;

	public static final int NET_TYPE_CTNET = 10;

	/**
	 * HttpChannel stores response header names in lower case and getResponseProperty lowercases
	 * its argument, so these mixed-case names still match.
	 */
	public static final String HTTP_HEAD_RESP_SERVER = "Server";
	
	public static final String HTTP_HEAD_RESP_CONTENTTYPE = "Content-Type";
	
	public static final String HTTP_HEAD_RESP_CONTENTLENGTH = "Content-Length";
	
	public  static final String HTTP_HEAD_RESP_CACHECONTROL = "Cache-Control";
	
	public static final String HTTP_HEAD_RESP_ETAG = "Etag";
	
	public static final String HTTP_HEAD_RESP_EXPIRES = "Expires";
	
	public static final String HTTP_HEAD_RESP_CONTENTENCODING = "Content-Encoding";
	
	public static final String HTTP_HEAD_RESP_DATE = "Date";
	
	public static final String HTTP_HEAD_RESP_CONTENTRANGE = "Content-Range";
	
	public static final String HTTP_HEAD_RESP_LASTMODIFIED = "Last-Modified";
	
	public static long mRespServerDateLen = 0;
	
	public static final String HTTP_CMWAP_GATEWAY_IP = "10.0.0.172";

	public static final String HTTP_CTWAP_GATEWAY_IP = "10.0.0.200";
	
	/**
	 * POST sends postData with a Content-Length; a 301, 302 or 303 redirect switches the channel
	 * back to GET.
	 */
	public static final int REQUEST_TYPE_GET = 0;

	public static final int REQUEST_TYPE_POST = 1;

	/**
	 * Payloads: error string, null for connect, send and 304, HttpProgress for receive,
	 * HttpSupport for file write and file finish, String, byte[], or the response header map.
	 */
	public static final int EVENT_ON_ERROR = 0;

	public static final int EVENT_ON_CONNECT = 1;

	public static final int EVENT_ON_SEND = 3;

	public static final int EVENT_ON_FILE_WRITE = 8;

	public static final int EVENT_ON_RECV = 4;

	public static final int EVENT_ON_FINISH_STRING = 5;

	public static final int EVENT_ON_FINISH_BYTE_ARRAY = 6;

	public static final int EVENT_ON_FINISH_FILE = 7;

	public static final int EVENT_ON_RESP_HEAD = 10;

	public static final int EVENT_ON_FINISH_304 = 9;

}
