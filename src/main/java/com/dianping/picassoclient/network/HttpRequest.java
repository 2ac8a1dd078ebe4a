/*
 * Mutable holder for one outgoing request: URL, headers, method (POST unless changed) and form
 * body, plus a readable text form.
 */
package com.dianping.picassoclient.network;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    public HashMap<String, String> headers = new HashMap<>();
    public String method = "POST";
    public Map<String, String> body = new HashMap<>();

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // With url u, method POST, one header a=b and no body, the result is {url:u,method:POST,
        // headers:[a:b,],body:[]}. Every entry keeps a trailing comma, and entry order follows
        // HashMap iteration.
        strBuilder.append("{").append("url:").append(url).append(",").append("method:").append(method).append(", ");

        strBuilder.append("headers").append(":").append("[");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            strBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
        }
        strBuilder.append("]").append(",");

        strBuilder.append("body").append(":").append("[");
        for (Map.Entry<String, String> entry : body.entrySet()) {
            strBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
        }
        strBuilder.append("]").append("}");

        return strBuilder.toString();
    }
}
