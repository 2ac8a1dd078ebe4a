package com.meituan.passport.clickaction;

/**
 * One request parameter: a fixed value, or one read from a ParamAction each time it is asked for.
 */
public class ParamEncoder<T> {
    private T value;
    private ParamAction<T> action;

    public static <T> ParamEncoder<T> of(T value) {
        ParamEncoder<T> encoder = new ParamEncoder<>();
        encoder.value = value;
        return encoder;
    }

    public static <T> ParamEncoder<T> of(ParamAction<T> action) {
        ParamEncoder<T> encoder = new ParamEncoder<>();
        encoder.action = action;
        return encoder;
    }

    public static <T> ParamEncoder<T> encode(T value) {
        return of(value);
    }

    public T get() {
        return action != null ? action.get() : value;
    }

    public void set(T value) {
        this.action = null;
        this.value = value;
    }
}
