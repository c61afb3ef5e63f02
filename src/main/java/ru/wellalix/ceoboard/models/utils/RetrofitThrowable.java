/*
 * Unchecked exception with the four standard constructors, for throwing or wrapping failures with
 * a message, a cause or both.
 */
package ru.wellalix.ceoboard.models.utils;

public class RetrofitThrowable extends RuntimeException {
    public RetrofitThrowable() {
    }

    public RetrofitThrowable(String detailMessage) {
        super(detailMessage);
    }

    public RetrofitThrowable(String message, Throwable cause) {
        super(message, cause);
    }

    public RetrofitThrowable(Throwable cause) {
        super(cause);
    }
}
