/*
 * Builds signed request URLs for a remote mobile service and sends them through an Executor. Each
 * request method first calls applyClientSocialParams, which adds source type, package name, app
 * version, device id, an MD5 request validator, locale and SDK level to a UrlTemplater.Params. The
 * method then adds its own values, fills its URL template with urlTemplater.create and passes the
 * URL to executor.execute, sometimes with a Gson-typed response processor. The Context supplies
 * the device id, locale and package data, and network failures surface as
 * Executor.NetworkExecuteException.
 */
package dk.tallazo.android.mpxlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.mpxlib.gcm.MPXAlerts;
import dk.tallazo.android.mpxlib.gcm.PushNotificationSubscription;
import dk.tallazo.android.mpxlib.io.Executor;
import dk.tallazo.android.mpxlib.io.UrlTemplater;
import dk.tallazo.android.mpxlib.io.mpx.MPXResponse;
import dk.tallazo.android.mpxlib.io.mpx.MPXSimpleResponseProcessor;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TinyMPXClient {


    /**
     * Fallback id that getDeviceId uses when the system ANDROID_ID is null or empty.
     */
    public final String EMULATOR_DEVICEID = "emulator-device2";

    /**
     * Query parameter names used as Params keys; the URL templates name the same keys in their
     * placeholders.
     */
    String MPX_PARAM_SRC_TYPE = "clientToken.srcType";
    String MPX_PARAM_VERSION_NAME = "clientToken.versionName";
    String MPX_PARAM_VERSION_NR = "clientToken.versionNR";
    String MPX_PARAM_DEVICE_ID = "clientToken.deviceID";
    String MPX_PARAM_DEVICE_GCM_REGISTRATION_ID = "clientProfile.deviceToken";
    String MPX_PARAM_VERSION_OS = "versionOS";
    String MPX_PARAM_REQUEST_VALIDATOR = "clientToken.requestValidator";
    String MPX_PARAM_LOCALE = "locale";

    /**
     * Appended to the device id before hashing in getMpxValidator.
     */
    String MPX_SECRET_KEY = "YOUR_MPX_SECRET_KEY";
    /**
     * Returned directly by getDeviceId when non-null; otherwise getDeviceId reads ANDROID_ID on
     * each call.
     */
    String deviceId;
    Executor executor = new Executor();
    UrlTemplater urlTemplater = new UrlTemplater();
    Context context;

    public TinyMPXClient(Context context) {
        this.context = context;
    }


    /**
     * Mutates params in place and returns the same object so calls can chain. The device id and
     * the validator both come from getDeviceId, and the OS version is the SDK level as a decimal
     * string, e.g. 23 becomes "23".
     */
    public UrlTemplater.Params applyClientSocialParams(UrlTemplater.Params params) {
        params.add(MPX_PARAM_SRC_TYPE, "5");
        params.add(MPX_PARAM_VERSION_NAME, getVersionName());
        params.add(MPX_PARAM_VERSION_NR, getVersionNumberForMpx());
        params.add(MPX_PARAM_DEVICE_ID, getDeviceId());
        params.add(MPX_PARAM_REQUEST_VALIDATOR, getMpxValidator(getDeviceId()));
        params.add(MPX_PARAM_LOCALE, getLocaleParam());
        params.add(MPX_PARAM_VERSION_OS, Integer.valueOf(Build.VERSION.SDK_INT).toString());
        return params;
    }

    public void initDeviceApp() throws Executor.NetworkExecuteException {
        initDeviceApp(null);
    }

    /**
     * A null or empty gcmRegistrationId skips the device token and the registerForSubscription
     * flag of 1, so only the shared client parameters are sent. The executor result is discarded.
     */
    public void initDeviceApp(String gcmRegistrationId) throws Executor.NetworkExecuteException {
        UrlTemplater.Params params = new UrlTemplater.Params();


        applyClientSocialParams(params);
        if (gcmRegistrationId != null && gcmRegistrationId.length() > 0) {
            params.add(MPX_PARAM_DEVICE_GCM_REGISTRATION_ID, gcmRegistrationId);
            params.add("clientProfile.registerForSubscription", 1);
        }

        String urlTemplate = "$[baseMpxURL]?contentType=text/html&controllerId=mobileApp&methodId=initDeviceApp&renderTpl=.js&svcId=_mobileServicePortlet&clientAttr.map[do.http.login]=0&$[mpxClientTokenMacro]&clientProfile.registerForSubscription=${clientProfile.registerForSubscription?}";
        executor.execute(urlTemplater.create(urlTemplate, params.toMap()), null);
    }


    public List<PushNotificationSubscription> getDeviceNotifications() throws Executor.NetworkExecuteException {
        String urlTemplate = "$[baseMpxURL]?methodId=getDeviceAlerts&$[mpxClientTokenMacro]&svcId=_mobileServicePortlet&controllerId=mobileApp&renderTpl=.js&contentType=application/json&clientAlert.enabled=${clientAlert.enabled}&clientAlert.alertType=${clientAlert.alertType}&clientAlert.endDate=${clientAlert.endDate?}&clientAlert.startDate=${clientAlert.startDate?}";
        UrlTemplater.Params params = new UrlTemplater.Params();
        applyClientSocialParams(params);
        // Only enabled alerts of type 5 are requested; no start or end date is added.
        params.add("clientAlert.enabled", true).add("clientAlert.alertType", 5);
        // The anonymous TypeToken subclass captures MPXAlerts as a runtime Type so the processor
        // can parse the body into that class.
        Type type = new TypeToken<MPXAlerts>() {
        }.getType();
        MPXResponse<MPXAlerts> res = executor.execute(urlTemplater.create(urlTemplate, params.toMap()), new MPXSimpleResponseProcessor<>(type));

        // An invalid response or missing clientAlerts yields an empty list instead of null.
        return (res.isValid() && res.getResponse().clientAlerts != null) ? res.getResponse().clientAlerts : Collections.<PushNotificationSubscription>emptyList();
    }

    public PushNotificationSubscription setDeviceNotification(String alertId, final Boolean enabled, Date endDate) throws Executor.NetworkExecuteException {
        String urlTemplate = "$[baseMpxURL]?methodId=setDeviceAlert&$[mpxClientTokenMacro]&svcId=_mobileServicePortlet&controllerId=mobileApp&renderTpl=.js&contentType=application/json&clientAlert.alertId=${clientAlert.alertId}&clientAlert.enabled=${clientAlert.enabled}&clientAlert.alertType=${clientAlert.alertType}&clientAlert.startDate=${clientAlert.startDate?}&clientAlert.endDate=${clientAlert.endDate?}&clientToken.path=${clientToken.path?}&clientAlert.sound=${clientAlert.sound?}";
        UrlTemplater.Params params = new UrlTemplater.Params();
        applyClientSocialParams(params);
        // Uses the same alert type 5 that getDeviceNotifications filters on; the executor result
        // is discarded.
        params.add("clientAlert.enabled", enabled).add("clientAlert.alertType", 5).add("clientAlert.alertId", alertId);
        executor.execute(urlTemplater.create(urlTemplate, params.toMap()), null);
        return null;
    }

    /**
     * Targets a fixed sync host and lists the clientToken parameters as explicit placeholders; the
     * caller's TypeToken decides what the response is parsed into.
     */
    public <Response> MPXResponse<Response> getSyncAppConfiguration(TypeToken<MPXResponse<Response>> mpxResponseTypeToken) throws Executor.NetworkExecuteException {
        String urlTemplate = "http://sync.example/mpxmob/async?methodId=syncApp&clientToken.deviceID=${clientToken.deviceID}&clientToken.requestValidator=${clientToken.requestValidator}&clientToken.versionName=${clientToken.versionName}&clientToken.srcType=${clientToken.srcType}&controllerId=mobileApp&svcId=_mobileServicePortlet&clientToken.versionNR=${clientToken.versionNR}&renderTpl=.js&clientAttr.map=${clientAttr.map?}&locale=${locale?}&nginxCache=0";
        UrlTemplater.Params params = new UrlTemplater.Params();


        applyClientSocialParams(params);
        return executor.execute(urlTemplater.create(urlTemplate, params.toMap()), new MPXSimpleResponseProcessor<Response>(mpxResponseTypeToken.getType()));
    }

    private String getLocaleParam() {
        // Locale.toString form, such as "da_DK" for Danish in Denmark.
        return context.getResources().getConfiguration().locale.toString();
    }

    public String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID is replaced so every request carries a non-empty device id.
        if (android_id == null || android_id.length() <= 0) {
            android_id = EMULATOR_DEVICEID;
        }

        return android_id;
    }

    // request validator: MD5 of the input followed by the shared secret
    public String getMpxValidator(String deviceId) {
        return getMd5Hash(deviceId + MPX_SECRET_KEY);
    }

    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the 16 digest bytes a non-negative number, so toString(16) gives hex
            // with no minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            // toString drops leading zero digits: a digest whose first byte is 0x0f gives 31 hex
            // characters, so the loop below left-pads to 32.
            String md5 = number.toString(16);

            while (md5.length() < 32) md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }


    public String getVersionName() {
        // Returns the package name; it is sent as clientToken.versionName and used by
        // getVersionNumberForMpx to look up this app's PackageInfo.
        return context.getPackageName();
    }

    public String getVersionNumberForMpx() {
        String versionNumber = "";
        try {
            // Reads versionName from the PackageInfo of the package named by getVersionName; if
            // that package is not found, the empty string set above is returned.
            versionNumber = context.getPackageManager().getPackageInfo(getVersionName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //swallow
        }
        return versionNumber;
    }


}
