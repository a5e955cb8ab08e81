package cn.briletia.common.exception;

/**
 * Thrown when a JSON text does not fit the bean it is parsed into.
 */
public class JSONParseException extends CustomException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = -2;

    public JSONParseException(String msg) {
        super(CODE, msg);
    }

    public JSONParseException(String msg, Throwable cause) {
        super(CODE, msg, cause);
    }
}
