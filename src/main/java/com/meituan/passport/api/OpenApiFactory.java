/*
 * Keeps one process-wide factory whose create() returns the same stateless OpenApi instance to
 * every caller.
 */
package com.meituan.passport.api;

/**
 * Hands out the open request client.
 */
public class OpenApiFactory {
    private static final OpenApiFactory INSTANCE = new OpenApiFactory();
    private final OpenApi api = new OpenApi();

    public static OpenApiFactory getInstance() {
        return INSTANCE;
    }

    public OpenApi create() {
        return api;
    }
}
