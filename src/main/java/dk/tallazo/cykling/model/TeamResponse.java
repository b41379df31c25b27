/*
 * Holds a parsed team list reply. Gson fills the private Response wrapper from a JSON object whose
 * sportData array becomes TeamData entries, and getData returns that list itself. Each TeamData
 * maps the service's prefixed keys to fields through SerializedName. It exposes id, name and
 * nationality, plus a jersey image link.
 */
package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamResponse {
    private Response response;
    private boolean valid;
    private int statusCode;

    public List<TeamData> getData() {
        return response.sportData;
    }

    public class TeamData {
        /**
         * Base of the jersey image address; getPhotoURL appends the team id and ".png".
         */
        private static final String jerseyPhoto = "http://static.example/public/cyclingConcept/drawable-xhdpi/jersey_team_id";
        @SerializedName("c_TeamNatio")
        private String cTeamNatio;
        @SerializedName("c_TeamNatioShort")
        private String cTeamNatioShort;
        @SerializedName("c_Team")
        private String cTeam;
        @SerializedName("n_TeamNatioGeoID")
        private int nTeamNatioGeoID;
        @SerializedName("n_TeamContinentGeoID")
        private int nTeamContinentGeoID;
        @SerializedName("c_TeamAbb")
        private String cTeamAbb;
        @SerializedName("c_TeamOfficial")
        private String cTeamOfficial;
        @SerializedName("n_TeamID")
        private int nTeamID;
        @SerializedName("c_TeamShort")
        private String cTeamShort;
        @SerializedName("n_TeamCode")
        private int nTeamCode;

        private String photoURL;

        /**
         * Concatenates base, id and extension, so team id 57 ends the link in
         * "jersey_team_id57.png"; an absent id stays 0 and ends it in "0.png".
         */
        public String getPhotoURL() {
            return jerseyPhoto + nTeamID + ".png";
        }

        public int getnTeamID() {
            return nTeamID;
        }

        public String getcTeam() {
            return cTeam;
        }

        public String getcTeamNatio() {
            return cTeamNatio;
        }
    }
    /**
     * Matches the object under the reply's response field, which holds the sportData array.
     */
    private class Response {
        private List<TeamData> sportData = new ArrayList<TeamData>();
    }
}
