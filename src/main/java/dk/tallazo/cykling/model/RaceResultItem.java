/*
 * Holds one finishing-order row deserialized by Gson: rank and shirt number as text, rider and
 * team names and IDs, nationality and result. All fields are public and have no behaviour
 * attached.
 */
package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

public class RaceResultItem {
    @SerializedName("c_rank")
    public String rank;
    @SerializedName("c_shirtnr")
	public String shirtNumber;
    @SerializedName("c_person")
    public String riderName;
    @SerializedName("c_PersonNatioShort")
    public String countryShort;
    @SerializedName("c_team")
    public String team;
    @SerializedName("c_teamid")
    public int teamId;
    @SerializedName("country_code")
    public int countryId;
    @SerializedName("c_PersonNatio")
    public String country;
    @SerializedName("n_PersonID")
    public int riderId;
    @SerializedName("c_result")
    public String result;
}
