package com.sankuai.xm.network.http;

public interface BodyWriter extends RequestBody {
}
