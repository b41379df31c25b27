// Stand-in for the broadcaster's app lifecycle ping: answers whether the device has a network and
// only logs the request, as neither its server nor its protocol is known.
package dk.tv2.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class LifeCycleRequest {

    private static final String TAG = "LifeCycle";

    private final Context mContext;

    public LifeCycleRequest(Context context) {
        mContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void execute() {
        Log.d(TAG, "Lifecycle request for " + mContext.getPackageName());
    }
}
