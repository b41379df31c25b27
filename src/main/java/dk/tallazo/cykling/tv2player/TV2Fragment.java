package dk.tallazo.cykling.tv2player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.sync.SyncAppConstants;
import dk.tallazo.cykling.tv2player.tv2entity.video.TV2VideoResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the TV2 broadcast named by the synced setting tv2.play.broadcast.id. Its playback
 * locations come from the url_tv2_video_service service, and the first location is played. With
 * no broadcast id, or when the service gives nothing, the player stays hidden.
 */
public class TV2Fragment extends Fragment implements LoaderManager.LoaderCallbacks<TV2VideoResponse> {

    private static final String LOG_TAG = TV2Fragment.class.getSimpleName();

    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVideoView = new VideoView(getActivity());
        // A fixed height: with no known video size a VideoView takes all the height it is offered.
        mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.tv2_player_height)));
        mVideoView.setVisibility(View.GONE);
        return mVideoView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getBroadcastId() > 0) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * SharedPreferenceSaver stores JSON numbers as floats; 0 means no broadcast.
     */
    private int getBroadcastId() {
        return (int) Tv2CyclingApplication.getInstance().getSharedPreferences()
                .getFloat(SyncAppConstants.TV2_PLAY_BROADCAST_ID, 0);
    }

    @Override
    public Loader<TV2VideoResponse> onCreateLoader(int id, Bundle args) {
        return new PlaybackLoader(getActivity(), String.format(getString(R.string.url_tv2_video_service), getBroadcastId()));
    }

    @Override
    public void onLoadFinished(Loader<TV2VideoResponse> loader, TV2VideoResponse data) {
        if (data != null && data.getLocations() != null && !data.getLocations().isEmpty() && mVideoView != null) {
            mVideoView.setVideoURI(Uri.parse(data.getLocations().get(0).getUri()));
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.start();
        }
    }

    @Override
    public void onLoaderReset(Loader<TV2VideoResponse> loader) {
    }

    /**
     * Reads the playback locations of one broadcast. Gives null on any non-200 reply, I/O error or
     * parse error.
     */
    private static class PlaybackLoader extends AsyncTaskLoader<TV2VideoResponse> {

        private final String mUrl;

        PlaybackLoader(Context context, String url) {
            super(context);
            mUrl = url;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public TV2VideoResponse loadInBackground() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    return new Gson().fromJson(reader, TV2VideoResponse.class);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | JsonParseException e) {
                Log.e(LOG_TAG, "Could not read the playback locations from " + mUrl, e);
                return null;
            }
        }
    }
}
