/*
 * Holds two timestamps and converts them to and from a JSON string whose keys match the field
 * names. Empty or unparsable input resets both times to 0. isWorking is true only when
 * startStopWorkTime is positive.
 */
package com.peltafen.sdriver.main.wait.node;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeWorkTimes {

    @SerializedName("startOutSideTime")
    public long startOutSideTime = 0;
    @SerializedName("startStopWorkTime")
    public long startStopWorkTime = 0;

    NodeWorkTimes() {
    }
    /**
     * outJson is reused by toJson across calls, and inJson keeps the last input that parsed as a
     * JSON object.
     */
    public JSONObject outJson = new JSONObject();
    public JSONObject inJson = new JSONObject();

    /**
     * getLong throws when a key is missing or not numeric. Both values are then reset, even if the
     * first key had already been read into its field.
     */
    public void loadFromJson(String workTimes) {
        if (TextUtils.isEmpty(workTimes)) {
            startOutSideTime = 0;
            startStopWorkTime = 0;
        } else {
            try {
                inJson = new JSONObject(workTimes);
                startOutSideTime = inJson.getLong("startOutSideTime");
                startStopWorkTime = inJson.getLong("startStopWorkTime");
            } catch (JSONException ignore) {
                startOutSideTime = 0;
                startStopWorkTime = 0;
            }
        }
    }

    public long getStartOutSideTime() {
        return this.startOutSideTime;
    }

    public long getStartStopWorkTime() {
        return this.startStopWorkTime;
    }

    public boolean isWorking() {
        return this.startStopWorkTime > 0;
    }

    public void setStartOutSideTime(long startOutSideTime) {
        this.startOutSideTime = startOutSideTime;
    }

    public void setStartStopWorkTime(long startStopWorkTime) {
        this.startStopWorkTime = startStopWorkTime;
    }
    
    /**
     * Overwrites the two keys in the shared outJson and returns its text, or an empty string if
     * JSONObject throws.
     */
    public String toJson() {
        try {
            outJson.put("startOutSideTime", startOutSideTime);
            outJson.put("startStopWorkTime", startStopWorkTime);
            return outJson.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
