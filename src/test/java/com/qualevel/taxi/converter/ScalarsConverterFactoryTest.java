/*
 * Runs ScalarsConverterFactory through a real Retrofit against MockWebServer. Strings and boxed
 * primitives are read from plain response bodies, and a String body is sent as text/plain in
 * UTF-8. A Character response needs a body of exactly one character, or the call throws
 * IOException. Types the factory does not handle get null converters, which lets Retrofit move on
 * to other converters.
 */
package com.qualevel.taxi.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class ScalarsConverterFactoryTest {

    /**
     * The interface has one call for each kind of value converted: String, Integer and Character
     * responses, and a String request body.
     */
    interface Service {
        @GET("text")
        Call<String> text();

        @GET("number")
        Call<Integer> number();

        @GET("letter")
        Call<Character> letter();

        /**
         * The ResponseBody answer is handled by Retrofit's built-in converter, so this call only
         * exercises the request side.
         */
        @POST("send")
        Call<ResponseBody> send(@Body String body);
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own server, Retrofit and
     * service.
     */
    private final MockWebServer web = new MockWebServer();
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl(web.url("/"))
            .addConverterFactory(ScalarsConverterFactory.create()).build();
    private final Service service = retrofit.create(Service.class);

    @Test
    public void stringsAndPrimitivesConvertBothWays() throws Exception {
        web.enqueue(new MockResponse().setBody("Selamat datang"));
        web.enqueue(new MockResponse().setBody("42"));
        // An empty response is enough for send, since its body is never converted.
        web.enqueue(new MockResponse());
        assertEquals("Selamat datang", service.text().execute().body());
        assertEquals(Integer.valueOf(42), service.number().execute().body());
        service.send("id=7").execute();
        // Requests are recorded in the order they arrived, so the first two takes drop the GET
        // requests and the third is the POST.
        web.takeRequest();
        web.takeRequest();
        RecordedRequest sent = web.takeRequest();
        assertEquals("id=7", sent.getBody().readUtf8());
        assertEquals("text/plain; charset=UTF-8", sent.getHeader("Content-Type"));
    }

    @Test(expected = IOException.class)
    public void characterNeedsExactlyOneLetter() throws Exception {
        web.enqueue(new MockResponse().setBody("ab"));
        service.letter().execute();
    }

    @Test
    public void otherTypesAreLeftToOtherConverters() {
        Annotation[] none = new Annotation[0];
        ScalarsConverterFactory factory = ScalarsConverterFactory.create();
        // Null means the factory declines the type: List is not a scalar, and ResponseBody is left
        // to Retrofit's built-in handling.
        assertNull(factory.responseBodyConverter(List.class, none, retrofit));
        assertNull(factory.responseBodyConverter(ResponseBody.class, none, retrofit));
        // A RequestBody parameter is also declined, so only scalar bodies go through this factory.
        assertNull(factory.requestBodyConverter(RequestBody.class, none, none, retrofit));
    }
}
