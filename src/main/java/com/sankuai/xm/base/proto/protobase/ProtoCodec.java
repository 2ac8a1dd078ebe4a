/*
 * Declares two operations: attach a ByteBuffer for input and report a size.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.ByteBuffer;

public interface ProtoCodec {

    void setBuffer(ByteBuffer buffer);

    int getSize();
}
