/*
 * Models one race phase read from JSON: identity, location, winner and distance fields, plus two
 * sets of times, the DST window dates (startTime, endTime) and the local phase start and end
 * times. Static helpers parse and format date strings through one shared SimpleDateFormat, guarded
 * by the class lock. Display helpers turn the local times into short day-month labels and join the
 * start and finish places into one line. getStartTimeWithTimeZoneOffset and
 * getEndTimeWithTimeZoneOffset shift the local times by the gap between the device's current UTC
 * offset and the race's offset, and cache each result on its first call.
 */
package dk.tallazo.cykling.model;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Race {
	/**
	 * Used for both parsing and formatting, and reached only through the synchronized static
	 * methods, because SimpleDateFormat keeps mutable state between calls.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	public static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd. MMM");
	/**
	 * One hour in milliseconds (60 * 60 * 1000). It turns the device offset into whole hours and
	 * turns the hour difference back into a shift.
	 */
	private static final int millisInHour = 3600000;
	
	public static final String LIVE = "Started";
	public static final String FINISHED = "Finished";
	public static final String NOT_STARTED = "Not started";

	@SerializedName("n_PhaseNr")
	private int phaseNumber;
	@SerializedName("c_PhaseEvent")
	private String phaseEvent;
	@SerializedName("n_phaseEventID")
	private int phaseEventID;

	@SerializedName("n_CompetitionID")
	private int competitionID;
    @SerializedName("c_Competition")
    private String competitionName;

	@SerializedName("n_NrOfPhases")
	private int phasesCount;
    @SerializedName("n_phaseid")
    private int phaseID;
    @SerializedName("c_Location")
    private String location;
    @SerializedName("c_Class")
    private String classType;
    @SerializedName("c_Gender")
    private String gender;
    @SerializedName("c_Country")
    private String country;
    @SerializedName("c_CountryShort")
    private String countryShort;
    @SerializedName("contry_code")
    private int countryCode;
    @SerializedName("c_StartLocation")
    private String startLocation;
    /**
     * calculateDateWithTimeZoneOffsets divides this by 60 and compares the result with hour
     * counts, so the value is treated as minutes.
     */
    @SerializedName("differencetoutc")
    private int UTCDifference;
    /**
     * Together with endTime, this bounds the window in which calculateDateWithTimeZoneOffsets adds
     * one hour to the race offset. If both are null, no shift is applied at all.
     */
    @SerializedName("dststartdate")
    private Date startTime;
    @SerializedName("dstenddate")
    private Date endTime;
    @SerializedName("d_broadcast")
    private String broadcast;
    @SerializedName("c_NotificationType")
    private String notificationType;
    @SerializedName("c_winner")
    private String winner;
    @SerializedName("c_winnerteam")
    private String winnerTeam;
    private String raceBetweenDates;
    /**
     * Distance in meters, kept as text under the c_Result key; getDistance converts it to
     * kilometres.
     */
    @SerializedName("c_Result")
    private String meters;
    private String distance;
    private List<Stage> stages;
    @SerializedName("d_PhaseStartDateTimeLocal")
    private Date startTimeLocal;
    @SerializedName("d_PhaseEndDateTimeLocal")
    private Date endTimeLocal;

    private long id;

    /**
     * Caches for the two offset getters. Each is set on the first call and is not cleared by the
     * setters, so once a value is cached, later changes to the local times or offsets are not
     * reflected.
     */
    private Date calculatedStartTime;
    private Date calculatedEndTime;

	/**
	 * Returns null for null input or when the text does not match the pattern. Parse errors are
	 * swallowed, and only the leading part of the string has to match. Synchronized, as loaders
	 * on several threads share the one format.
	 */
	public static synchronized Date parseDate(String date) {
		Date newDate = null;
		if (date != null) {
			try {
				newDate = format.parse(date);
			} catch (ParseException e) {
			}
		}
		return newDate;
	}

	/**
	 * Synchronized on the same class lock as parseDate, so formatting and parsing never use the
	 * shared format at the same time. A null date gives null.
	 */
	public static synchronized String formatDate(Date date) {
		return date == null ? null : format.format(date);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public int getCompetitionID() {
		return competitionID;
	}

	public void setCompetitionID(int competitionID) {
		this.competitionID = competitionID;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public void setCompetitionName(String competitionName) {
		this.competitionName = competitionName;
	}

	public int getPhasesCount() {
		return phasesCount;
	}

	public void setPhasesCount(int phasesCount) {
		this.phasesCount = phasesCount;
	}

	public int getPhaseNumber() {
		return phaseNumber;
	}

	public void setPhaseNumber(int phaseNumber) {
		this.phaseNumber = phaseNumber;
	}

	public String getPhaseEvent() {
		return phaseEvent;
	}

	public void setPhaseEvent(String phaseEvent) {
		this.phaseEvent = phaseEvent;
	}

	public int getPhaseEventID() {
		return phaseEventID;
	}

	public void setPhaseEventID(int phaseEventID) {
		this.phaseEventID = phaseEventID;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryShort() {
		return countryShort;
	}

	public void setCountryShort(String countryShort) {
		this.countryShort = countryShort;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public String getStartLocation() {
		return startLocation;
	}

	/*
	 * Returns location in "start location - location" format, or only the location when both are equal
	 */
	public String getFullLocation() {
		String loc = "";
		if (this.getStartLocation() != null && this.getLocation() != null && this.getStartLocation().equals(this
				.getLocation())) {
			loc = this.getLocation();
		} else {
			// Here the two places are missing or differ. Start "Nice" with location "Paris" gives
			// "Nice - Paris", a missing start with "Paris" gives " - Paris", and both missing give
			// an empty string.
			if (this.getStartLocation() != null) {
				loc += this.getStartLocation();
			}
			if (this.getLocation() != null) {
				loc += " - " + this.getLocation();
			}
		}
		return loc;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public int getUTCDifference() {
		return UTCDifference;
	}

	public void setUTCDifference(int uTCDifference) {
		UTCDifference = uTCDifference;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getWinner() {
		return winner;
	}

	public void setWinner(String winner) {
		this.winner = winner;
	}

	public String getWinnerTeam() {
		return winnerTeam;
	}

	public void setWinnerTeam(String winnerTeam) {
		this.winnerTeam = winnerTeam;
	}

	public String getMeters() {
		return meters;
	}

	public void setMeters(String meters) {
		this.meters = meters;
	}

	public String getDistance(boolean includeUnit) {
		String result = "";
		// A non-numeric meters value makes parseInt throw, and the catch leaves result as the
		// empty string it started with.
		try {
			if (getMeters() != null) {
				// Integer division truncates: "12345" gives 12, and any value under 1000 gives 0.
				int km = Integer.parseInt(getMeters()) / 1000;
				result = includeUnit ? km + " km" : String.valueOf(km);
			} else {
				result = "";
			}
		} catch (Exception e) {
		}

		return result;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getPhaseID() {
		return phaseID;
	}

	public void setPhaseID(int phaseID) {
		this.phaseID = phaseID;
	}

	public List<Stage> getStages() {
		return stages;
	}

	public void setStages(List<Stage> stages) {
		this.stages = stages;
	}

	public Date getStartTimeLocal() {
		return startTimeLocal;
	}

	public void setStartTimeLocal(Date startTimeLocal) {
		this.startTimeLocal = startTimeLocal;
	}

	public Date getEndTimeLocal() {
		return endTimeLocal;
	}

	public void setEndTimeLocal(Date endTimeLocal) {
		this.endTimeLocal = endTimeLocal;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getStartDateDisplay()	{
		// Android's DateFormat returns a CharSequence, and concatenating it with an empty string
		// makes a String. Day 5 of July gives "05, Jul" in an English locale.
		return "" + DateFormat.format("dd, MMM", startTimeLocal);
	}

	public String getStopDateDisplay()	{
		return "" + DateFormat.format("dd, MMM", endTimeLocal);
	}

	public String getRaceBetweenDates() {
		// Both local dates are formatted on every call, for example "01, Jul - 23, Jul"; the
		// raceBetweenDates field is not read.
		return getStartDateDisplay() + " - " + getStopDateDisplay();
	}

    /**
     * Calculates the startTimeLocal value with a timezone offset from the UTC value source.
     */
    public Date getStartTimeWithTimeZoneOffset() {
        if (calculatedStartTime != null) {
            return calculatedStartTime;
        }

        // A null result (startTimeLocal null with no DST dates set) is not cached, so it is
        // computed again on the next call.
        calculatedStartTime = calculateDateWithTimeZoneOffsets(startTimeLocal);
        return calculatedStartTime;
    }

    /**
     * Calculates the endTimeLocal value with a timezone offset from the UTC value source.
     */
    public Date getEndTimeWithTimeZoneOffset() {
        if (calculatedEndTime != null) {
            return calculatedEndTime;
        }

        // Same caching as the start time, kept in its own field so start and end are shifted
        // independently.
        calculatedEndTime = calculateDateWithTimeZoneOffsets(endTimeLocal);
        return calculatedEndTime;
    }

    private Date calculateDateWithTimeZoneOffsets(Date dateToCalculate) {

        // When both DST dates are null, the date is returned unchanged. If only one is set, the
        // base race offset still applies but the extra hour never can.
        if (startTime != null || endTime != null) {
            // Integer division drops part-hours: 330 gives 5. The DST check uses strict after and
            // before, so a date equal to either bound gets no extra hour.
            int raceDiff = UTCDifference / 60;
            // one extra hour while the date lies within the race's DST period
            if (startTime != null && endTime != null
                    && dateToCalculate.after(startTime) && dateToCalculate.before(endTime))
                raceDiff++;
            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            // The device offset is taken at the current moment, not at the race date, and is
            // truncated to whole hours: a +5:30 zone gives 5.
            int timeZoneOffset = (tz.getOffset(now.getTime())) / millisInHour;
            // Example: UTCDifference 120 with the date inside the DST window gives raceDiff 3; a
            // device at UTC+1 then gives timeZoneDiff -2, so 14:00 becomes 12:00.
            int timeZoneDiff = (timeZoneOffset - raceDiff);
            Date userTime = new Date();
            // A new Date is built, so the local time passed in is left unmodified.
            userTime.setTime(dateToCalculate.getTime() + timeZoneDiff * millisInHour);
            return userTime;
        }

        return dateToCalculate;
    }
}
