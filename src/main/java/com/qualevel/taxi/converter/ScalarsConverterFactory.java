/*
 * Retrofit converter factory that claims only String and the eight primitive types with their
 * boxed forms. For request bodies, every matching type gets the single ScalarRequestBodyConverter
 * instance. For response bodies, a converter is chosen per type from ScalarResponseBodyConverters.
 * Any other type gets null, which lets Retrofit move on to the next registered factory, so this
 * factory can sit beside others. Instances come only from create(), because the constructor is
 * private.
 */
package com.qualevel.taxi.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Request/response factory for the types:
 * <ul>
 * <li>{@code boolean}/{@code Boolean}</li>
 * <li>{@code byte}/{@code Byte}</li>
 * <li>{@code char}/{@code Character}</li>
 * <li>{@code double}/{@code Double}</li>
 * <li>{@code float}/{@code Float}</li>
 * <li>{@code int}/{@code Integer}</li>
 * <li>{@code long}/{@code Long}</li>
 * <li>{@code short}/{@code Short}</li>
 * <li>{@code String}</li>
 * </ul>
 */
public final class ScalarsConverterFactory extends Converter.Factory {
    /**
     * Creates a new factory instance.
     */
    public static ScalarsConverterFactory create() {
        // The factory holds no state, so each new instance behaves the same.
        return new ScalarsConverterFactory();
    }

    private ScalarsConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Types are compared by identity against Class objects, so a generic or wildcard type
        // never matches and falls through to null.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                      Annotation[] annotations, Retrofit retrofit) {
        // Only plain Class types are checked here; a parameterized type such as a List of String
        // fails this test and yields null.
        if (type instanceof Class<?>) {
            // Each branch after String accepts both the boxed and the primitive class, so a method
            // declared to return int or Integer gets the same converter.
            if (type == String.class) {
                return ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE;
            } else if (type == Boolean.class || type == boolean.class) {
                return ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE;
            } else if (type == Byte.class || type == byte.class) {
                return ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE;
            } else if (type == Character.class || type == char.class) {
                return ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE;
            } else if (type == Double.class || type == double.class) {
                return ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE;
            } else if (type == Float.class || type == float.class) {
                return ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE;
            } else if (type == Integer.class || type == int.class) {
                return ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE;
            } else if (type == Long.class || type == long.class) {
                return ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE;
            } else if (type == Short.class || type == short.class) {
                return ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE;
            }
        }
        // Null signals no match, so Retrofit consults the next factory in its list.
        return null;
    }
}
