/*
 * An IOException that can carry an integer error code along with its message; the code stays -1
 * when a constructor without an errorCode argument is used.
 */
package com.torbedor.iReader.http;

import java.io.IOException;

public class ErrorSocketExcepion extends IOException {
    private int errorCode = -1;

    public ErrorSocketExcepion() {
    }

    public ErrorSocketExcepion(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorSocketExcepion(String msg) {
        super(msg);
    }

    public ErrorSocketExcepion(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
