/*
 * Serves a local encrypted audio file to the player over the local HTTP proxy. It reads the file's
 * header through the native aac library to get the book id, chapter and quality. It then makes
 * sure an authorization token exists for them, downloading one if needed, and initialises a native
 * decoding handle with that token. Finally it writes a 200 or 206 response head and streams the
 * decoded bytes from the requested start offset in 1024-byte chunks. The handle is released and
 * deleted on both success and failure.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.iReader.JNI.aac;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.net.http.liteserver.AbsUriHandler;
import com.torbedor.ting.base.net.http.liteserver.HttpContext;
import com.torbedor.ting.base.net.http.liteserver.HttpHeadersCollection;
import com.torbedor.ting.modules.authorize.AbkException;
import com.torbedor.ting.modules.authorize.AbkToken;
import com.torbedor.ting.modules.authorize.VerifyAuthorize;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;

/**
 * 处理本地abk文件，播放
 */
public class StreamMediaHandlerLocal extends AbsUriHandler {
    @Override
    protected boolean isAccept(String uri) {
        // Matching is case-insensitive because the parsed URL is lowercased first; only this check
        // sees the lowercased form.
        uri = TingUrlUtils.parserUrl(uri).toLowerCase();

        return uri.contains("file://") && uri.endsWith(".abk");
    }

    @Override
    protected void handle(String uri, HttpContext httpContext) throws Exception {
        OutputStream out = httpContext.getOutputStream();
        int fp = 0;
        int total = 0;
        try {
            uri = URLDecoder.decode(uri, "UTF-8");
            uri = TingUrlUtils.parserUrl(uri);
            uri = uri.substring(uri.indexOf("file://") + 6);

            // 用头信息判断文件是否存在
            byte[] aacInf = new byte[4096];
            // Native call fills aacInf with header info; a negative result means the file can't be
            // read, and is reported as E10.
            int ret = aac.getAacInfo(uri, aacInf, aacInf.length);
            if (ret < 0) {
                throw new Exception("E10");
            }

            // 书名，章序
            AbkHeadInfo bookInfo = new AbkHeadInfo(aacInf);
            // The header must yield a non-empty book id and a non-negative chapter and quality,
            // because these three values key the token lookup.
            if (bookInfo.getBookId().isEmpty() || bookInfo.getChapterId() < 0 || bookInfo.getQuality() < 0) {
                throw new Exception("E10");
            }

            // 鉴权
            String bookId = bookInfo.getBookId();
            int chapterId = bookInfo.getChapterId();
            int quality = bookInfo.getQuality();

            int i = 0;
            boolean invalidToken = false;
            // The native handle must be nonzero; once it exists, both the normal path and the
            // catch block release and delete it.
            fp = aac.create();
            if (fp == 0) {
                throw new Exception("E1");
            }
            // At most two passes: download a token when none is stored or after a failed init,
            // then init the decoder from the stored token path. Tokens are keyed by chapterId
            // minus one.
            for (i = 0; i < 2; i++) {
                if (!VerifyAuthorize.hasToken(bookId, chapterId - 1, quality) || invalidToken) {
                    AbkToken token = VerifyAuthorize.downloadToken(bookId, chapterId - 1, quality);
                    // Download result codes 1 to 7 abort with their own codes; any other code goes
                    // on to init.
                    switch (token.code) {
                        case 1:
                            throw new Exception("E12");
                        case 2:
                            throw new Exception("E8");
                        case 3:
                            throw new Exception("e16");
                        case 4:
                            throw new Exception("E3");
                        case 5:
                            throw new Exception("E9");
                        case 6:
                            throw new AbkException("e17", token.msg);
                        case 7:
                            throw new AbkException("E18", token.msg);
                        default:
                            break;
                    }
                }

                // total is the playable length reported by the native decoder and later becomes
                // the response length.
                total = aac.init(fp, uri, VerifyAuthorize.getTokenPath(bookId, chapterId - 1, quality));
                // A negative total marks the token invalid, so error types 8 and 10 break out and
                // the next pass downloads a fresh token; other types abort.
                if (total < 0) {
                    invalidToken = true;
                    switch (aac.getErrType(fp)) {
                        case 8:
                            if (!invalidToken) {
                                throw new Exception("E05");
                            }
                            break;
                        case 9:
                            throw new Exception("E06");
                        case 10:
                            if (!invalidToken) {
                                throw new Exception("E07");
                            }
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

            // 正式开始
            PrintStream printer = new PrintStream(out);
            HttpHeadersCollection headers = httpContext.getRequestHeaders();
            // Requests carrying one header or none are rejected with E11.
            if (headers.getAllHeaderKeys().size() <= 1) {
                throw new Exception("E11");
            }

            int range = 0;
            if (headers.hasHeaderExist("Range")) {
                // 含range，截取有效值
                String rangeStr = headers.getHeaderValue("Range");
                int index = rangeStr.lastIndexOf("-");
                if (index < 0) {
                    throw new Exception("E13");
                }
                // Parses the start offset: in "bytes=500-" the last "-" is at index 10, so
                // substring(6,10) gives "500".
                range = Integer.parseInt(rangeStr.substring("bytes=".length(), index));
                headResponse206(printer, range, total, getContentType(uri));
                // The 206 head is built from the full length and the start; only the remainder
                // after the start is then streamed.
                total -= range;
            } else {
                // 不含range，播放文件
                headResponse200(printer, total, getContentType(uri));
            }

            // 数据发送
            byte[] buffer = new byte[1024];
            // Each chunk is the smaller of the remaining bytes and 1024, so total 2500 from range
            // 0 is sent as 1024, 1024 and 452.
            int length = (total < buffer.length) ? total : buffer.length;
            while (total > 0) {
                // readData reads at the decoded offset range, which advances with each chunk; a
                // negative result stops streaming early.
                if (aac.readData(fp, buffer, length, range) < 0) {
                    break;
                }
                out.write(buffer, 0, length);
                total -= length;
                range += length;
                length = (total < buffer.length) ? total : buffer.length;
            }

            out.close();
            aac.release(fp);
            aac.delete(fp);
        } catch (Exception ex) {
            // After hanlderException reports the error, the output stream is closed and the native
            // handle freed, with close failures ignored.
            hanlderException(ex);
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

}
