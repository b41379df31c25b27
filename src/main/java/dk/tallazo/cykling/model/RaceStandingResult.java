/*
 * Wraps a standings reply as deserialized by Gson: a status code, a validity flag and a Response
 * whose sportData list holds one SportData per ranked entry. Each SportData carries rank, rider,
 * team, nationality, result and location values, with setters so entries can also be built or
 * edited in code. Entries compare equal by person ID and name only, so set and list lookups treat
 * one rider as a single entry whatever its phase, rank or result. getPhotoUrl fills the rider
 * photo address pattern from app resources with the person ID.
 */
package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.ResourceConstants;

import java.util.ArrayList;
import java.util.List;

public class RaceStandingResult {

	/**
	 * Null until deserialization fills it; getResponse returns it as it is.
	 */
	private Response response;
	private int statusCode;
	private boolean valid;

	public static class Response {
		/**
		 * Starts as an empty list, so a Response made through its constructor without the key
		 * gives an empty list rather than null.
		 */
		private List<SportData> sportData = new ArrayList<SportData>();

		public List<SportData> getSportData() {
			return sportData;
		}

		public static class SportData {

			@SerializedName("c_type")
			private String type;
			@SerializedName("n_phaseid")
			private int phaseId;
			/**
			 * Read into an int, so the c_rank value must be a number or a numeric string, or Gson
			 * fails.
			 */
			@SerializedName("c_rank")
			private int rank;
			@SerializedName("n_teamid")
			private int teamId;
			@SerializedName("n_PersonID")
			private int personId;
			@SerializedName("c_team")
			private String team;
			@SerializedName("c_person")
			private String person;
			@SerializedName("c_PersonNatioShort")
			private String personNationShort;
			@SerializedName("c_PersonNatio")
			private String personNatio;
			@SerializedName("n_TeamNatioGeoID")
			private int teamNationGeoId;
			@SerializedName("country_code")
			private int countryCode;
			@SerializedName("c_result")
			private String result;
			@SerializedName("c_ResultSuffix")
			private String resultSuffix;
			@SerializedName("c_Country")
			private String country;
			@SerializedName("c_shirtnr")
			private String shirtNumber;
			@SerializedName("c_Location")
			private String location;

			public String getType() {
				return type;
			}

			public int getPhaseId() {
				return phaseId;
			}

			public int getRank() {
				return rank;
			}

			public int getTeamId() {
				return teamId;
			}

			public int getPersonId() {
				return personId;
			}

			public String getTeam() {
				return team;
			}

			public String getPerson() {
				return person;
			}

			public String getPersonNationShort() {
				return personNationShort;
			}

			public int getTeamNationGeoId() {
				return teamNationGeoId;
			}

			public int getCountryCode() {
				return countryCode;
			}

			public String getResult() {
				return result;
			}

			/**
			 * Uses the same resource pattern as POIRider.getPhotoURL; a pattern holding one %d
			 * gets personId in its place.
			 */
			public String getPhotoUrl() {
				return String.format(ResourceConstants.getInstance().getString(R.string.url_rider_photo), this
						.personId);
			}

			public String getPersonNatio() {
				return personNatio;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setPhaseId(int phaseId) {
				this.phaseId = phaseId;
			}

			public void setRank(int rank) {
				this.rank = rank;
			}

			public void setTeamId(int teamId) {
				this.teamId = teamId;
			}

			public void setPersonId(int personId) {
				this.personId = personId;
			}

			public void setTeam(String team) {
				this.team = team;
			}

			public void setPerson(String person) {
				this.person = person;
			}

			public void setPersonNationShort(String personNationShort) {
				this.personNationShort = personNationShort;
			}

			public void setPersonNatio(String personNatio) {
				this.personNatio = personNatio;
			}

			public void setTeamNationGeoId(int teamNationGeoId) {
				this.teamNationGeoId = teamNationGeoId;
			}

			public void setCountryCode(int countryCode) {
				this.countryCode = countryCode;
			}

			public void setResult(String result) {
				this.result = result;
			}

			public void setResultSuffix(String resultSuffix) {
				this.resultSuffix = resultSuffix;
			}

			public String getResultSuffix() {
				return resultSuffix;
			}

			public String getCountry() {
				return country;
			}

			public void setCountry(String country) {
				this.country = country;
			}

			public String getShirtNumber() {
				return shirtNumber;
			}

			public void setShirtNumber(String shirtNumber) {
				this.shirtNumber = shirtNumber;
			}

			public String getLocation() {
				return location;
			}

			public void setLocation(String location) {
				this.location = location;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				if (o == null || getClass() != o.getClass()) {
					return false;
				}

				SportData sportData = (SportData) o;

				// Names match when both are null or when they are equal. ID 7 with "A" equals ID 7
				// with "A", but not ID 7 with "B"; type, phase, rank and result are ignored.
				return personId == sportData.personId && !(person != null ? !person.equals(sportData.person) : sportData.person !=
						null);

			}

			@Override
			public int hashCode() {
				// Built from the same two fields as equals, so equal entries share a hash. ID 42
				// with a null name gives 31 * 42 = 1302.
				int result = personId;
				result = 31 * result + (person != null ? person.hashCode() : 0);
				return result;
			}
		}
	}

	public Response getResponse() {
		return response;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isValid() {
		return valid;
	}
}
