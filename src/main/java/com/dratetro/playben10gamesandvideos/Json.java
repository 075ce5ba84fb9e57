/*
 * Reports whether a JSON field is present, not null and non-empty as a string. Callers use it
 * before reading keys such as "videos", "id" and "appid".
 */
package com.dratetro.playben10gamesandvideos;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    Json() { }

    public static boolean has(JSONObject jsonObject, String name) {
        try {
            return jsonObject.has(name) && !jsonObject.isNull(name) && !jsonObject.getString(name).isEmpty();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

}
