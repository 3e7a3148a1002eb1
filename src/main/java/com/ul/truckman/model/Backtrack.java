/*
 * Holds one server reply with state and msg as strings and data left as an unparsed JSON array, so
 * each caller converts the elements to the type it names as T.
 */
package com.ul.truckman.model;

import com.google.gson.JsonArray;

/**
 * 服务器回复 {"state", "msg", "data": [...]}
 *
 * @param <T> data 解析后的类型，只用于调用处的声明
 */
public class Backtrack<T> {

    private JsonArray data;

    private String state;

    private String msg;

    public Backtrack(JsonArray data, String state, String msg) {
        this.data = data;
        this.state = state;
        this.msg = msg;
    }

    public JsonArray getData() {
        return data;
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

}
