/*
 * Serves a remote encrypted audio file to the player by downloading it and decrypting on the fly.
 * Book id, chapter index and quality come from the request URL's query, and the token for them is
 * looked up in the cache, then local storage, then the network. Without a Range header, or with a
 * start of 0, the encrypted header is collected from the stream. It is then cached in AbkHead, and
 * decryption is initialised. For a nonzero start, the cached header initialises decryption first,
 * and only the payload is fetched from a 16-byte-aligned offset. Decryption runs on whole 16-byte
 * blocks, and leftover bytes are carried to the next read. Failures set a network error reason in
 * MediaCallbackFrontFilter.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.iReader.JNI.aac;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.net.http.liteserver.AbsUriHandler;
import com.torbedor.ting.base.net.http.liteserver.HttpContext;
import com.torbedor.ting.base.net.http.liteserver.HttpHeadersCollection;
import com.torbedor.ting.modules.authorize.AbkException;
import com.torbedor.ting.modules.authorize.AbkToken;
import com.torbedor.ting.modules.authorize.CacheTask;
import com.torbedor.ting.modules.authorize.VerifyAuthorize;
import com.torbedor.ting.modules.media.MediaCallbackFrontFilter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 处理网络abk文件，播放
 */
public class StreamMediaHandlerNet extends AbsUriHandler {
    @Override
    public boolean isAccept(String uri) {
        uri = TingUrlUtils.parserUrl(uri).toLowerCase();

        return uri.contains("http://") && uri.endsWith(".abk");
    }

