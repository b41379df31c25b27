/*
 * Holds one rider entry as mapped from JSON by Gson: sport, competition, phase and person IDs,
 * name, nationality, team, rank, result, and absolute and relative points. Every field is private
 * and can only be read through its getter, so nothing in the class changes an instance after
 * deserialization. The @Expose marks let a Gson instance set to exclude fields without that
 * annotation still include these. getPhotoURL builds an image address from the person ID and a
 * format string kept in the app's resources.
 */
package dk.tallazo.cykling.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.ResourceConstants;

public class POIRider {

    @SerializedName("n_SportID")
    @Expose
    private int nSportID;
    @SerializedName("n_CompetitionID")
    @Expose
    private int nCompetitionID;
    @SerializedName("n_MainPhaseID")
    @Expose
    private int nMainPhaseID;
    @SerializedName("n_PhaseID")
    @Expose
    private int nPhaseID;
    @SerializedName("n_PersonID")
    @Expose
    private int nPersonID;
    @SerializedName("c_Person")
    @Expose
    private String cPerson;
    @SerializedName("c_PersonNatio")
    @Expose
    private String cPersonNatio;
    @SerializedName("n_teamId")
    @Expose
    private int nTeamId;
    @SerializedName("c_Team")
    @Expose
    private String cTeam;
    @SerializedName("n_Rank")
    @Expose
    private int nRank;
    @SerializedName("c_Result")
    @Expose
    private String cResult;
    @SerializedName("n_PointsAbs")
    @Expose
    private int nPointsAbs;
    @SerializedName("n_PointsRel")
    @Expose
    private int nPointsRel;

    public int getNSportID() {
        return nSportID;
    }

    public int getNCompetitionID() {
        return nCompetitionID;
    }

    public int getNMainPhaseID() {
        return nMainPhaseID;
    }

    public int getNPhaseID() {
        return nPhaseID;
    }

    public int getNPersonID() {
        return nPersonID;
    }

    public String getCPerson() {
        return cPerson;
    }

    public String getCPersonNatio() {
        return cPersonNatio;
    }

    public int getNTeamId() {
        return nTeamId;
    }

    public String getCTeam() {
        return cTeam;
    }

    public int getNRank() {
        return nRank;
    }

    public String getCResult() {
        return cResult;
    }

    public int getNPointsAbs() {
        return nPointsAbs;
    }

    public int getNPointsRel() {
        return nPointsRel;
    }

    /**
     * The resource pattern is filled with nPersonID, so a pattern holding one %d gets, for
     * example, 42 in its place.
     */
    public String getPhotoURL() {
        return String.format(ResourceConstants.getInstance().getString(R.string.url_rider_photo), this.nPersonID);
    }
}
