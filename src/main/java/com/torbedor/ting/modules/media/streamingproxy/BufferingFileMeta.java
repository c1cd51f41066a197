/*
 * Serializable record of a buffered file: its length, the local buffer file path and the source
 * URL, exposed through plain getters and setters with no validation.
 */
package com.torbedor.ting.modules.media.streamingproxy;

import java.io.Serializable;

public class BufferingFileMeta implements Serializable {

    /**
     * A fixed version id keeps earlier serialized instances readable while the fields keep their
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 文件大小
     */
    private long length;

    /**
     * 缓冲文件路径
     */
    private String path;

    /**
     * 来源地址
     */
    private String url;

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