    @Override
    public void handle(String uri, HttpContext httpContext) {
        int fp = 0;
        OutputStream out = httpContext.getOutputStream();
        InputStream in = null;
        try {
            HttpResponse response = null;
            PrintStream printer = new PrintStream(out);

            // The native handle is created before any parsing, so every later failure reaches the
            // release in the catch block.
            fp = aac.create();
            if (fp == 0) {
                throw new Exception("E1");
            }

            // 参数截取
            String url = uri.substring(uri.indexOf("http"));
            String bookId = TingUrlUtils.parserUrl(url, "bookid");
            int chapterIndex = Integer.parseInt(TingUrlUtils.parserUrl(url, "chapterindex"));
            int quality = Integer.parseInt(TingUrlUtils.parserUrl(url, "quality"));
            url = TingUrlUtils.cutFromParm(url, "version");

            // Without connectivity the request fails with E14 before any token or download work.
            if (!InternetStateMgr.getInstance().hasInternet()) {
                throw new Exception("E14");
            }

            // token
            byte[] tokenByte = getToken(url, bookId, chapterIndex, quality);

            // 播放类型
            String contentType = "audio/mp4";

            // 开始处理
            long headLen = 0;
            byte[] headByte = null;
            HttpHeadersCollection headers = httpContext.getRequestHeaders();
            if (headers.getAllHeaderKeys().size() <= 1) {
                throw new Exception("E11");
            }

            // Loop state: isKownLen flips once the header length is known and decryption is
            // initialised. isPrintLen lets the response head be written only once. isReuseHead
            // means the incoming bytes carry no header to skip.
            boolean isKownLen = false;
            boolean isPrintLen = true;
            boolean isReuseHead = false;
            int range = 0;
            int redressRange = 0; // 非16整倍数矫正
            int beginDePos = 0;
            long validLen = 0;

            // 存在range
            boolean isContainRange = headers.hasHeaderExist("Range");
            if (isContainRange) {
                String rangeStr = headers.getHeaderValue("Range");
                int index = rangeStr.lastIndexOf("-");
                if (index < 0) {
                    throw new Exception("E13");
                }
                // Same parse as "bytes=500-" giving 500: the digits between the "bytes=" prefix
                // and the last "-".
                range = Integer.parseInt(rangeStr.substring("bytes=".length(), index));

                // A nonzero start means an earlier request already read the header. It is taken
                // from the AbkHead cache, refetched once if missing, and decryption is initialised
                // before any body bytes arrive.
                if (range != 0) {
                    // 非0值，说明起始播放初始化已经完成
                    AbkHead headCache = AbkHead.getInstance();
                    headLen = headCache.getHeadSize(url);
                    // 缓存缺失，恢复一次
                    if (headLen == 0) {
                        headCache.getHeadFromServerSafe(url);
                        headCache = AbkHead.getInstance();
                        headLen = headCache.getHeadSize(url);
                    }
                    if (headLen <= 0) {
                        throw new Exception("head len is err!");
                    }
                    headByte = new byte[(int) headLen];
                    byte[] headBuf = headCache.getHeadData(url);
                    if (headBuf == null) {
                        throw new Exception();
                    }
                    System.arraycopy(headBuf, 0, headByte, 0, (int) headLen);

                    // 利用已缓存包头，直接初始化;token也利用系统缓存
                    isReuseHead = true;
                    validLen = initDecrypt(fp, headByte, (int) headLen, tokenByte, tokenByte.length, url, bookId, chapterIndex,
                            quality);
                    isKownLen = true;
                }

                // Decryption works on 16-byte blocks, so the fetch starts at the block boundary
                // and the first write skips the extra bytes; range 1000 gives beginDePos 992 and
                // redressRange 8.
                redressRange = range % 16; // 非16整倍数矫正
                beginDePos = range / 16 * 16;

                // The server offset adds the header length because beginDePos counts payload bytes
                // only; for a start of 0, headLen is still 0, so the header is read from the
                // stream.
                long l = beginDePos + headLen;
                long l1 = beginDePos + headLen;
                try {
                    // Equal begin and end produce an open-ended "bytes=N-" request; any failure
                    // becomes E15.
                    response = getBlockFromNet(url, l, l1);
                } catch (Exception e) {
                    throw new Exception("E15");
                }
            } else {
                // 没有range，整体下载
                try {
                    response = getFileFromNet(url); // 直接整体下载
                } catch (Exception e) {
                    throw new Exception("E15");
                }
            }

            try {
                in = response.getEntity().getContent();
            } catch (Exception e) {
                throw new Exception("E15");
            }

            byte[] buffer = new byte[1024];

            // 为解析出包头准备的记录包头参数
            ArrayList<Byte> headArray = new ArrayList<Byte>();
            byte[] nextRemainBuf = new byte[16];// 剩余缓存buf
            // 1040 bytes fits up to 15 carried bytes plus a full 1024-byte read.
            byte[] decryptBuf = new byte[1040];// 解密后缓存的buf，保证一次读完
            int nextRemainLen = 0;// 到下次剩余长度

            int currentLen;
            while (true) {
                // 读取流
                try {
                    currentLen = in.read(buffer);
                } catch (Exception e) {
                    throw new Exception("E15");
                }
                // At end of stream, the carried tail of fewer than 16 bytes is decrypted on its
                // own as the final block.
                if (currentLen < 0) {
                    // 已经读完，如有剩余，进行解密
                    if (nextRemainLen > 0) {
                        System.arraycopy(nextRemainBuf, 0, decryptBuf, 0, nextRemainLen);
                        int deLen = aac.readStream(fp, decryptBuf, nextRemainLen, decryptBuf, nextRemainLen, beginDePos);
                        if (deLen >= 0) {
                            beginDePos += deLen;
                            out.write(decryptBuf, 0, deLen);
                        }
                    }

                    break;
                } else {
                    // 如果包头大小为未知
                    if (!isKownLen) {
                        // 转缓存数组
                        for (int i = 0; i < currentLen; i++) {
                            // Every read is appended until the native code can tell the header
                            // length, since the header may span several 1024-byte reads.
                            headArray.add(buffer[i]);
                        }
                        // 转包头
                        headByte = new byte[headArray.size()];
                        for (int i = 0; i < headArray.size(); i++) {
                            headByte[i] = headArray.get(i).byteValue();
                        }
                        // A non-positive length means the header is still incomplete, so the loop
                        // reads more before writing anything.
                        headLen = aac.getHeaderLength(headByte, headByte.length);
                        if (headLen <= 0) {
                            // 继续读取
                            continue;
                        } else {
                            // 保存包头
                            byte[] headBuf = new byte[(int) headLen];
                            System.arraycopy(headByte, 0, headBuf, 0, (int) headLen);
                            // A copy of the header is cached under the URL so later range requests
                            // can skip it.
                            AbkHead.getInstance().setHeadSafe(url, headLen, headBuf);
                            isKownLen = true;

                            // 初始化
                            validLen = initDecrypt(fp, headByte, (int) headLen, tokenByte, tokenByte.length, url, bookId, chapterIndex,
                                    quality);
                        }
                    }

                    // 包头读取完毕，初始化成功，已经开始
                    if (isKownLen) {
                        // The response head goes out once, after initStream has given validLen; it
                        // is a 206 whenever the client sent Range, even with start 0.
                        if (isPrintLen) {
                            if (isContainRange) {
                                // 有range,头206模式
                                headResponse206(printer, range, (int) validLen, contentType);
                            } else {
                                // 没有range,播放文件，头200模式
                                headResponse200(printer, (int) validLen, contentType);
                            }

                            isPrintLen = false;
                        }

                        // 送去解密消息部分去头
                        int offset = 0;
                        if (isReuseHead) {
                            offset = 0;
                        } else {
                            // Skips the header bytes inside the current buffer, since
                            // headArray.size() minus currentLen is what earlier reads held. With
                            // headLen 1500 and 1024 earlier bytes, a 1024-byte read gives offset
                            // 476 and len 548.
                            offset = (int) headLen - (headArray.size() - currentLen);
                            isReuseHead = true;
                        }
                        int len = currentLen - offset;

                        // 计算解密循环长度
                        int lenOfWrite = (len + nextRemainLen) / 16 * 16;
                        // 计算存在剩余
                        int remainLen = (len + nextRemainLen) % 16;

                        if (len + nextRemainLen < 16) {
                            // 组合字节数太短,直接存在nextRemainBuf
                            System.arraycopy(buffer, offset, nextRemainBuf, nextRemainLen, len);
                            nextRemainLen += len;
                        } else {
                            // 拼接解密
                            if (nextRemainLen != 0) {
                                // 有上次剩余
                                System.arraycopy(nextRemainBuf, 0, decryptBuf, 0, nextRemainLen);
                                // Carried bytes go first, followed by just enough new bytes to
                                // complete whole blocks.
                                System.arraycopy(buffer, offset, decryptBuf, nextRemainLen, len + nextRemainLen - remainLen);
                            } else {
                                // 无剩余,直接拷贝
                                System.arraycopy(buffer, offset, decryptBuf, 0, lenOfWrite);
                            }

                            // 将余量取出
                            if (remainLen != 0) {
                                nextRemainLen = remainLen;
                                // The remainder is the tail of the current buffer; remainLen is
                                // always smaller than len here, because the carried count is under
                                // 16.
                                System.arraycopy(buffer, currentLen - remainLen, nextRemainBuf, 0, remainLen);
                            } else {
                                // 也可能无余量
                                nextRemainLen = 0;
                            }

                            // 解密已经拼接好的消息
                            int deLen = aac.readStream(fp, decryptBuf, lenOfWrite, decryptBuf, lenOfWrite, beginDePos);
                            if (deLen < 0) {
                                break;
                            }

                            // 解密数据送出去
                            beginDePos += deLen;
                            // Only the first write after a range start drops redressRange bytes;
                            // later writes send every decrypted byte.
                            out.write(decryptBuf, redressRange, deLen - redressRange);
                            redressRange = 0;
                        }

                    }
                }
            }

            // 正式关闭
            in.close();
            out.close();
            aac.release(fp);
            aac.delete(fp);
        } catch (Exception ex) {
            // After reporting, an E15 message records network error reason 2 and any other failure
            // records 0. The streams are then closed with errors ignored, including when in was
            // never opened.
            hanlderException(ex);
            String s = ex.getMessage();
            if ("E15".equals(s)) {
                MediaCallbackFrontFilter.getInstance().setNetErrReason(2);
            } else {
                MediaCallbackFrontFilter.getInstance().setNetErrReason(0);
            }
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
            if (fp != 0) {
                try {
                    aac.release(fp);
                    aac.delete(fp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Initialises native decryption from header bytes and token, trying at most twice. Error types
     * 8 and 10 delete the stored token and fetch a new one for the retry, while types 9, 11 and
     * any other throw. Returns the initStream length, which the caller uses as the response
     * length.
     */
    private int initDecrypt(int fp, byte[] headBuf, int headLen, byte[] tokenBuf, int tokenLen, String url, String bookId,
            int chapterIndex, int quality) throws Exception {
        int validLen = 0;
        for (int i = 0; i < 2; i++) {
            validLen = aac.initStream(fp, headBuf, headLen, tokenBuf, tokenLen);
            if (validLen < 0) {
                boolean invalidToken = true;
                switch (aac.getErrType(fp)) {
                    case 8:
                        if (!invalidToken) {
                            throw new Exception("E05");
                        }
                        VerifyAuthorize.deleteToken(bookId, chapterIndex, quality);
                        tokenBuf = getToken(url, bookId, chapterIndex, quality);
                        tokenLen = tokenBuf.length;
                        break;
                    case 9:
                        throw new Exception("E06");
                    case 10:
                        if (!invalidToken) {
                            throw new Exception("E07");
                        }
                        VerifyAuthorize.deleteToken(bookId, chapterIndex, quality);
                        tokenBuf = getToken(url, bookId, chapterIndex, quality);
                        tokenLen = tokenBuf.length;
                        break;
                    case 11:
                        throw new Exception("E10");
                    default:
                        throw new Exception();
                }
            } else {
                break; // 成功了
            }
        }

        return validLen;
    }

    /**
     * Looks for the token in CacheTask by URL, then in local storage, then on the network. A
     * network token with code 0 is saved for next time; codes 1 to 4, 6 and 7 throw AbkException,
     * and other codes leave the result null.
     */
    private byte[] getToken(String url, String bookId, int chapterIndex, int quality) throws Exception {
        byte[] tokenByte = CacheTask.getInstance().getTokenFromCache(url);
        if (tokenByte == null) {
            // 鉴权
            tokenByte = VerifyAuthorize.loadToken(bookId, chapterIndex, quality);
            if (tokenByte == null) {
                AbkToken token = VerifyAuthorize.getTokenFromNet(bookId, chapterIndex, quality);

                switch (token.code) {
                    case 0:
                        // 下载正确的token
                        tokenByte = token.token;
                        VerifyAuthorize.saveToken(tokenByte, bookId, chapterIndex, quality);
                        break;
                    case 1:
                        throw new AbkException("E12", token.msg);
                    case 2:
                        throw new AbkException("E2", token.msg);
                    case 3:
                        throw new AbkException("e16", token.msg);
                    case 4:
                        throw new AbkException("E3", token.msg);
                    case 6:
                        throw new AbkException("e17", token.msg);
                    case 7:
                        throw new AbkException("E18", token.msg);
                    default:
                        break;
                }
            }
        }

        return tokenByte;
    }

    private HttpResponse getBlockFromNet(String url, long beginOffset, long endOffset) throws Exception {
        String range;
        // The caller always passes equal offsets, which produces "bytes=N-".
        if (beginOffset == endOffset) {
            range = "bytes=" + String.valueOf(beginOffset) + "-";
        } else {
            range = "bytes=" + String.valueOf(beginOffset) + "-" + String.valueOf(endOffset);
        }

        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Range", range);
        BasicHttpParams params = new BasicHttpParams();
        // 15-second connect and read timeouts; expiry surfaces as an exception that the caller
        // turns into E15.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient hc = new DefaultHttpClient(params);
        HttpResponse response = null;
        response = hc.execute(httpGet);

        // Only a 206 is accepted; anything else shuts the client down and throws.
        if (response.getStatusLine().getStatusCode() != 206) {
            hc.getConnectionManager().shutdown();
            throw new Exception("failed");
        }

        return response;
    }

    private HttpResponse getFileFromNet(String url) throws Exception {
        HttpGet httpGet = new HttpGet(url);

        BasicHttpParams params = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient hc = new DefaultHttpClient(params);
        HttpResponse response = null;
        response = hc.execute(httpGet);

        // A full download is accepted only with status 200.
        if (response.getStatusLine().getStatusCode() != 200) {
            hc.getConnectionManager().shutdown();
            throw new Exception("failed");
        }

        return response;
    }

}
