/*
 * Mirrors the stage JSON with public fields named exactly as the keys, so Gson maps them without
 * annotations and the dates stay as raw strings. getStage copies the values into a new Stage,
 * parsing the four date strings with Stage.parseDate and moving each key to the matching Stage
 * setter.
 */
package dk.tallazo.cykling.model;

public class RawStage {
	public int n_CompetitionID;
	public String c_Competition;
	public String c_Phase;
	public int n_NrOfPhases;
	public int n_PhaseNr;
	public String c_PhaseEvent;
	public int n_phaseEventID;
	public int n_phaseid;
	public String c_Location;
	public String c_Class;
	public String c_Gender;
	public String c_Country;
	public String c_CountryShort;
	public int contry_code;
	public String c_StartLocation;
	public int differencetoutc;
	public String dststartdate;
	public String dstenddate;
	public String d_broadcast;
	public String c_NotificationType;
	public String c_winner;
	public String c_winnerteam;
	public String c_Result;
	public String d_PhaseStartDateTimeLocal;
	public String d_PhaseEndDateTimeLocal;

	public Stage getStage() {
		Stage stage = new Stage();
		stage.setCompetitionID(n_CompetitionID);
		// When c_Phase is absent, the phase name is taken from c_PhaseEvent, so a stage sent with
		// only the event still gets a phase.
		stage.setPhase(c_Phase == null ? c_PhaseEvent : c_Phase);
		stage.setCompetitionName(c_Competition);
		stage.setStartTimeLocal(Stage.parseDate(d_PhaseStartDateTimeLocal));
		stage.setEndTimeLocal(Stage.parseDate(d_PhaseEndDateTimeLocal));
		stage.setPhaseNumber(n_PhaseNr);
		stage.setPhaseEvent(c_PhaseEvent);
		stage.setPhaseEventID(n_phaseEventID);
		stage.setPhaseID(n_phaseid);
		stage.setLocation(c_Location);
		stage.setClassType(c_Class);
		stage.setGender(c_Gender);
		stage.setCountry(c_Country);
		stage.setCountryShort(c_CountryShort);
		stage.setCountryCode(contry_code);
		stage.setStartLocation(c_StartLocation);
		stage.setUTCDifference(differencetoutc);
		// The DST window dates go through the same parser as the local phase times.
		stage.setStartTime(Stage.parseDate(dststartdate));
		stage.setEndTime(Stage.parseDate(dstenddate));
		stage.setBroadcast(d_broadcast);
		stage.setNotificationType(c_NotificationType);
		stage.setWinner(c_winner);
		stage.setWinnerTeam(c_winnerteam);
		// c_Result carries the distance text that Stage stores as meters.
		stage.setMeters(c_Result);
		return stage;
	}
}
