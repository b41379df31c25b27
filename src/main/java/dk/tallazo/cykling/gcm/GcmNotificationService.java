package dk.tallazo.cykling.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.soldaro.android.sportplatform.news.NewsModule;
import dk.soldaro.android.sportplatform.news.io.RetrofitException;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQuery;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQueryBuilder;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.soldaro.android.sportplatform.news.model.entities.Answer;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.NewsArticleActivity;
import dk.tallazo.cykling.breakingnews.BreakingSportNotification;
import dk.tallazo.cykling.fragments.news.NewsFragment;

import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmNotificationService extends IntentService {
    public static final String TAG = GcmNotificationService.class.getSimpleName();
    /**
     * Static counter incremented per message, so notifications get distinct ids and do not replace
     * each other. It starts again from 0 in a new process.
     */
    private static int notificationId;
    /**
     * Shared static builder limited to one result. newsQueryByGuid sets the guid on it before each
     * build.
     */
    private static NewsQueryBuilder
            mNewsQueryBuilder = new NewsQueryBuilder().count(1);

    public GcmNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Do nothing
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Do nothing
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Any exception from dispatch is caught and logged, so the wake lock below is
                // always released.
                try {
                    dispatch(intent);
                } catch (Exception ex) {
                    Log.e(TAG, "Error", ex);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void dispatch(Intent intent) {
        Log.d(TAG, "notification.getArticleId: "+ intent);
        BreakingSportNotification notification = BreakingSportNotification.fromBundle(intent.getExtras());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getAlert());
        Answer news;
        Log.d(TAG, "notification.getArticleId: "+ notification.getDecms());
        // Without a decms value the notification is posted with no content intent, so tapping it
        // opens nothing.
        if (!notification.getDecms().isEmpty()) {
            try {
                // Synchronous network call, made on the IntentService worker thread.
                news = NewsModule.getTv2NewsApi().getNews(newsQueryByGuid(notification.getDecms()).asMap());
                Log.d(TAG, "news: " + news);
                List<Ad> ads = news.get() != null ? news.get().getAds() : null;
                // The notification becomes clickable only when the first result has fields.
                if (ads != null && !ads.isEmpty() && ads.get(0).getFields() != null) {
                    // MainActivity showing NewsFragment sits beneath the article, so Back from the
                    // article returns to the news list. A pending intent is matched on its last
                    // intent, whose action newIntentToStartGCM makes unique, so request code 0 and
                    // FLAG_UPDATE_CURRENT leave the pending intents of earlier articles as they are.
                    PendingIntent contentIntent = TaskStackBuilder.create(this)
                            .addNextIntent(MainActivity.newIntentForGCM(this, NewsFragment.class, new Bundle()))
                            .addNextIntent(NewsArticleActivity.newIntentToStartGCM(this, ads.get(0).getFields()
                                    .getId()))
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    builder.setAutoCancel(true);
                }else {
                    // show a non clickable notification
                    Log.d(TAG, "No Ads in news. Notification will be not clickable");
                }
            } catch (RetrofitException e) {
                // On a fetch failure the notification is still posted, just without a tap action.
                Log.e(TAG, "Error", e);
            }
        }
        notificationId++;
        Log.d(TAG, "Notifying notification");
        manager.notify(notificationId, builder.build());
    }

    /**
     * The guid is matched against the article GUID field of the news API.
     */
    private NewsQuery newsQueryByGuid(String tv2NewsArticleGuid) {
        return mNewsQueryBuilder
                .queryString(NewsApi.Ad.Fields.Article.GUID, tv2NewsArticleGuid)
                .build();
    }

}
