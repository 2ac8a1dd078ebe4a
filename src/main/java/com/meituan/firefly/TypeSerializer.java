package com.meituan.firefly;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/** Writes and reads one type in a Thrift protocol. */
public interface TypeSerializer<T> {
    void write(T value, TProtocol protocol) throws TException;

    T read(TProtocol protocol) throws TException;
}
