/*
 * Holds one rider row as plain fields filled one by one through setters, with getters for the
 * name, ids, team, rank, result, country abbreviation and a photo URL built from the person id.
 * Fields keep Java's defaults until set: unset strings stay null and unset ids stay 0, so
 * getPhotoURL on an unfilled row formats id 0.
 */
package dk.tallazo.cykling.model;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.ResourceConstants;

/**
 * A rider row of a result or standing list, filled by ResultsLoader and StandingRidersLoader.
 * Rank and result are kept as the text to show.
 */
public class Rider {

    private String type;
    private int phaseID;
    private String rank;
    private String shirtNumber;
    private String name;
    private long personID;
    private long teamID;
    private String team;
    private String result;
    private String country;
    private String countryShort;
    private int countryCode;
    private String height;
    private String weight;
    private String dateOfBirth;

    public String getName() {
        return name;
    }

    public long getPersonID() {
        return personID;
    }

    public long getTeamID() {
        return teamID;
    }

    public String getTeam() {
        return team;
    }

    public String getRank() {
        return rank;
    }

    public String getResult() {
        return result;
    }

    public String getCountryShort() {
        return countryShort;
    }

    /**
     * The url_rider_photo template filled with the person id.
     */
    public String getPhotoURL() {
        // String.format puts the long id into the template's first conversion: with a %d template
        // and personID 1234, 1234 takes its place. A template with no conversion comes back
        // unchanged, because extra arguments are ignored.
        return String.format(ResourceConstants.getInstance().getString(R.string.url_rider_photo), personID);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPhaseID(int phaseID) {
        this.phaseID = phaseID;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setShirtNumber(String shirtNumber) {
        this.shirtNumber = shirtNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is the only way to set the id that getPhotoURL formats, so call it before asking for
     * the photo URL.
     */
    public void setPersonID(long personID) {
        this.personID = personID;
    }

    public void setTeamID(long teamID) {
        this.teamID = teamID;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setResult(String result) {
        this.result = result;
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

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
