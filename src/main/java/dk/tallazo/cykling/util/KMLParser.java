/*
 * Downloads a stage's KML file over HTTP and parses it into a Kml object with the Simple XML
 * Persister. getStageData builds the URL from the competition id and phase number, openKmlStream
 * hands back a stream only for a 200 response, and every failure ends in a null result rather than
 * an exception. The call blocks on the network, so run it off the UI thread.
 */
package dk.tallazo.cykling.util;

import android.util.Log;

import com.google.common.io.Closeables;

import dk.tallazo.cykling.model.kml.Kml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class KMLParser {
    private static final String LOG_TAG = KMLParser.class.getSimpleName();

    public Kml getStageData(int compID, int phaseNr) {

        Kml kmlData = null;

        // For compID 7 and phaseNr 3 the file name is id7_3_stage.kml.
        String kmlUrl = "http://assets.example/public/cycling/tv2/assets/id"+ compID+"_"+phaseNr+"_stage.kml";
        InputStream kmlInputStream = openKmlStream(kmlUrl);

        if (kmlInputStream != null) {

            Serializer serializer = new Persister();

            try {

                // Any parse failure, such as XML that does not match Kml, is logged and leaves
                // kmlData null.
                kmlData = serializer.read(Kml.class, kmlInputStream);

            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } finally {
                // closeQuietly swallows close errors, so a failed close cannot replace the parsed
                // result.
                Closeables.closeQuietly(kmlInputStream);
            }
        }

        return kmlData;
    }

    private static InputStream openKmlStream(String url) {
        InputStream kmlStream = null;

        try {

            URL queryUrl = new URL(url);

            HttpURLConnection httpCon = (HttpURLConnection) queryUrl.openConnection();
            httpCon.setDoInput(true);
            httpCon.setRequestMethod("GET");

            // Any other status leaves the stream null, so the caller skips parsing; the
            // connection is then released here, and otherwise when the caller closes the stream.
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                kmlStream = httpCon.getInputStream();

            } else {
                httpCon.disconnect();
            }

        } catch (IOException e) {
            // A malformed URL or connection error is logged here and yields a null stream.
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return kmlStream;
    }

}
