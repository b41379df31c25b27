/*
 * Declares a Retrofit interface for a push-subscription service: a JSON POST to /subscribers that
 * registers a device, and a DELETE on /subscribers/{id} that removes it. PushRequest is the POST
 * body. Its OS name, bundle id, channel and OS release start from the constants below, while
 * deviceToken and bundleVersion stay null until a setter fills them. Both calls return the raw
 * Response, so callers read the status and headers themselves.
 */
package dk.tallazo.cykling.breakingnews;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dk.soldaro.android.sportplatform.news.io.RetrofitException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface BreakingSportApi {
    /**
     * Registers the device described by the request body; the response is returned unparsed so a
     * caller can inspect its status and headers.
     */
    @POST("/subscribers")
    @Headers("Content-Type: application/json")
    Response subscribe(@Body PushRequest pushRequest) throws RetrofitException;

    /**
     * The integer id is placed into the URL path, so the call becomes a DELETE on /subscribers/
     * followed by that number.
     */
    @DELETE("/subscribers/{id}")
    @Headers("Content-Type: application/json")
    Response unsubscribe(@Path("id") int id) throws RetrofitException;

    /**
     * Retrofit's converter serializes this object into the request body, with each field name
     * becoming a JSON key.
     */
    static class PushRequest {
        public static final String OS_NAME = "ANDROID";
        public static final String BUNDLE_ID = "dk.tallazo.sportcenter.tv2";
        public static final String DEFAULT_VERSION = "0.0";
        /**
         * Read once, when the class is initialised, from the release string of the running Android
         * system.
         */
        public static final String OS_VERSION = Build.VERSION.RELEASE;
        public static final String CHANNEL_NAME = "breakingsport";

        /**
         * Has no default, so it is sent as null unless setDeviceToken is called first.
         */
        private String deviceToken;
        private String osName = OS_NAME;
        private String bundleId = BUNDLE_ID;
        private String bundleVersion;
        private String channelName = CHANNEL_NAME;
        private String osVersion = OS_VERSION;

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getBundleId() {
            return bundleId;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public String getBundleVersion() {
            return bundleVersion;
        }

        public void setBundleVersion(String bundleVersion) {
            this.bundleVersion = bundleVersion;
        }

        /**
         * Overload that resolves the version from the installed package instead of taking a
         * string.
         */
        public void setBundleVersion(Context context) {
            this.bundleVersion = getBundleVersionFromContext(context);
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getOsName() {
            return osName;
        }

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        /**
         * Asks the PackageManager about the app's own package with no extra flags and returns its
         * versionName; if the package cannot be found, the result stays at DEFAULT_VERSION, "0.0".
         */
        public static String getBundleVersionFromContext(Context context) {
            String bundleVersion = DEFAULT_VERSION;

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                bundleVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return bundleVersion;
        }

        @Override
        public String toString() {
            return "PushRequest{" +
                    "deviceToken='" + deviceToken + '\'' +
                    ", bundleId='" + bundleId + '\'' +
                    ", bundleVersion='" + bundleVersion + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", osName='" + osName + '\'' +
                    ", osVersion='" + osVersion + '\'' +
                    '}';
        }
    }


}
