/*
 * Unwraps a response array whose first object holds a "list" array or a "data" object; any
 * failure, such as an empty array or a missing key, returns null instead of throwing.
 */
package com.ul.truckman.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MyGson {
    public static JsonArray getGJsonArray(JsonArray js) {
        JsonArray array = null;
        try {
            array = ((JsonObject) (js.get(0))).get("list").getAsJsonArray();
        } catch (Exception e) {

        }
        return array;
    }

    public static JsonObject getGJsonObject(JsonArray js) {
        JsonObject object = null;
        try {
            object = js.get(0).getAsJsonObject().get("data").getAsJsonObject();
        } catch (Exception e) {

        }
        return object;
    }
}
