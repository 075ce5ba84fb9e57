package com.dratetro.playben10gamesandvideos;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets each entry of the map, such as the User-Agent, as a header of every request.
 */
public class NetworkInterceptor implements Interceptor {

    /**
     * Held, not copied, so later changes to the map reach later requests; a TreeMap sets the
     * headers in key order.
     */
    private final TreeMap<String, String> map;

    public NetworkInterceptor(TreeMap<String, String> map) {
        this.map = map;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for ( Map.Entry<String, String> entry : map.entrySet() ) {
            // header() replaces any value the request already had for that name, so the map's
            // value wins.
            builder.header( entry.getKey(), entry.getValue() );
        }
        return chain.proceed( builder.build() );
    }

}
