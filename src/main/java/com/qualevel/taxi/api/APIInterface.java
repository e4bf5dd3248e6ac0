/*
 * Declares the Retrofit endpoints the taxi client calls: sign-in and registration, nearby driver
 * lookup, placing, checking, aborting and re-pushing orders, location pings, profile and photo
 * updates, driver location, password reset and phone verification. Nearly every argument is sent
 * as a URL query parameter, even on POST. Every call yields the raw ResponseBody, so callers parse
 * the reply themselves.
 */
package com.qualevel.taxi.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIInterface {
    @POST("login")
    Call<ResponseBody> loginUser(@Query("email") String email, @Query("gcm_token") String gcm_token, @Query("id_companies") String id_companies, @Query("password") String password);

    @POST("register")
    Call<ResponseBody> registerUser(@Query("full_name") String full_name, @Query("email") String email, @Query("phone") String phone, @Query("gcm_token") String gcm_token, @Query("id_companies") String id_companies, @Query("password") String password);

    @POST("listdriver")
    Call<ResponseBody> listDriver(@Query("latitude") String latitude, @Query("longitude") String longitude, @Query("id_companies") String id_companies);

    @POST("requestorder")
    Call<ResponseBody> requestOrder(@Query("id_customers") int id_customers, @Query("id_companies") String id_companies, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("location_detail") String location_detail);

    @POST("checkorder")
    Call<ResponseBody> checkOrder(@Query("id_customers") int id_customers);

    @POST("abortorder")
    Call<ResponseBody> abortOrder(@Query("id_orders") String id_orders);

    /**
     * Sends the order id under id_order, unlike the id_orders name used by abortOrder.
     */
    @POST("push-order")
    Call<ResponseBody> reOrder(@Query("id_order") String id_order);

    @POST("ping")
    Call<ResponseBody> ping(@Query("id") int id, @Query("latitude") String latitude, @Query("longitude") String longitude);

    @POST("updateprofile")
    Call<ResponseBody> updateProfile(@Query("id") int id_customer, @Query("full_name") String full_name, @Query("email") String email, @Query("phone") String phone, @Query("password") String password);

    @FormUrlEncoded
    @POST("updatephoto")
    Call<ResponseBody> updatePhoto(@Query("id_customers")int id_customers, @Field("photo") String photo);

    @GET("driverslocation")
    Call<ResponseBody> driverLocation(@Query("id_drivers")String id_drivers);

    @POST("forgot")
    Call<ResponseBody> forgot(@Query("email") String email);

    @POST("verification")
    Call<ResponseBody> verifikasiNo(@Query("phone") String phone);
}
