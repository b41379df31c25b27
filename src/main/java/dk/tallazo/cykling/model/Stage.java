/*
 * Describes one race stage on top of the fields inherited from Race. It adds the route as a Kml
 * object, the parent race, a numeric status and texts for broadcast, live blog and description.
 * The status constants name three states: before, during and after the race. isLive, isComing and
 * isFinished instead compare the inherited notification type string with fixed values, and
 * isTimeTrial checks the inherited phase event id against a fixed set.
 */
package dk.tallazo.cykling.model;

import dk.tallazo.cykling.model.kml.Kml;

public class Stage extends Race {
    /**
     * Values meant for status; setStatus stores any int without checking it against these.
     */
    public static final int PRERACE = 0;

    public static final int LIVERACE = 1;

    public static final int POSTRACE = 2;

    private Kml kmlObject;

    private Race race;

    private int status;

    private String phase;

    private String broadcastText;

    private String liveBlog;

    private String stageDescription;

    public void setKmlObject(Kml kmlObject) {
        this.kmlObject = kmlObject;
    }

    public Kml getKmlObject() {
        return kmlObject;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Race getRace() {
        return race;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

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


    /**
     * True only when the phase event id is one of three hard-coded ids; any other id gives false.
     */
    public boolean isTimeTrial() {
        int phaseEventId = getPhaseEventID();
        return (phaseEventId == 12146 || phaseEventId == 10637 || phaseEventId == 10636);
    }


    /**
     * Exact, case-sensitive matches; getNotificationType must not return null here, and a type
     * matching none of the three strings makes all three checks false.
     */
    public boolean isLive() {
        return getNotificationType().equals("Started");
    }

    public boolean isComing() {
        return getNotificationType().equals("Not started");
    }

    public boolean isFinished() {
        return getNotificationType().equals("Finished");
    }


}
