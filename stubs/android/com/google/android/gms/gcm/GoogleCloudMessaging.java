// Stand-in for Google Play Services' cloud messaging client: hands out a fixed registration id per
// sender and device without any network, and reads the message type of a received push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The intent extra in which the push service delivers the message type. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    /** Used when the device has no ANDROID_ID. */
    private static final String FIXED_DEVICE = "device";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Gives "reg-<senders>-<device>", the same id for the same senders on the same device.
     */
    public String register(String... senderIds) throws IOException {
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device)) {
            device = FIXED_DEVICE;
        }
        return "reg-" + TextUtils.join(",", senderIds) + "-" + device;
    }

    /**
     * A received intent without a message type is a normal message.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
