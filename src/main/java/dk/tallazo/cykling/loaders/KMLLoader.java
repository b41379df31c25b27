/*
 * Fetches the route data for one stage of a competition and warms the image cache before returning
 * it. loadInBackground parses the stage with KMLParser. It then synchronously loads each
 * placemark's image and selector image, so both are already in the shared image loader's cache
 * when the result reaches the UI.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.model.kml.Kml;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.util.KMLParser;

public class KMLLoader extends AsyncTaskLoader<Kml> {

    private final int mCompId;
    private int mPhaseNum;

    public KMLLoader(final Context context, final int compId, final int phaseNum) {
        super(context);
        mCompId = compId;
        mPhaseNum = phaseNum;
    }

    @Override
    public Kml loadInBackground() {
        KMLParser kmlParser = new KMLParser();
        Kml result = kmlParser.getStageData(mCompId, mPhaseNum);

        // A null result or a null placemark list is returned as is, without any caching.
        if (result != null && result.getPlaceMarks() != null) {
            for (Placemark mark : result.getPlaceMarks()) {
                cacheImg(mark.getImage());
                cacheImg(mark.getSelectorUrl());
            }
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    private void cacheImg(String url) {
        // Null, empty or non-network strings are skipped, so placemarks without images add no
        // work.
        if (URLUtil.isNetworkUrl(url)) {
            ImageLoader.getInstance().loadImageSync(url);
        }
    }
}
