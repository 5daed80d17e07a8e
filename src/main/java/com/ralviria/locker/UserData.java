/*
 * Holds the saved user settings (email, PIN, activation code and activated flag) and converts them
 * to and from a JSONObject. The PIN uses the JSON key "pwd".
 */
package com.ralviria.locker;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    public String email = "";
    public String pin = "";
    public String activationCode = "";
    Boolean activated = false;

    public static UserData fromJSON(JSONObject json) {
        UserData td = new UserData();
        // Keys are read in order. A missing key throws at that step, so the fields already read
        // keep their values and the remaining fields keep their defaults, "" or false.
        try {
            td.email = json.getString("email");
            td.pin = json.getString("pwd");
            td.activationCode = json.getString("activationCode");
            td.activated = json.getBoolean("activated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return td;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("pwd", pin);
            json.put("activationCode", activationCode);
            // A JSONException leaves any keys already put in place and still returns the object.
            json.put("activated", activated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
