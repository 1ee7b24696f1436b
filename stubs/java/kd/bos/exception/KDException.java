/* Stand-in for the platform's base runtime exception carrying an ErrorCode (message formatted with its args). */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        return message != null && args != null && args.length > 0 ? String.format(message, args) : message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
