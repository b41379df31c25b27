package dk.tallazo.android.mpxlib.gcm;

import java.util.List;

/**
 * Response of the MPX getDeviceAlerts call: {"clientAlerts":[...]}.
 */
public class MPXAlerts {

    public List<PushNotificationSubscription> clientAlerts;

}
