/*
 * Builds a new Retrofit client on every getClient call and reads the base URL each time, so a
 * later change to the property affects only clients built afterwards. The scalar converters are
 * added so that APIInterface methods can take and return plain text and primitives.
 */
package com.qualevel.taxi.api;

import com.qualevel.taxi.converter.ScalarsConverterFactory;

import retrofit2.Retrofit;

/**
 * Builds the APIInterface of the taxi server. The system property taxi.api.url names the server;
 * by default it is the one on this machine.
 */
public class RestClient {
    /**
     * Retrofit requires a base URL ending in "/", and a value given through the property must end
     * with one too.
     */
    public static final String BASE_URL = "http://127.0.0.1:8080/";

    public static APIInterface getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("taxi.api.url", BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(APIInterface.class);
    }
}
