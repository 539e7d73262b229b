/*
 * Outcome of one request: status stays NONE on success, setException switches it to
 * NETWORK_EXCEPTION and keeps the exception's message, and isSuccess tests for NONE.
 */
package com.zenlero.sdk.core;

final class ApiResult<T> {
    public ResultStatus status = ResultStatus.NONE;
    public T data;
    public RawResponse response = new RawResponse();
    public String errorMessage;

    public final void setException(Exception exception) {
        String message = exception.getMessage();
        this.status = ResultStatus.NETWORK_EXCEPTION;
        this.errorMessage = message;
    }
    public final boolean isSuccess() {
        return this.status == ResultStatus.NONE;
    }
}
