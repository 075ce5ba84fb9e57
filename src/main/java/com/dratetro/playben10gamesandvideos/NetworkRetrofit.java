/*
 * Builds Retrofit calls that return response bodies as plain strings. For each request, call
 * creates a new OkHttp client and Retrofit instance and adds an interceptor carrying a User-Agent
 * header map. It derives the base URL from the request URL's scheme and host, and chooses POST
 * when a body is given and GET otherwise. Callers enqueue the returned call themselves and pass
 * the response to body, which extracts the text from a successful or an error response.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkRetrofit {

    private final Context context;

    public Call<String> call(String url, String param) {

        // Header map for NetworkInterceptor; only User-Agent is put into it.
        TreeMap<String, String> map = param();
        map.put("User-Agent", ua());

        OkHttpClient.Builder builder = builder();
        builder.addInterceptor( new NetworkInterceptor( map ) );

        NetworkInterface networkInterface = retrofit(host(url), builder).create(NetworkInterface.class);

        Call<String> call;
        // A non-null param, even an empty string, selects the form-encoded POST.
        if( param != null ) {
            call = networkInterface.post(url, param);
        } else {
            call = networkInterface.get(url);
        }
        return call;
    }

    /**
     * Returns the trimmed body on success and the untrimmed error body on an HTTP error. It
     * returns null when there is no response, the body is null or empty, or reading the error body
     * fails. Callers cannot tell a success body from an error body by the result alone.
     */
    public String body(Response<String> response) {
        if ( response != null ) {
            if( response.isSuccessful() ) {
                String body = response.body();
                if (body != null && !body.isEmpty()) {
                    return body.trim();
                }
            } else {
                if ( response.errorBody() != null ) {
                    try {
                        ResponseBody responseBody = response.errorBody();
                        if ( responseBody != null ) {
                            // ResponseBody.string() reads and closes the stream, so the error body
                            // can be read only once.
                            String body = responseBody.string();
                            if (body != null && !body.isEmpty()) {
                                return body;
                            }
                        }
                    } catch ( IOException ignored ) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /* URL */
    public Retrofit retrofit(String URL, OkHttpClient.Builder client) {
        return new Retrofit.Builder()
                .client( client.build() )
                .addConverterFactory( ScalarsConverterFactory.create() )
                .baseUrl( URL )
                .build();
    }

    public String get() {
        return "GET";
    }

    /* OkHttpClient.Builder */
    public OkHttpClient.Builder builder() {
        return new OkHttpClient.Builder();
    }

    /* User Agent */
    public String ua() {
        String ua = "Mozilla/5.0 (Linux; Android 8.1.0; Nexus 5X Build/OPP6.171019.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36";
        try {
            // Falls back to the fixed string above when WebSettings throws a RuntimeException.
            ua = WebSettings.getDefaultUserAgent( context );
        } catch (RuntimeException ignored ) {
            ignored.printStackTrace();
        }
        return ua;
    }

    /* Param */
    public TreeMap<String, String> param() {
        return new TreeMap<>();
    }

    /* Host */
    public String host(String url) {
        // Returns null when the URL has no scheme or no host, for example a relative path.
        Uri uri = Uri.parse(url);
        if( uri != null ) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if( scheme != null && host != null ) {
                return String.format("%s://%s", scheme, host);
            }
        }
        return null;
    }

    public NetworkRetrofit(Context context) {
        this.context = context;
    }

}
