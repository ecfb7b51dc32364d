/*
 * Pairs a CP name with a JSON object of string values. put stores a value, get reads it with
 * optString so a missing key never yields null, and toString serializes only the JSON data without
 * the name. The private no-arg constructor leaves data null.
 */
package com.sp.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CPParams {

    private String cp_name;

    private JSONObject data;
    private CPParams() {
    }

    public CPParams(String cp_name) {
        data = new JSONObject();
        this.cp_name = cp_name;
    }


    public String get(String name) {
        return data.optString(name);
    }

    public JSONObject getCPData() {
        return data;
    }

    public String getCpName() {
        return cp_name;
    }

    public void put(String name, String val) {
        try {
            data.put(name, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCpName(String name) {
        this.cp_name = name;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
