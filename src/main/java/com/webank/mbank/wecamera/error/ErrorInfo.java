package com.webank.mbank.wecamera.error;

/**
 * A camera error: its code (as CameraPreviewOperator uses them: 3 start preview, 8 stop preview),
 * a message and the throwable behind it.
 */
public class ErrorInfo {
    private final int code;
    private final String message;
    private final Throwable throwable;

    private ErrorInfo(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public static ErrorInfo create(int code, String message, Throwable throwable) {
        return new ErrorInfo(code, message, throwable);
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Throwable throwable() {
        return throwable;
    }
}
