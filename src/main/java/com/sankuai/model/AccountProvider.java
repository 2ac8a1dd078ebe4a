package com.sankuai.model;

/**
 * The signed-in user as the requests see it.
 */
public interface AccountProvider {
    long getUserId();

    String getToken();
}
