/*
 * Stores app settings received as JSON in the app's private shared preferences file, named after
 * the package, and reads them back with defaults. config writes only the keys whose values pass
 * Json.has, so keys missing from the JSON keep their earlier stored values. The getters return
 * empty strings, or 3 and 2 for the two integers, until a value has been saved.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference {

    private final SharedPreferences sharedPreferences;

    /**
     * One editor is created per instance and reused for every config call.
     */
    private final SharedPreferences.Editor editor;

    public Preference( Context context ) {
        sharedPreferences = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
        editor = sharedPreferences.edit();
    }


    /*___________ PREFERENCE ___________*/

    public void config(JSONObject jsonObject ) {
        try {

            if( Json.has( jsonObject, "appid" ) ) {
                editor.putString("appid", jsonObject.getString("appid"));
            }
            if( Json.has( jsonObject, "banner" ) ) {
                editor.putString("banner", jsonObject.getString("banner"));
            }
            if( Json.has( jsonObject, "interstitial" ) ) {
                editor.putString("interstitial", jsonObject.getString("interstitial"));
            }
            if( Json.has( jsonObject, "appkey" ) ) {
                editor.putString("appkey", jsonObject.getString("appkey"));
            }
            // If a value cannot be read as an int, getInt throws, the catch skips apply(), and
            // none of the values put earlier are saved by this call.
            if( Json.has( jsonObject, "max" ) ) {
                editor.putInt("max", jsonObject.getInt("max"));
            }
            if( Json.has( jsonObject, "select" ) ) {
                editor.putInt("select", jsonObject.getInt("select"));
            }
            // apply() writes to disk asynchronously, but the values are readable from
            // sharedPreferences straight away.
            editor.apply();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    /*___________ APP ___________*/

    public String appid() {
        return sharedPreferences.getString("appid", "");
    }

    public String banner() {
        return sharedPreferences.getString("banner", "");
    }

    public String interstitial() {
        return sharedPreferences.getString("interstitial", "");
    }

    public int max() {
        return sharedPreferences.getInt("max", 3 );
    }

    public int select() {
        return sharedPreferences.getInt("select", 2 );
    }

    public String appkey() {
        return sharedPreferences.getString("appkey", "");
    }

}
