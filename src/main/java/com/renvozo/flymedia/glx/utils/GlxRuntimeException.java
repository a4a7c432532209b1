/*
 * Unchecked exception with three constructors that pass a message, a cause, or both straight to
 * RuntimeException.
 */
package com.renvozo.flymedia.glx.utils;

/**
 * GlxRuntimeException类。
 */
public class GlxRuntimeException extends RuntimeException {

    /**
     * A fixed serial id keeps serialized forms compatible for as long as it stays unchanged.
     */
    private static final long serialVersionUID = 6735854402467673117L;

    /**
     * 设置错误信息。
     * @param detailMessage
     */
    public GlxRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 设置异常信息。
     * @param throwable
     */
    public GlxRuntimeException(Throwable throwable) {
        super(throwable);
    }

    /**
     * 设置错误信息和异常信息。
     * @param detailMessage
     * @param throwable
     */
    public GlxRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
