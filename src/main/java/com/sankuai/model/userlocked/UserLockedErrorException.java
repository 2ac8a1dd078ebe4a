package com.sankuai.model.userlocked;

import org.apache.http.client.HttpResponseException;

/**
 * The server answered that the account is locked (codes 401 to 405). A server answer, so it is
 * not retried.
 */
public class UserLockedErrorException extends HttpResponseException {

    private final String message;

    public UserLockedErrorException(int code, String message) {
        super(code, message);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return getStatusCode();
    }
}
