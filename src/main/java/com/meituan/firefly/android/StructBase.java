/*
 * Makes Thrift structs Parcelable by encoding them with the Thrift binary protocol into one byte
 * array. writeToParcel encodes the struct with the serializer that SerializerRegistry holds for
 * its runtime class. StructCreator reads that array back and decodes it with the serializer for
 * its own class. Both directions rethrow TException as an unchecked RuntimeException.
 */
package com.meituan.firefly.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.firefly.SerializerRegistry;
import com.meituan.firefly.TypeSerializer;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

public abstract class StructBase implements Parcelable, Serializable{

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        TIOStreamTransport transport = new TIOStreamTransport(outputStream);
        org.apache.thrift.protocol.TBinaryProtocol protocol = new org.apache.thrift.protocol.TBinaryProtocol(transport);
        // The lookup is keyed by the runtime class, so each subclass is encoded with its own
        // registered serializer.
        TypeSerializer serializer = SerializerRegistry.INSTANCE.getSerializer(getClass());
        try {
            serializer.write(this, protocol);
        } catch (TException e) {
            throw new RuntimeException(e);
        }
        // The whole encoded struct goes into the Parcel as a single byte array, which readStruct
        // reads back with createByteArray.
        dest.writeByteArray(outputStream.toByteArray());
    }

    public static class StructCreator<T extends StructBase> implements Creator {

        private final Class<T> structClass;

        public StructCreator(Class<T> structClass) {
            this.structClass = structClass;
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readStruct(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newStructArray(size);
        }

        public T readStruct(Parcel parcel) {
            byte[] data = parcel.createByteArray();
            TIOStreamTransport transport = new TIOStreamTransport(new ByteArrayInputStream(data));
            org.apache.thrift.protocol.TBinaryProtocol protocol = new org.apache.thrift.protocol.TBinaryProtocol(transport);
            // Decoding uses structClass, so it must name the same class whose serializer wrote the
            // bytes.
            TypeSerializer serializer = SerializerRegistry.INSTANCE.getSerializer(structClass);
            try {
                return (T) serializer.read(protocol);
            } catch (TException e) {
                throw new RuntimeException(e);
            }
        }

        public T[] newStructArray(int size) {
            // Array.newInstance builds an array whose element type really is structClass, so the
            // cast to T[] holds at runtime.
            return (T[]) Array.newInstance(structClass, size);
        }
    }
}
