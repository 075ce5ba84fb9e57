/*
 * Retrofit endpoint definitions in which every method takes the full URL through @Url. An absolute
 * URL given there replaces the base URL of the Retrofit instance.
 */
package com.dratetro.playben10gamesandvideos;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface NetworkInterface {

    @GET
    Call<String> get(@Url String url);

    /**
     * postjson and post differ only in their Content-Type header; both send param as the raw body
     * string.
     */
    @Headers( "Content-Type:application/json;charset=utf-8" )
    @POST
    Call<String> postjson(@Url String url, @Body String param);

    @Headers( "Content-Type:application/x-www-form-urlencoded; charset=UTF-8" )
    @POST
    Call<String> post(@Url String url, @Body String param);

    @PUT
    Call<String> put(@Url String url, @Body String param);

    /**
     * Returns the unconverted ResponseBody, for reading the response as a stream instead of a
     * String.
     */
    @GET
    Call<ResponseBody> getStream(@Url String url);
}
