package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.ResourceConstants;

/**
 * A team of the season: a Gson row of getSeasonRacesTeams, stored in and read back from the teams
 * table by DBHandler. The keys are the table's column names.
 */
public class Team {

    /**
     * Row id in the teams table; not part of the JSON.
     */
    private transient long id;
    @SerializedName("n_TeamID")
    private int teamID;
    @SerializedName("c_TeamOfficial")
    private String officalName;
    @SerializedName("c_Team")
    private String name;
    @SerializedName("c_TeamNatio")
    private String country;
    @SerializedName("c_TeamNatioShort")
    private String countryShort;
    @SerializedName("n_TeamNatioGeoID")
    private int countryCode;
    @SerializedName("n_Rank")
    private int rank;

    public int getTeamID() {
        return teamID;
    }

    public String getOfficalName() {
        return officalName;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The url_team_jersey template filled with the team id.
     */
    public String getJerseyPhoto() {
        return String.format(ResourceConstants.getInstance().getString(R.string.url_team_jersey), teamID);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTeamID(int teamID) {
        this.teamID = teamID;
    }

    public void setOfficalName(String officalName) {
        this.officalName = officalName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
