/*
 * Holds one stateless converter per scalar type. Each reads the whole body with
 * ResponseBody.string, which also closes it, and passes the text to the type's valueOf parser. The
 * parsers throw NumberFormatException, which is not an IOException, so it reaches the caller
 * unchanged. Byte, Short, Integer and Long accept no surrounding whitespace, so a body like "12\n"
 * fails.
 */
package com.qualevel.taxi.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a whole response body as text and parses it as the asked type; each converter closes the
 * body.
 */
final class ScalarResponseBodyConverters {
    /**
     * The class only holds the nested converters and is never instantiated.
     */
    private ScalarResponseBodyConverters() {
    }

    static final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
        static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            return value.string();
        }
    }

    static final class BooleanResponseBodyConverter implements Converter<ResponseBody, Boolean> {
        static final BooleanResponseBodyConverter INSTANCE = new BooleanResponseBodyConverter();

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws; only "true" in any letter case gives true, so "1",
            // "yes" or "true\n" all read as false.
            return Boolean.valueOf(value.string());
        }
    }

    static final class ByteResponseBodyConverter implements Converter<ResponseBody, Byte> {
        static final ByteResponseBodyConverter INSTANCE = new ByteResponseBodyConverter();

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // Accepts decimal values from -128 to 127; "200" throws NumberFormatException instead
            // of wrapping.
            return Byte.valueOf(value.string());
        }
    }

    static final class CharacterResponseBodyConverter implements Converter<ResponseBody, Character> {
        static final CharacterResponseBodyConverter INSTANCE = new CharacterResponseBodyConverter();

        @Override
        public Character convert(ResponseBody value) throws IOException {
            // Read once into a local, since string() consumes and closes the body.
            String body = value.string();
            // Exactly one char is allowed: "ab" fails with length 2 and an empty body with length
            // 0.
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was "
                        + body.length());
            }
            return body.charAt(0);
        }
    }

    static final class DoubleResponseBodyConverter implements Converter<ResponseBody, Double> {
        static final DoubleResponseBodyConverter INSTANCE = new DoubleResponseBodyConverter();

        @Override
        public Double convert(ResponseBody value) throws IOException {
            // Double.valueOf ignores leading and trailing whitespace and accepts exponents, so
            // "1e3" gives 1000.0.
            return Double.valueOf(value.string());
        }
    }

    static final class FloatResponseBodyConverter implements Converter<ResponseBody, Float> {
        static final FloatResponseBodyConverter INSTANCE = new FloatResponseBodyConverter();

        @Override
        public Float convert(ResponseBody value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    static final class IntegerResponseBodyConverter implements Converter<ResponseBody, Integer> {
        static final IntegerResponseBodyConverter INSTANCE = new IntegerResponseBodyConverter();

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            // An empty body or one past the int range, such as "2147483648", throws
            // NumberFormatException.
            return Integer.valueOf(value.string());
        }
    }

    static final class LongResponseBodyConverter implements Converter<ResponseBody, Long> {
        static final LongResponseBodyConverter INSTANCE = new LongResponseBodyConverter();

        @Override
        public Long convert(ResponseBody value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    static final class ShortResponseBodyConverter implements Converter<ResponseBody, Short> {
        static final ShortResponseBodyConverter INSTANCE = new ShortResponseBodyConverter();

        @Override
        public Short convert(ResponseBody value) throws IOException {
            // Accepts values from -32768 to 32767.
            return Short.valueOf(value.string());
        }
    }
}
