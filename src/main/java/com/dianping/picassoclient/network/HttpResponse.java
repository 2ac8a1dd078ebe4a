package com.dianping.picassoclient.network;

/**
 * A response body and the error message of the request ("" when it has none).
 */
public class HttpResponse {
    public byte[] data;
    public String message;
}
