/*
 * Serves a remote media address to the local player through the lite HTTP server, passing on the
 * start of the player's Range. handle reads that start offset and then takes one of two paths. If
 * the first block prefetched by MediaFileBlock covers the offset, it serves the block and fetches
 * the rest from the network; otherwise it requests the network directly. Either way the status
 * line and headers go out first through writeHead, and copy streams the body after them.
 * getFromNet, openBody and copy turn network failures into E15, which handle reports as NET_BLOCK
 * to MediaCallbackFrontFilter; any other failure sets the reason to 0.
 */
package com.torbedor.ting.modules.media.proxy;

import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.net.http.liteserver.AbsUriHandler;
import com.torbedor.ting.base.net.http.liteserver.HttpContext;
import com.torbedor.ting.base.net.http.liteserver.HttpHeadersCollection;
import com.torbedor.ting.modules.media.MediaCallbackFrontFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 处理网络mp3/m4a等非加密文件，播放：带着播放器的Range转发到真实地址
 */
public class StreamMediaHandlerMp3 extends AbsUriHandler {
    @Override
    protected boolean isAccept(String uri) {
        // Lowercasing makes both tests case-insensitive, so an address ending in ".ABK" is refused
        // as well.
        uri = TingUrlUtils.parserUrl(uri).toLowerCase();

        return (uri.contains("http://") || uri.contains("https://")) && !uri.endsWith(".abk");
    }

