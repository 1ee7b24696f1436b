/* Stand-in for the platform's error code: its message pattern. */
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;

    /**
     * This stub drops the code argument and offers no way to read it back, whereas the platform's
     * ErrorCode keeps the code alongside the message and returns it from getCode.
     */
    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public static ErrorCode of(String code, String key, String project, String message) {
        return new ErrorCode(code, message);
    }

    public String getMessage() {
        return message;
    }
}
