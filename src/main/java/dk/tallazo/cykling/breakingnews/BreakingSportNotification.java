/*
 * Converts a push message's extras Bundle into a two-field value object. The "aps" extra holds a
 * JSON string that Gson parses into the nested holder class, and only its alert field is copied
 * out. "decms" is read straight from the Bundle.
 */
package dk.tallazo.cykling.breakingnews;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

public class BreakingSportNotification {
    private String alert;
    private String decms;

    /**
     * Expects "aps" to hold a JSON object with an alert key; a missing "decms" extra becomes an
     * empty string, not null.
     */
    public static BreakingSportNotification fromBundle(Bundle data) {
        BreakingSportNotification notification = new BreakingSportNotification();
        Log.i("test", "recieved payload " + data.getString("aps"));
        // Gson maps the JSON key "alert" onto the holder's field of the same name and skips any
        // other keys.
        WhatATerribleGCMessage aps = new Gson().fromJson(data.getString("aps"), WhatATerribleGCMessage.class);
        notification.alert = aps.getAlert();
        notification.decms = data.getString("decms", "");
        return notification;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getDecms() {
        return decms;
    }

    public void setDecms(String decms) {
        this.decms = decms;
    }

    @Override
    public String toString() {
        return "BreakingSportNotification{" +
                "alert='" + alert + '\'' +
                ", decms='" + decms + '\'' +
                '}';
    }

    /**
     * Exists only as the target type for Gson when it parses the aps JSON.
     */
    public static class WhatATerribleGCMessage {
        private String alert;

        public String getAlert() {
            return alert;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }
    }
}
