package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

/**
 * A rider of a stage's starting list: a Gson row of getSeasonCyclingRiders.
 */
public class PreLiveRider {

    @SerializedName("n_PersonID")
    private int personId;
    @SerializedName("c_Person")
    private String personName;
    @SerializedName("n_TeamID")
    private int teamId;
    @SerializedName("c_Team")
    private String teamName;
    @SerializedName("c_ShirtNr")
    private String shirtNumber;

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * Text, so that it is shown as is and never taken for a string resource id.
     */
    public String getShirtNumber() {
        return shirtNumber;
    }
}
