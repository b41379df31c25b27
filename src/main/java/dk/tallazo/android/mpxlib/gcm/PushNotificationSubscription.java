package dk.tallazo.android.mpxlib.gcm;

/**
 * One MPX device alert, with the same names as the clientAlert.* request parameters.
 */
public class PushNotificationSubscription {

    public String alertId;
    public Boolean enabled;
    public Integer alertType;
    public String startDate;
    public String endDate;
    public String sound;

}
