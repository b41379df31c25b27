/*
 * Holds a parsed rider lookup reply. Gson fills the private Response wrapper from a JSON object
 * whose sportData array becomes RiderData entries, and getData hands that list out directly. Each
 * RiderData maps the service's prefixed JSON keys onto fields through SerializedName. It also
 * builds a photo link by putting the person id into a string resource template, and works out an
 * age by parsing the birth date string with the shared format.
 */
package dk.tallazo.cykling.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.ResourceConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RiderResponse {
    private static final String LOG_TAG = RiderResponse.class.getSimpleName();
    /**
     * Pattern for timestamps with date, time and fractional seconds; this one instance is shared
     * by every RiderData.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private Response response;
    private long statusCode;
    private boolean valid;

    /**
     * Returns the wrapper's own list, so changes a caller makes are seen by later calls; response
     * must have been set by deserialisation first.
     */
    public List<RiderData> getData() {
        return response.sportData;
    }

    public class RiderData {
        @SerializedName("n_PersonID")
        private long nPersonID;

        @SerializedName("c_PersonNatio")
        private String cPersonNatio;
        @SerializedName("c_Person")
        private String cPerson;
        @SerializedName("c_ShirtNr")
        private int cShirtNr;
        @SerializedName("n_PersonHeight")
        private long nPersonHeight;
        @SerializedName("n_personweight")
        private long nPersonWeight;

        @SerializedName("c_Teamofficial")
        private String cTeamofficial;
        @SerializedName("d_personDateOfBirth")
        private String dPersonDateOfBirth;

        @SerializedName("country_code")
        private long countryCode;
        @SerializedName("lastUpdated")
        private String lastUpdated;
        @SerializedName("c_team")
        public String cTeam;

        @SerializedName("n_teamid")
        private long nTeamid;


        /**
         * Fills the format placeholder of the url_rider_photo string resource with nPersonID.
         */
        public String getPhotoURL() {
            return String.format(ResourceConstants.getInstance().getString(R.string.url_rider_photo), nPersonID);
        }

        public long getnPersonID() {
            return nPersonID;
        }

        public String getcPerson() {
            return cPerson;
        }

        public String getcPersonNatio() {
            return cPersonNatio;
        }

        public String getdPersonDateOfBirth() {
            // A missing birth date becomes an empty string, so getAge's parse fails and falls back
            // to 0 instead of meeting null.
            return dPersonDateOfBirth == null ? "" : dPersonDateOfBirth;
        }

        public long getnPersonHeight() {
            return nPersonHeight;
        }

        public long getnPersonWeight() {
            return nPersonWeight;
        }

        public int getcShirtNr() {
            return cShirtNr;
        }

        public String getcTeam() {
            return cTeam;
        }

        /**
         * Subtracts birth year from current year, then takes one off if this year's birthday has
         * not come yet: born in August 30 years back and checked in June gives 30, and August's
         * month index being greater than June's lowers it to 29.
         */
        public int getAge() {
            try {
                Calendar now = Calendar.getInstance();
                Calendar dob = Calendar.getInstance();
                dob.setTime(format.parse(getdPersonDateOfBirth()));
                int year1 = now.get(Calendar.YEAR);
                int year2 = dob.get(Calendar.YEAR);
                int age = year1 - year2;
                int month1 = now.get(Calendar.MONTH);
                int month2 = dob.get(Calendar.MONTH);
                if (month2 > month1) {
                    age--;
                } else if (month1 == month2) {
                    int day1 = now.get(Calendar.DAY_OF_MONTH);
                    int day2 = dob.get(Calendar.DAY_OF_MONTH);
                    if (day2 > day1) {
                        age--;
                    }
                }
                return age;
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error", ex);
            }
            return 0;
        }
    }


    /**
     * Matches the object under the reply's response field, which holds the sportData array.
     */
    private class Response {
        private List<RiderData> sportData = new ArrayList<RiderData>();
    }
}
