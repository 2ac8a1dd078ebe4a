/*
 * Writes and reads objects through a Thrift TProtocol by reflection. getSerializer caches one
 * StructSerializer per class. write emits each non-null field with its type and id; read creates
 * the object through its no-argument constructor and fills the fields whose id and type match.
 * Nested struct fields recurse through the registry, so a class met inside another gets its own
 * cached serializer.
 */
package com.meituan.firefly;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The serializer of each struct class, made once from its fields: every instance field that is
 * neither static nor transient, in name order, gets the ids 1, 2, ... Fields hold primitives or
 * their boxes, String, byte[] or another struct; null fields are left out.
 */
public enum SerializerRegistry {
    INSTANCE;

    /**
     * A concurrent map, so lookups from several threads need no lock.
     */
    private final Map<Class<?>, TypeSerializer<?>> serializers = new ConcurrentHashMap<>();

    public TypeSerializer getSerializer(Class<?> type) {
        TypeSerializer<?> serializer = serializers.get(type);
        if (serializer == null) {
            // Building reflects over the class once; later calls reuse the cached result.
            serializer = new StructSerializer(type);
            serializers.put(type, serializer);
        }
        return serializer;
    }

    private static class StructSerializer implements TypeSerializer<Object> {
        private final Class<?> type;
        private final List<Field> fields = new ArrayList<>();

        StructSerializer(Class<?> type) {
            this.type = type;
            // Walks up to, but not including, Object, so inherited fields are serialized too.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        // Lets private fields be read and set.
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            // Ids come from this name order across the whole hierarchy, so adding or renaming a
            // field shifts the ids of the fields after it and breaks data written before. With
            // fields "name" and "age", age gets id 1 and name gets id 2.
            Collections.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
        }

        @Override
        public void write(Object value, TProtocol protocol) throws TException {
            protocol.writeStructBegin(new TStruct(type.getSimpleName()));
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                // A primitive field comes back boxed and is never null, so it is always written.
                Object fieldValue = get(field, value);
                if (fieldValue != null) {
                    // The id is the field's position plus one, matching the index that read()
                    // computes.
                    protocol.writeFieldBegin(new TField(field.getName(), ttype(field.getType()), (short) (i + 1)));
                    writeValue(field.getType(), fieldValue, protocol);
                    protocol.writeFieldEnd();
                }
            }
            // This stop marker is what ends read()'s loop on the other side.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public Object read(TProtocol protocol) throws TException {
            Object value;
            try {
                // The class needs a constructor without parameters; any visibility works because
                // it is made accessible.
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                value = constructor.newInstance();
            } catch (Exception e) {
                throw new TException("no empty constructor in " + type.getName(), e);
            }
            protocol.readStructBegin();
            while (true) {
                TField tField = protocol.readFieldBegin();
                // A STOP field marks the end of the struct.
                if (tField.type == TType.STOP) {
                    break;
                }
                int index = tField.id - 1;
                // An id out of range, or a wire type that differs from the field's, is skipped, so
                // unknown or changed fields keep whatever value the constructor left.
                if (index >= 0 && index < fields.size() && ttype(fields.get(index).getType()) == tField.type) {
                    Field field = fields.get(index);
                    try {
                        field.set(value, readValue(field.getType(), protocol));
                    } catch (IllegalAccessException e) {
                        throw new TException(e);
                    }
                } else {
                    // Skipping consumes the value, so the next readFieldBegin starts at the next
                    // field.
                    TProtocolUtil.skip(protocol, tField.type);
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return value;
        }

        private static Object get(Field field, Object owner) throws TException {
            try {
                return field.get(owner);
            } catch (IllegalAccessException e) {
                throw new TException(e);
            }
        }

        /**
         * Primitives and their boxes map to their own Thrift types, and String and byte[] both map
         * to STRING; every other class maps to STRUCT.
         */
        private static byte ttype(Class<?> c) {
            if (c == boolean.class || c == Boolean.class) {
                return TType.BOOL;
            } else if (c == byte.class || c == Byte.class) {
                return TType.BYTE;
            } else if (c == short.class || c == Short.class) {
                return TType.I16;
            } else if (c == int.class || c == Integer.class) {
                return TType.I32;
            } else if (c == long.class || c == Long.class) {
                return TType.I64;
            } else if (c == double.class || c == Double.class) {
                return TType.DOUBLE;
            } else if (c == String.class || c == byte[].class) {
                return TType.STRING;
            }
            return TType.STRUCT;
        }

        @SuppressWarnings("unchecked")
        private static void writeValue(Class<?> c, Object v, TProtocol protocol) throws TException {
            switch (ttype(c)) {
                case TType.BOOL: protocol.writeBool((Boolean) v); break;
                case TType.BYTE: protocol.writeByte((Byte) v); break;
                case TType.I16: protocol.writeI16((Short) v); break;
                case TType.I32: protocol.writeI32((Integer) v); break;
                case TType.I64: protocol.writeI64((Long) v); break;
                case TType.DOUBLE: protocol.writeDouble((Double) v); break;
                case TType.STRING:
                    // Chooses binary for byte[], so the bytes are written as they are rather than
                    // as text.
                    if (v instanceof byte[]) {
                        protocol.writeBinary(ByteBuffer.wrap((byte[]) v));
                    } else {
                        protocol.writeString((String) v);
                    }
                    break;
                // Nested objects go through the registry's serializer for their own class.
                default: INSTANCE.getSerializer(c).write(v, protocol);
            }
        }

        private static Object readValue(Class<?> c, TProtocol protocol) throws TException {
            switch (ttype(c)) {
                case TType.BOOL: return protocol.readBool();
                case TType.BYTE: return protocol.readByte();
                case TType.I16: return protocol.readI16();
                case TType.I32: return protocol.readI32();
                case TType.I64: return protocol.readI64();
                case TType.DOUBLE: return protocol.readDouble();
                case TType.STRING:
                    // The declared type decides between binary and text, since both travel as
                    // STRING.
                    if (c == byte[].class) {
                        ByteBuffer buffer = protocol.readBinary();
                        // Copies only the buffer's remaining bytes, from its current position
                        // onward.
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                        return bytes;
                    }
                    return protocol.readString();
                default: return INSTANCE.getSerializer(c).read(protocol);
            }
        }
    }
}
