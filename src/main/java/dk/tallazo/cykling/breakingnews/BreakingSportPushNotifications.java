/*
 * Subscribes and unsubscribes the device for breaking-sport pushes against a REST service. The
 * base URL, bundle id and channel name come from string resources. subscribe posts a PushRequest
 * and takes the "Location" response header as the unsubscribe URL, which it stores in preferences
 * and returns. unsubscribe accepts only URLs under the service URL, takes the numeric id from the
 * last path segment, sends a DELETE and clears the stored URL. Both calls run synchronously on the
 * calling thread, and failures surface as the two checked exceptions declared here.
 */
package dk.tallazo.cykling.breakingnews;

import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;

import dk.soldaro.android.sportplatform.news.io.RestErrorHandler;
import dk.soldaro.android.sportplatform.news.io.RetrofitException;
import dk.tallazo.cykling.R;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

public class BreakingSportPushNotifications {
    /**
     * Matched case-sensitively with equals against each header name.
     */
    private static final String SUBSCRIBE_RESPONSE_URL_KEY = "Location";
    private static final String SUCCESS_CODE = "2";
    /**
     * Because isSuccess is shared, status 410 also counts as success for subscribe.
     */
    private static final String SUCCESS_CODE_UNSUBSCRIBE = "410";
    private final BreakingSportApi mApi;
    private final String mBundleVersion;
    private final BreakingSportPreferences mPreferences;
    private final String mBundleId;
    private final String mChannelName;
    private final String mServiceUrl;

    public static BreakingSportPushNotifications create(Context context) {
        return new BreakingSportPushNotifications(context);
    }

    /**
     * Every value is resolved once here; mServiceUrl serves both as the Retrofit endpoint and as
     * the required prefix of unsubscribe URLs.
     */
    private BreakingSportPushNotifications(Context context) {
        Preconditions.checkNotNull(context);
        mBundleVersion = BreakingSportApi.PushRequest.getBundleVersionFromContext(context);
        mBundleId = context.getString(R.string.subscribe_bundle_id);
        mChannelName = context.getString(R.string.subscribe_channel_name);
        mServiceUrl = context.getString(R.string.url_breaking_news_api);
        mApi = createApi(mServiceUrl);
        mPreferences = BreakingSportPreferences.create(context);
    }

    /**
     * A null or empty token is rejected before any network call is made.
     */
    public String subscribe(String deviceToken) throws SubscribeException {
        if (deviceToken == null) throw new SubscribeException("deviceToken is null");
        if (deviceToken.isEmpty()) throw new SubscribeException("deviceToken is empty");

        BreakingSportApi.PushRequest request = new BreakingSportApi.PushRequest();
        request.setDeviceToken(deviceToken);
        // Bundle id and channel come from resources instead of the PushRequest defaults, while OS
        // name and OS version keep those defaults.
        request.setBundleVersion(mBundleVersion);

        request.setChannelName(mChannelName);
        request.setBundleId(mBundleId);

        try {
            Response response = mApi.subscribe(request);
            if (!isSuccess(response)) {
                throw new SubscribeException("Subscribing failed.");
            }

            // The first header named exactly "Location" wins, and its value is persisted before it
            // is returned.
            for (Header h : response.getHeaders()) {
                if (SUBSCRIBE_RESPONSE_URL_KEY.equals(h.getName())) {
                    String unsubscribeUrl = h.getValue();
                    mPreferences.saveUnsubscribeUrlSynchronously(unsubscribeUrl);
                    return unsubscribeUrl;
                }
            }
            // A successful status without a Location header ends in this unchecked exception, not
            // in SubscribeException.
            throw new IllegalStateException("Seems that server response is incorrect.");
        } catch (RetrofitException e) {
            // Errors routed through RetrofitException are rethrown as SubscribeException built
            // from e.getError().
            throw new SubscribeException(e.getError());
        }
    }


    /**
     * Example: for a URL equal to mServiceUrl plus "/subscribers/42", the last segment "42" gives
     * id 42; a non-numeric or missing segment makes Integer.valueOf throw NumberFormatException,
     * which the final catch wraps.
     */
    public void unsubscribe(String unsubscribeUrl) throws UnsubscribeException {
        if (unsubscribeUrl == null) throw new UnsubscribeException("url is null");
        if (unsubscribeUrl.isEmpty()) throw new UnsubscribeException("url is empty");
        if (!unsubscribeUrl.startsWith(mServiceUrl))
            throw new UnsubscribeException("url should start with: " + mServiceUrl);

        try {
            Response response = mApi.unsubscribe(Integer.valueOf(Uri.parse(unsubscribeUrl).getLastPathSegment()));
            // This exception is thrown inside the try, so the catch-all below catches it and the
            // caller receives it wrapped as the cause of a second UnsubscribeException.
            if (!isSuccess(response)) {
                throw new UnsubscribeException("Unsubscribing failed");
            }
            // The stored URL is cleared only after the server accepted the DELETE.
            mPreferences.saveUnsubscribeUrlSynchronously("");
        } catch (RetrofitException e) {
            throw new UnsubscribeException(e.getError());
        } catch (Exception e) {
            throw new UnsubscribeException(e);
        }
    }

    /**
     * The status is compared as text: 204 gives "204", which starts with "2" and succeeds; 410
     * matches exactly; 404 and 500 fail.
     */
    private static boolean isSuccess(Response response) {
        final String statusCode = String.valueOf(response.getStatus());
        return statusCode.startsWith(SUCCESS_CODE) || statusCode.equals(SUCCESS_CODE_UNSUBSCRIBE);
    }

    /**
     * Requests go to endPoint; the installed error handler processes failed calls, and BASIC
     * logging records request lines and response statuses.
     */
    private static BreakingSportApi createApi(String endPoint) {
        return new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .setErrorHandler(new RestErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build().create(BreakingSportApi.class);
    }

    public static class SubscribeException extends Exception {
        public SubscribeException() {
        }

        public SubscribeException(String detailMessage) {
            super(detailMessage);
        }

        public SubscribeException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public SubscribeException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class UnsubscribeException extends Exception {
        public UnsubscribeException() {
        }

        public UnsubscribeException(String detailMessage) {
            super(detailMessage);
        }

        public UnsubscribeException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public UnsubscribeException(Throwable throwable) {
            super(throwable);
        }
    }
}
