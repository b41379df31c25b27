/*
 * Holds a parsed team roster reply. Gson fills the private Response wrapper, whose sportData array
 * becomes TeamRider entries, and getData returns that list itself. Each TeamRider maps prefixed
 * JSON keys to name, nationality, height, weight, rank and id fields. It builds a photo link from
 * a string resource template and computes an age by parsing the birth date with the shared format
 * and passing the Date to RiderUtills.
 */
package dk.tallazo.cykling.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.util.ResourceConstants;
import dk.tallazo.cykling.util.RiderUtills;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamRidersResponse {
    private Response response;
    private boolean valid;
    private int statusCode;

    /**
     * Parses timestamps made of date, time and fractional seconds; being static, one parser serves
     * every TeamRider.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    /**
     * Returns the wrapper's own list, not a copy, and needs response to have been filled by
     * deserialisation.
     */
    public List<TeamRider> getData() {
        return response.sportData;
    }

    /**
     * One roster entry; its fields are set only by deserialisation, since the class offers getters
     * and no setters.
     */
    public class TeamRider {
        @SerializedName("c_PersonNatio")
        private String cPersonNatio;
        @SerializedName("n_PersonID")
        private int nPersonID;
        @SerializedName("c_Person")
        private String cPerson;
        @SerializedName("d_PersonDateOfBirth")
        private String dPersonDateOfBirth;

        @SerializedName("n_PersonNatioGeoID")
        private int nPersonNatioGeoID;
        @SerializedName("c_PersonLastName")
        private String cPersonLastName;
        @SerializedName("n_PersonHeight")
        private int nPersonHeight;

        @SerializedName("n_PersonWeight")
        private int nPersonWeight;
        @SerializedName("n_Rank")
        private int nRank;
        @SerializedName("c_PersonFirstName")
        private String cPersonFirstName;
        @SerializedName("c_PersonNatioShort")
        private String cPersonNatioShort;
        @SerializedName("c_PersonOfficial")
        private String cPersonOfficial;

        public String getcPerson() {
            return cPerson;
        }

        public int getnRank() {
            return nRank;
        }

        /**
         * Puts nPersonID into the placeholder of the url_rider_photo string resource, the same
         * template RiderResponse uses.
         */
        public String getPhotoURL() {
            return String.format(ResourceConstants.getInstance().getString(R.string.url_rider_photo), nPersonID);
        }

        public int getnPersonID() {
            return nPersonID;
        }

        public String getcPersonOfficial() {
            return cPersonOfficial;
        }

        public String getcPersonFirstName() {
            return cPersonFirstName;
        }

        public String getcPersonLastName() {
            return cPersonLastName;
        }

        /**
         * Unlike RiderResponse, passes null through as is when the birth date is absent.
         */
        public String getdPersonDateOfBirth() {
            return dPersonDateOfBirth;
        }

        public int getnPersonHeight() {
            return nPersonHeight;
        }

        public int getnPersonWeight() {
            return nPersonWeight;
        }

        public String getcPersonNatio() {
            return cPersonNatio;
        }

        public String getcPersonNatioShort() {
            return cPersonNatioShort;
        }

        public int getnPersonNatioGeoID() {
            return nPersonNatioGeoID;
        }


        /**
         * Starts at 0 and keeps it when the birth date is null, does not fit the pattern, or
         * RiderUtills throws; the exception is logged at error level under the main activity's
         * tag.
         */
        public int getAge() {
            int age = 0;
            try {
                age = RiderUtills.getAge(format.parse(dPersonDateOfBirth));
            } catch (Exception ex) {
                Log.e(MainActivity.TAG, "", ex);
            }
            return age;
        }
    }
    private class Response {
        private List<TeamRider> sportData = new ArrayList<TeamRider>();
    }
}
