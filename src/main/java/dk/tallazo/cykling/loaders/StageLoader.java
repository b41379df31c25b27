/*
 * Loads one stage of a race on a background thread. It fetches the full stage list from the REST
 * API and picks the entry whose phase id equals the requested stage id, then saves that stage to
 * the local database. If the list has no match, it reads the stored copy instead. A stage that is
 * found is then given its race from the database and route data parsed by KMLParser. Failures are
 * logged, and the result is then null or only partly filled.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.RawStage;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.model.kml.Kml;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;
import dk.tallazo.cykling.util.KMLParser;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class StageLoader extends AsyncTaskLoader<Stage> {

    private static final String LOG_TAG = StageLoader.class.getSimpleName();
    private final Api raceApi;
    private DBHandler db;
    private int stageId;
    private int raceId;
    /**
     * Tried in order by the date deserializer below. For example, "2015-07-04" fails the first
     * pattern at the missing time and parses with the second, giving midnight in the default time
     * zone.
     */
    private static final String[] DATE_FORMATS = new String[]{"yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd"};

    public StageLoader(Context context, int raceId, int stageId) {
        super(context);
        db = new DBHandler(context);
        this.stageId = stageId;
        this.raceId = raceId;
        // The deserializer registered for Date takes over Date fields, so both patterns are
        // accepted rather than only the one given to setDateFormat.
        final Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMATS[0])
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                for (String format : DATE_FORMATS) {
                    try {
                        // A new SimpleDateFormat per attempt avoids sharing that non-thread-safe
                        // class across calls. Locale.US keeps parsing independent of the device
                        // locale.
                        return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                    } catch (final ParseException e) {
                        // try the next format
                    }
                }
                // Reached only after every pattern has thrown ParseException.
                throw new JsonParseException("Unparserable date: \"" + json.getAsString()
                        + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
            }
        })
                .create();
        // Uses the Gson instance above, so stage responses go through the two-format date
        // handling.
        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(retrofit.RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.cycling.example/")
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new RestErrorHandler(context))
                .build();
        raceApi = mpxAdapter.create(Api.class);
    }

    @Override
    public Stage loadInBackground() {
        Stage stage = null;
        try {
            // If open itself throws, the outer catch logs it and close is not called. Otherwise
            // the inner finally closes the database on both success and failure.
            db.open();
            try {
                ArrayList<RawStage> rawStagesList = raceApi.getStages().response.sportData;
                for (RawStage rawStage : rawStagesList) {
                    // The first stage with a matching phase id wins, and the rest of the list is
                    // not scanned.
                    if (rawStage.n_phaseid == stageId) {
                        stage = rawStage.getStage();
                        break;
                    }
                }
                if (stage == null) {
                    // Used only when the request succeeded but held no match. A failed request
                    // goes straight to the catch and skips this fallback.
                    stage = db.getStageByStageID(stageId);
                } else {
                    // Refreshes the stored row, so a later load that falls back to the database
                    // sees this data.
                    db.updateStage(stageId, stage);
                }
                if (stage != null) {
                    Race race = db.getRaceByRaceID(raceId);
                    stage.setRace(race);
                    KMLParser kmlParser = new KMLParser();
                    // The route is keyed by race id and the stage's phase number, not by stageId.
                    Kml kmlObject = kmlParser.getStageData(raceId, stage.getPhaseNumber());
                    stage.setKmlObject(kmlObject);
                }
            } catch (RetrofitException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } catch (CursorIndexOutOfBoundsException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // Null when nothing matched and nothing was stored, or when the request or the stage
        // lookup failed.
        return stage;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so every start of the loader runs a fresh request.
        forceLoad();
    }
}
