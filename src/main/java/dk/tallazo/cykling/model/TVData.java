/*
 * Plain holder pairing a competition id and a phase id with three texts: broadcast details, a live
 * blog and a stage description, the same three texts Stage carries. Every field has a plain getter
 * and setter, and nothing is checked or derived.
 */
package dk.tallazo.cykling.model;

public class TVData {

    /**
     * These two ids tell which competition and phase the texts belong to.
     */
    private int competitionID;
    private int phaseID;
    private String broadcastText;
    private String liveBlog;
    private String stageDescription;



    public String getBroadcastText() {
        return broadcastText;
    }

    public void setBroadcastText(String broadcastText) {
        this.broadcastText = broadcastText;
    }

    public String getLiveBlog() {
        return liveBlog;
    }

    public void setLiveBlog(String liveBlog) {
        this.liveBlog = liveBlog;
    }

    public String getStageDescription() {
        return stageDescription;
    }

    public void setStageDescription(String stageDescription) {
        this.stageDescription = stageDescription;
    }

    public int getCompetitionID() {
        return competitionID;
    }

    public void setCompetitionID(int competitionID) {
        this.competitionID = competitionID;
    }

    public int getPhaseID() {
        return phaseID;
    }

    public void setPhaseID(int phaseID) {
        this.phaseID = phaseID;
    }

}
