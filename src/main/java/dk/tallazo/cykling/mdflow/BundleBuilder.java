/*
 * Builds an Android Bundle of integer ids through chained setters, and reads the same ids back
 * with static getters, so the code that writes a fragment's arguments and the code that reads them
 * share one set of keys. Each setter writes into the single Bundle held by the builder and returns
 * the builder; build hands out that same Bundle.
 */
package dk.tallazo.cykling.mdflow;

import android.os.Bundle;

public class BundleBuilder {
    private static final String KEY_TEAM_ID = "KEY_TEAM_ID";
    private static final String KEY_EVENT_ID = "KEY_EVENT_ID";
    private static final String KEY_PHASE_ID = "KEY_PHASE_ID";
    private static final String KEY_RACER_ID = "EXTRA_KEY_RACER_ID";
    private static final String KEY_RACER_RANK = "EXTRA_KEY_RACER_RANK";
    private static final String KEY_COMPETITION_ID = "KEY_COMPETITION_ID";

    /**
     * build returns this Bundle itself, so a setter called after build still changes the Bundle
     * already handed out.
     */
    private final Bundle mBundle;

    public static BundleBuilder getInstance() {
        return new BundleBuilder();

    }

    public BundleBuilder() {
        mBundle = new Bundle();
    }

    public Bundle build() {
        return mBundle;
    }

    /**
     * Setting the same id twice keeps only the last value, because putInt overwrites the key.
     */
    public BundleBuilder setCompetitionId(int competitionId) {
        mBundle.putInt(KEY_COMPETITION_ID, competitionId);
        return this;
    }
    public BundleBuilder setPhaseId(int phaseId) {
        mBundle.putInt(KEY_PHASE_ID, phaseId);
        return this;
    }

    public BundleBuilder setEventId(int eventId) {
        mBundle.putInt(KEY_EVENT_ID, eventId);
        return this;
    }

    public BundleBuilder setRacerId(int racerId) {
        mBundle.putInt(KEY_RACER_ID, racerId);
        return this;
    }

    public BundleBuilder setRacerRank(int racerRank) {
        mBundle.putInt(KEY_RACER_RANK, racerRank);
        return this;
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, so a missing id reads as 0 and cannot be
     * told apart from a stored 0; from must not be null.
     */
    public static int getCompetitionId(Bundle from) {
        return from.getInt(KEY_COMPETITION_ID);
    }

    public BundleBuilder setTeamId(int teamId) {
        mBundle.putInt(KEY_TEAM_ID, teamId);
        return this;
    }

    public static int getRacerId(Bundle from) {
        return from.getInt(KEY_RACER_ID);
    }

    public static int getRacerRank(Bundle from) {
        return from.getInt(KEY_RACER_RANK);
    }
    public static int getPhaseId(Bundle from) {
        return from.getInt(KEY_PHASE_ID);
    }

    public static int getTeamId(Bundle from) {
        return from.getInt(KEY_TEAM_ID);
    }
}
