/*
 * Converts one SportData record to and from a JSON object whose keys use c_ and n_ prefixes, as a
 * Gson TypeAdapter. write always emits the same 13 keys from the getters. read accepts those keys
 * plus alias keys for phase id and rank, and three more fields (country, shirt number, location)
 * that write never emits. Unknown keys are skipped, so the reader tolerates extra fields from the
 * feed. A write followed by a read therefore loses country, shirt number and location.
 */
package dk.tallazo.cykling.standings.models.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dk.tallazo.cykling.model.RaceStandingResult;

import java.io.IOException;

public class SportDataTypeAdapter extends TypeAdapter<RaceStandingResult.Response.SportData> {

    /**
     * value must not be null because every getter is called on it; JsonWriter writes a null string
     * as JSON null.
     */
    @Override public void write(JsonWriter out, RaceStandingResult.Response.SportData value) throws IOException {
        out.beginObject()
                .name("c_type").value(value.getType())
                .name("n_phaseid").value(value.getPhaseId())
                .name("c_rank").value(value.getRank())
                .name("c_team").value(value.getTeam())
                .name("n_teamid").value(value.getTeamId())
                .name("n_PersonID").value(value.getPersonId())
                .name("c_person").value(value.getPerson())
                .name("c_PersonNatioShort").value(value.getPersonNationShort())
                .name("c_PersonNatio").value(value.getPersonNatio())
                .name("n_TeamNatioGeoID").value(value.getTeamNationGeoId())
                .name("country_code").value(value.getCountryCode())
                .name("c_result").value(value.getResult())
                .name("c_ResultSuffix").value(value.getResultSuffix())
        .endObject();
    }

    /**
     * Starts from a fresh object, so any key absent from the JSON leaves that field at its
     * default.
     */
    @Override public RaceStandingResult.Response.SportData read(JsonReader in) throws IOException {
        RaceStandingResult.Response.SportData sportData = new RaceStandingResult.Response.SportData();
        in.beginObject();
        // Keys are matched case-sensitively in any order; a key that repeats overwrites the
        // earlier value, and a JSON null under a handled key makes nextString or nextInt throw
        // IllegalStateException.
        while (in.hasNext()) {
            String name = in.nextName();
            if("c_type".equals(name)) {
                sportData.setType(in.nextString());
            } else if("n_phaseid".equals(name)) {
                sportData.setPhaseId(in.nextInt());
            } else if("n_PhaseID".equals(name)) {
                // Both spellings set the same field, so if both appear, the one later in the
                // object wins.
                sportData.setPhaseId(in.nextInt());
            } else if("c_rank".equals(name)) {
                // nextInt also accepts a quoted number such as "3", but throws
                // NumberFormatException for text that is not an integer.
                sportData.setRank(in.nextInt());
            } else if("n_ranksort".equals(name)) {
                // The rank sort key feeds the same rank field, so between c_rank and n_ranksort
                // the later key wins.
                sportData.setRank(in.nextInt());
            } else if("c_team".equals(name)) {
                sportData.setTeam(in.nextString());
            } else if("n_teamid".equals(name)) {
                sportData.setTeamId(in.nextInt());
            } else if("n_PersonID".equals(name)) {
                sportData.setPersonId(in.nextInt());
            } else if("c_person".equals(name)) {
                sportData.setPerson(in.nextString());
            } else if("c_PersonNatioShort".equals(name)) {
                sportData.setPersonNationShort(in.nextString());
            } else if("c_PersonNatio".equals(name)) {
                sportData.setPersonNatio(in.nextString());
            } else if("n_TeamNatioGeoID".equals(name)) {
                sportData.setTeamNationGeoId(in.nextInt());
            } else if("country_code".equals(name)) {
                sportData.setCountryCode(in.nextInt());
            } else if("c_result".equals(name)) {
                sportData.setResult(in.nextString());
            } else if("c_ResultSuffix".equals(name)) {
                sportData.setResultSuffix(in.nextString());
            } else if("c_Country".equals(name)) {
                sportData.setCountry(in.nextString());
            } else if("c_shirtnr".equals(name)) {
                sportData.setShirtNumber(in.nextString());
            } else if("c_Location".equals(name)) {
                sportData.setLocation(in.nextString());
            } else {
                // Skips the whole value, including nested objects or arrays, so the loop stays
                // aligned on the next name.
                in.skipValue();
            }
        }
        // Consumes the closing brace so an enclosing reader can go on with the next element.
        in.endObject();
        return sportData;
    }
}
