// Stand-in for the WeChat open SDK: a piece of music (page and stream address) as shared media.
package com.tencent.mm.sdk.modelmsg;

public final class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
}
