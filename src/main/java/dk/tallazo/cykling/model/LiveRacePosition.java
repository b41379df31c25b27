package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;

public class LiveRacePosition {

    public static final String JERSEY_MOUNT = "Mount";
    public static final String JERSEY_GREEN = "Green";
    public static final String JERSEY_YELLOW = "Yellow";

    /**
     * Pattern for timeStamp strings. The single-letter fields accept unpadded values, and "k"
     * reads hours as 1 to 24 rather than 0 to 23.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("y-MM-d k:m:s.S");

    /**
     * Code that indicates that rider out of time
     */
    public static final String OUT_OF_TIME_LIMIT = "0TL";
    /**
     * Code that indicates that rider disqualified from the race
     */
    public static final String DISQUALIFIED = "DSQ";
    /**
     * Code that indicates that rider did not started the race
     */
    public static final String DID_NOT_START = "DNS";
    /**
     * Code that indicates that rider did not finish the race
     */
    public static final String DID_NOT_FINISHED = "DNF";

    @SerializedName("d_timestamp")
    public String timeStamp;
    /**
     * Group number
     */
    @SerializedName("n_groupsort")
    public int group;
    @SerializedName("n_groupsize")
    public int groupSize;
    /**
     * Position in the race
     */
    @SerializedName("n_virtual_standing")
    public int virtualStanding;
    @SerializedName("c_jersey")
    public String jearsy;
    @SerializedName("n_lead")
    public int nlead;
    @SerializedName("n_team")
    public int nteam;
    @SerializedName("n_sprint")
    public int nsprint;
    @SerializedName("n_mountain")
    public int nmountain;
    @SerializedName("n_youth")
    public int nyouth;

    /**
     * Time difference form the winner
     */
    @SerializedName("n_deficit")
    public int deficit;
    /**
     * Current distance in meters
     */
    @SerializedName("current km")
    public int currentMeters;
    /**
     * Entire race time
     */
    @SerializedName("currentracetime")
    public int currentRaceTimeMin;
    /**
     * Rider number
     */
    @SerializedName("c_shirtNr")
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
    @SerializedName("c_ResultSuffix")
	public String resultSuffix;
    @SerializedName("c_result")
    public String result;

    /**
     * True only when the group holds exactly one rider. A groupSize of 0, as left by a missing
     * key, does not count as single.
     */
    boolean isSingleGroup() {
        return groupSize == 1;
    }

    /**
     * Tell whether a rider is regular rider
     * @return true if a rider is regular rider (teams don't have shirt number)
     */
    public boolean isRacer() {
        // Only a null shirtNumber marks a non-rider entry, so an empty string still counts as a
        // rider.
        return shirtNumber != null;
    }

    /**
    * @return true if a rider did not finished the race
     */
    public boolean isDidNotFinished() {
        // Checks resultSuffix, not result, against the DNF code. A null suffix yields false.
        return DID_NOT_FINISHED.equals(resultSuffix);
    }

    /**
     * @return true if a rider is a leader
     */
    public boolean isLeader() {
        // Only the exact, case-sensitive "Yellow" jersey value marks the leader.
        return JERSEY_YELLOW.equals(jearsy);
    }
}
