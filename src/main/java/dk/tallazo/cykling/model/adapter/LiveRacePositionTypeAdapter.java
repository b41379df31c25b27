/*
 * Reads one rider's live race position from JSON by hand. It walks the object key by key and
 * copies each known key into the matching field of a new LiveRacePosition. Keys not listed are
 * skipped, so extra fields in the feed do not break parsing. A known key whose value has the wrong
 * JSON type makes the reader throw.
 */
package dk.tallazo.cykling.model.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dk.tallazo.cykling.model.LiveRacePosition;

import java.io.IOException;

public class LiveRacePositionTypeAdapter extends TypeAdapter<LiveRacePosition> {
    @Override
    public void write(JsonWriter out, LiveRacePosition value) throws IOException {
    }

    @Override
    public LiveRacePosition read(JsonReader in) throws IOException {
        // Fields whose keys are absent from the object keep whatever defaults LiveRacePosition
        // gives them.
        LiveRacePosition data = new LiveRacePosition();
        // The current token must be the start of an object; a null or an array here makes
        // beginObject throw.
        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            if ("c_shirtNr".equals(key)) {
                data.shirtNumber = in.nextString();
            } else if ("c_person".equals(key)) {
                data.riderName = in.nextString();
            } else if ("n_PersonID".equals(key)) {
                // nextInt also accepts a numeric string such as "42", but a fractional value or
                // one beyond int range throws NumberFormatException.
                data.riderId = in.nextInt();
            } else if ("c_jersey".equals(key)) {
                data.jearsy = in.nextString();
            } else if ("c_PersonNatio".equals(key)) {
                data.country = in.nextString();
            } else if ("c_PersonNatioShort".equals(key)) {
                data.countryShort = in.nextString();
            } else if ("country_code".equals(key)) {
                data.countryId = in.nextInt();
            } else if ("c_team".equals(key)) {
                data.team = in.nextString();
            } else if ("c_Team".equals(key)) {
                data.team = in.nextString();
            } else if ("n_teamid".equals(key)) {
                data.teamId = in.nextInt();
            } else if ("n_TeamID".equals(key)) {
                data.teamId = in.nextInt();
            } else if ("c_result".equals(key)) {
                data.result = in.nextString();
            } else if ("current km".equals(key)) {
                data.currentMeters = in.nextInt();
            } else if ("currentracetime".equals(key)) {
                data.currentRaceTimeMin = in.nextInt();
            } else if ("n_deficit".equals(key)) {
                data.deficit = in.nextInt();
            } else if ("n_groupsort".equals(key)) {
                data.group = in.nextInt();
            } else if ("n_groupsize".equals(key)) {
                data.groupSize = in.nextInt();
            } else if ("c_ResultSuffix".equals(key)) {
                data.resultSuffix = in.nextString();
            } else if ("d_timestamp".equals(key)) {
                data.timeStamp = in.nextString();
            } else if ("n_virtual_standing".equals(key)) {
                data.virtualStanding = in.nextInt();
            } else if ("n_lead".equals(key)) {
                data.nlead = in.nextInt();
            } else if ("n_sprint".equals(key)) {
                data.nsprint = in.nextInt();
            } else if ("n_mountain".equals(key)) {
                data.nmountain = in.nextInt();
            } else if ("n_team".equals(key)) {
                data.nteam = in.nextInt();
            } else if ("n_youth".equals(key)) {
                data.nyouth = in.nextInt();
            } else {
                in.skipValue();
            }
        }
        // Consumes the closing brace so an outer reader, such as one reading an array of
        // positions, can go on to the next element.
        in.endObject();
        return data;
    }
}
