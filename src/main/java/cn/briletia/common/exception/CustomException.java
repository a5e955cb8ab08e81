package cn.briletia.common.exception;

/**
 * An error with a result code, handed to the task's code messages.
 */
public class CustomException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mCode;

    public CustomException(int code) {
        this(code, null);
    }

    public CustomException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public CustomException(int code, String msg, Throwable cause) {
        super(msg, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
