/*
 * Turns any value into its text with String.valueOf, so a null value is sent as the text "null".
 * The converter keeps no state, so one shared instance serves every type.
 */
package com.qualevel.taxi.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Sends a String or a primitive as its text, in a text/plain body.
 */
final class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final ScalarRequestBodyConverter<Object> INSTANCE = new ScalarRequestBodyConverter<>();
    /**
     * Parsed once and reused for every request body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    private ScalarRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