    @Override
    protected void handle(String uri, HttpContext httpContext) throws Exception {
        OutputStream out = httpContext.getOutputStream();
        InputStream in = null;
        try {
            PrintStream printer = new PrintStream(out);
            // The address is cut from the first "http" of the raw uri, not from the parserUrl
            // result, and anything before it is dropped.
            String url = uri.substring(uri.indexOf("http"));
            String contentType = getContentType(url);

            // 存在range
            long range = 0;
            HttpHeadersCollection headers = httpContext.getRequestHeaders();
            boolean isContainRange = headers.hasHeaderExist("Range");
            if (isContainRange) {
                // Only the start of the range is used: for "bytes=1000-1999" the last '-' is at
                // index 11 and substring(6, 11) gives "1000". The end is ignored, so the answer
                // runs to the end of the file. A value without "bytes=" or '-' raises E13, and so
                // does a suffix range such as "bytes=-500", whose empty start fails parseLong.
                String rangeStr = headers.getHeaderValue("Range").trim();
                int index = rangeStr.lastIndexOf("-");
                if (!rangeStr.startsWith("bytes=") || index < 0) {
                    throw new Exception(E13);
                }
                try {
                    range = Long.parseLong(rangeStr.substring("bytes=".length(), index).trim());
                } catch (NumberFormatException e) {
                    throw new Exception(E13);
                }
            }

            // 预取的首块缓存
            File block = MediaFileBlock.findBlock(url);
            // The block is used only when the requested start falls inside it; with a 262144-byte
            // block, a Range from 300000 takes the network path. The total comes from the block's
            // file name, so the headers need no network round trip.
            if (block != null && range < block.length()) {
                long total = MediaFileBlock.getBlockTotal(block);
                writeHead(printer, isContainRange, range, total, contentType);
                in = new FileInputStream(block);
                // Reading from the local file, copy passes read errors on unchanged instead of
                // turning them into E15.
                in.skip(range);
                copy(in, out, false);
                in.close();
                in = null;
                // If the file is longer than the block, the rest is requested from the block's
                // end. With a 262144-byte block of a 5000000-byte file, that request is
                // "bytes=262144-", and openBody skips the same count if the server answers 200.
                if (block.length() < total) {
                    in = openBody(getFromNet(url, block.length()), block.length());
                    copy(in, out, true);
                }
            } else {
                // A start of 0 sends no Range header at all, because of the test in getFromNet.
                HttpResponse response = getFromNet(url, range);
                long total;
                int code = response.getStatusLine().getStatusCode();
                // A 206 carries the total after the '/', so "bytes 1000-4999/5000" gives 5000;
                // getFromNet has already refused a 206 without Content-Range. A 200 is the whole
                // file, so its content length is the total.
                if (code == 206) {
                    Header header = response.getFirstHeader("Content-Range");
                    String value = header.getValue();
                    total = Long.parseLong(value.substring(value.lastIndexOf('/') + 1).trim());
                } else {
                    total = response.getEntity().getContentLength();
                }
                writeHead(printer, isContainRange, range, total, contentType);
                in = openBody(response, range);
                copy(in, out, true);
            }
            out.flush();
        } catch (Exception ex) {
            // Only E15 is reported as a network block; any other failure clears the reason to 0.
            hanlderException(ex);
            if (E15.equals(ex.getMessage())) {
                MediaCallbackFrontFilter.getInstance().setNetErrReason(MediaCallbackFrontFilter.NET_BLOCK);
            } else {
                MediaCallbackFrontFilter.getInstance().setNetErrReason(0);
            }
        } finally {
            // The nested try lets out still be closed when closing in throws.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The status is 206 whenever the player sent a Range and 200 otherwise, whatever the upstream
     * server answered. Flushing the PrintStream pushes the headers onto out before copy writes
     * body bytes to out directly.
     */
    private void writeHead(PrintStream printer, boolean isContainRange, long range, long total, String contentType) {
        if (isContainRange) {
            headResponse206(printer, (int) range, (int) total, contentType);
        } else {
            headResponse200(printer, (int) total, contentType);
        }
        printer.flush();
    }

    /**
     * Network read failures raise E15; failures writing to the player pass through as they are.
     */
    private void copy(InputStream in, OutputStream out, boolean fromNet) throws Exception {
        byte[] buffer = new byte[8192];
        while (true) {
            int len;
            try {
                len = in.read(buffer);
            } catch (Exception e) {
                if (fromNet) {
                    throw new Exception(E15);
                }
                throw e;
            }
            // Only a negative count (end of stream) ends the loop; each chunk is written before
            // the next read.
            if (len < 0) {
                break;
            }
            out.write(buffer, 0, len);
        }
    }

    /**
     * The body from beginOffset on; a server that ignored the range has the leading bytes skipped.
     */
    private InputStream openBody(HttpResponse response, long beginOffset) throws Exception {
        InputStream in;
        try {
            in = response.getEntity().getContent();
            // A 200 body starts at byte 0, so beginOffset bytes are skipped. A skip returning 0 or
            // less means the stream ended first. A 206 already starts at the offset.
            if (response.getStatusLine().getStatusCode() == 200) {
                long skipped = 0;
                while (skipped < beginOffset) {
                    long n = in.skip(beginOffset - skipped);
                    if (n <= 0) {
                        throw new Exception(E15);
                    }
                    skipped += n;
                }
            }
        } catch (Exception e) {
            // Any failure here, including the E15 thrown above, leaves as a new E15.
            throw new Exception(E15);
        }
        return in;
    }

    /**
     * Asks for an open range "bytes=<offset>-", or no Range at offset 0. It accepts only a 200, or
     * a 206 that has Content-Range. Before refusing a response it consumes the entity, then throws
     * E15.
     */
    private HttpResponse getFromNet(String url, long beginOffset) throws Exception {
        HttpResponse response;
        try {
            response = MediaFileBlock.execute(url, beginOffset > 0 ? "bytes=" + beginOffset + "-" : null);
        } catch (Exception e) {
            throw new Exception(E15);
        }
        int code = response.getStatusLine().getStatusCode();
        if (code != 200 && code != 206) {
            release(response);
            throw new Exception(E15);
        }
        // handle reads the Content-Range of a 206 without a null check, so a 206 lacking it is
        // refused here.
        if (code == 206 && response.getFirstHeader("Content-Range") == null) {
            release(response);
            throw new Exception(E15);
        }
        return response;
    }

    /**
     * Drains the body and ignores any error, since the caller throws E15 right after.
     */
    private void release(HttpResponse response) {
        try {
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
        }
    }
}
