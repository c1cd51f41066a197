package com.torbedor.iReader.http;

import java.io.IOException;

final class HttpException extends IOException {
    
    /**
     * HTTP代码
     */
    private int code = -1;
    
    /**
     * 构造方法 无返回码
     */
    public HttpException() {
    }
    
    /**
     * 构造方法 设置返回码
     * 
     * @param code 返回码
     */
    public HttpException(int code) {
        this.code = code;
    }
    
    /**
     * 构造方法 定制错误信息,错误码固定为5
     * 
     * @param message 错误信息
     * @param code 错误码(未使用)
     */
    public HttpException(String message, int code) {
        super(message);
        // The code argument is ignored; this constructor always stores 5.
        this.code = HTTP.ERROR_CODE_STATUS;
    }
    
    /**
     * 返回错误码
     * 
     * @return 错误码
     */
    public final int getCode() {
        return code;
    }
}
