/*
 * Keeps cycling races, stages, teams and map placemarks in a local SQLite database and turns rows
 * back into Race, Stage and Team objects. A caller builds a DBHandler from a Context, calls open()
 * to get a writable SQLiteDatabase into mDb, uses the create, update, delete and query methods,
 * and then calls close(). Each writer copies an object's getters into ContentValues keyed by the
 * column constants, and each cursorTo method reads a row back through the matching setters. A
 * column added to a table must therefore be added to its create string, its writers and its reader
 * together. Dates are stored as text through the formatDate helpers and read back with
 * Stage.parseDate, and any schema change goes through DATABASE_VERSION, whose upgrade path drops
 * and recreates every table.
 */
package dk.tallazo.cykling.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dk.tallazo.cykling.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one connection at a time in mDb. Every public query and write method uses mDb directly, so
 * open() must have returned this before any of them is called, and again after close().
 */
public class DBHandler {

	// DB name
	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on a device whose file has a lower
	 * version. That drops all five tables and recreates them empty, so every stored race, stage,
	 * team, placemark and path row is lost.
	 */
	private static final int DATABASE_VERSION = 22;

	// STAGE TABLE
	private static final String DATABASE_TABLE_STAGES = "stages";
	/**
	 * The stage columns use the same names as the race columns further down, but they live in a
	 * separate table. cursorToStage looks each one up by name, so a rename must change
	 * DATABASE_CREATE_STAGES, the writers and the reader together.
	 */
	public static final String KEY_STAGE_ROWID = "_id";
	public static final String KEY_STAGE_COMPETITIONID = "CompetitionID";
	public static final String KEY_STAGE_COMPETITION = "Competition";
	public static final String KEY_STAGE_STARTTIMELOCAL = "PhaseStartDateTimeLocal";
	public static final String KEY_STAGE_ENDTIMELOCAL = "PhaseEndDateTimeLocal";
	public static final String KEY_STAGE_PHASENR = "PhaseNr";
	public static final String KEY_STAGE_PHASE = "Phase";
	public static final String KEY_STAGE_PHASEEVENT = "PhaseEvent";
	public static final String KEY_STAGE_PHASEEVENTID = "phaseEventID";
	/**
	 * updateStage and getStageByStageID use this column, not _id, as their lookup key.
	 */
	public static final String KEY_STAGE_PHASEID = "phaseid";
	public static final String KEY_STAGE_LOCATION = "Location";
	public static final String KEY_STAGE_CLASS = "Class";
	public static final String KEY_STAGE_GENDER = "Gender"; // M-Male W-Female
	public static final String KEY_STAGE_COUNTRY = "Country"; // long name eg.
																// Denmark
	public static final String KEY_STAGE_COUNTRYSHORT = "CountryShort"; // short
																		// name
																		// eg.
																		// DEN
	public static final String KEY_STAGE_COUNTYCODE = "CountryCode";
	public static final String KEY_STAGE_STARTLOCATION = "StartLocation";
	/**
	 * Declared INTEGER in both tables and written and read as an int, so any fractional offset
	 * cannot be kept.
	 */
	public static final String KEY_STAGE_DIFFERENCETOUTC = "differencetoutc"; // difference
																				// to
																				// UTC
	public static final String KEY_STAGE_START = "dststartdate"; // start date
																	// and time
																	// of stage
	public static final String KEY_STAGE_END = "dstenddate"; // end date and
																// time of stage
	public static final String KEY_STAGE_BROADCAST = "broadcast"; // broadcast
																	// type
	public static final String KEY_STAGE_NOTIFICATIONTYPE = "NotificationType";// not
																				// started,started
																				// or
																				// ended
	public static final String KEY_STAGE_WINNER = "winner";
	public static final String KEY_STAGE_WINNERTEAM = "winnerteam";
	/**
	 * Filled from getMeters() on write and read back into setMeters(), in this table and in races.
	 */
	public static final String KEY_STAGE_RESULT = "Result";

	/**
	 * These three columns exist only in the stages table. The races table has no counterpart, so
	 * Race objects never carry these values.
	 */
	public static final String KEY_STAGE_BROADCASTTEXT = "Broadcasttext";
	public static final String KEY_STAGE_LIVEBLOG = "Liveblog";
	public static final String KEY_STAGE_STAGEDESCRIPTION = "Stagedescription";

	// RACES TABLE
	private static final String DATABASE_TABLE_RACES = "races";
	public static final String KEY_RACE_ROWID = "_id";
	public static final String KEY_RACE_COMPETITIONID = "CompetitionID";
	public static final String KEY_RACE_COMPETITION = "Competition";
	public static final String KEY_RACE_STARTTIMELOCAL = "PhaseStartDateTimeLocal";
	public static final String KEY_RACE_ENDTIMELOCAL = "PhaseEndDateTimeLocal";
	public static final String KEY_RACE_PHASENR = "PhaseNr";
	public static final String KEY_RACE_PHASEEVENT = "PhaseEvent";
	public static final String KEY_RACE_PHASEEVENTID = "phaseEventID";
	public static final String KEY_RACE_PHASEID = "phaseid";
    /**
     * Exists only in the races table. Stages carry PhaseNr and Phase instead.
     */
    public static final String KEY_RACE_NROFPHASES = "NrOfPhases";
	public static final String KEY_RACE_LOCATION = "Location";
	public static final String KEY_RACE_CLASS = "Class";
	public static final String KEY_RACE_GENDER = "Gender"; // M-Male W-Female
	public static final String KEY_RACE_COUNTRY = "Country"; // long name eg.
																// Denmark
	public static final String KEY_RACE_COUNTRYSHORT = "CountryShort"; // short
																		// name
																		// eg.
																		// DEN
	public static final String KEY_RACE_COUNTYCODE = "CountryCode";
	public static final String KEY_RACE_STARTLOCATION = "StartLocation";
	public static final String KEY_RACE_DIFFERENCETOUTC = "differencetoutc"; // difference
																				// to
																				// UTC
	public static final String KEY_RACE_START = "dststartdate"; // start date and
																// time of stage
	public static final String KEY_RACE_END = "dstenddate"; // end date and time
															// of stage
	public static final String KEY_RACE_BROADCAST = "broadcast"; // broadcast
																	// type
	public static final String KEY_RACE_NOTIFICATIONTYPE = "NotificationType";// not
																				// started,started
																				// or
																				// ended
	public static final String KEY_RACE_WINNER = "winner";
	public static final String KEY_RACE_WINNERTEAM = "winnerteam";
	public static final String KEY_RACE_RESULT = "Result";

	// placemarks TABLE
	private static final String DATABASE_TABLE_PLACEMARKS = "placemarks";
	/**
	 * A placemark belongs to one stage through the pair CompetitionID and PhaseNr. Both placemark
	 * delete and fetch filters use that pair.
	 */
	public static final String KEY_PLACEMARK_ROWID = "_id";
	public static final String KEY_PLACEMARK_COMPETITIONID = "CompetitionID";
	public static final String KEY_PLACEMARK_PHASENR = "PhaseNr";
	public static final String KEY_PLACEMARK_NAME = "name"; // name of place eg.
															// roskildevj
	public static final String KEY_PLACEMARK_IMAGE = "image"; // image attached
																// in database
	public static final String KEY_PLACEMARK_KM = "km"; // km from start of
														// route
	public static final String KEY_PLACEMARK_MOH = "moh"; // elevation above sea
															// level
	public static final String KEY_PLACEMARK_LAT = "lat"; // latitude of point
	public static final String KEY_PLACEMARK_LON = "lon"; // longitude of point

	// PATH TABLE
	private static final String DATABASE_TABLE_PATH = "path";
	public static final String KEY_PATH_ROWID = "_id";
	/**
	 * A path row refers to its stage only through this integer. The table declares no foreign key,
	 * so SQLite does not enforce the link.
	 */
	public static final String KEY_PATH_STAGEID = "StageId";
	public static final String KEY_PATH_LAT = "lat"; // latitude of point
	public static final String KEY_PATH_LON = "lon"; // longitude of point

	// TEAMS TABLE
	private static final String DATABASE_TABLE_TEAMS = "teams";
	public static final String KEY_TEAM_ROWID = "_id";
	/**
	 * This is the team's own numeric id, separate from the autoincrement _id that deleteTeam,
	 * updateTeam and getTeam match on.
	 */
	public static final String KEY_TEAM_ID = "n_TeamID"; // int ID number
	public static final String KEY_TEAM_OFFICIAL = "c_TeamOfficial";
	public static final String KEY_TEAM_NAME = "c_Team";
	public static final String KEY_TEAM_NATION = "c_TeamNatio"; // nation name
	public static final String KEY_TEAM_NATIONSHORT = "c_TeamNatioShort"; // nation
																			// 3
																			// letter
																			// code
	public static final String KEY_TEAM_NATIONCODE = "n_TeamNatioGeoID";
	public static final String KEY_TEAM_RANK = "n_Rank"; // prechallange ranking

	/**
	 * In SQLite the declared type "date" gets NUMERIC affinity. A formatted date string that does
	 * not parse as a number is still kept as text, which is what the readers expect when they call
	 * getString on these columns.
	 */
	private static final String DATABASE_CREATE_RACES = " create table "
			+ DATABASE_TABLE_RACES + " (" + KEY_RACE_ROWID
			+ " integer primary key autoincrement, " + KEY_RACE_COMPETITIONID
			+ " INTEGER, " + KEY_RACE_COMPETITION + " text, "
			+ KEY_RACE_STARTTIMELOCAL + " date, " + KEY_RACE_ENDTIMELOCAL
			+ " date, " + KEY_RACE_NROFPHASES + " INTEGER, "
			+ KEY_RACE_PHASENR + " INTEGER, " + KEY_RACE_PHASEEVENT + " text, "
			+ KEY_RACE_PHASEEVENTID + " INTEGER, " + KEY_RACE_PHASEID
			+ " INTEGER, " + KEY_RACE_LOCATION + " TEXT, " + KEY_RACE_CLASS
			+ " text, " + KEY_RACE_GENDER + " text, " + KEY_RACE_COUNTRY
			+ " text, " + KEY_RACE_COUNTRYSHORT + " text, " + KEY_RACE_COUNTYCODE
			+ " INTEGER, " + KEY_RACE_STARTLOCATION + " TEXT, "
			+ KEY_RACE_DIFFERENCETOUTC + " INTEGER, " + KEY_RACE_START
			+ " date, " + KEY_RACE_END + " date, " + KEY_RACE_BROADCAST
			+ " text, " + KEY_RACE_NOTIFICATIONTYPE + " text, " + KEY_RACE_WINNER
			+ " text, " + KEY_RACE_WINNERTEAM + " text, " + KEY_RACE_RESULT
			+ " text" + ");";

	/**
	 * The column order here does not matter to cursorToTeam, because that method reads by position
	 * in the query projection, not by table position.
	 */
	private static final String DATABASE_CREATE_TEAMS = " create table "
			+ DATABASE_TABLE_TEAMS + " (" + KEY_TEAM_ROWID
			+ " integer primary key autoincrement, " + KEY_TEAM_ID
			+ " INTEGER, " + KEY_TEAM_OFFICIAL + " text, " + KEY_TEAM_NAME
			+ " text, " + KEY_TEAM_NATION + " text, " + KEY_TEAM_NATIONSHORT
			+ " TEXT, " + KEY_TEAM_NATIONCODE + " INTEGER, " + KEY_TEAM_RANK
			+ " INTEGER" + ");";

	/**
	 * This has the same layout as the races table plus Phase, Broadcasttext, Liveblog and
	 * Stagedescription, and without NrOfPhases.
	 */
	private static final String DATABASE_CREATE_STAGES = " create table "
			+ DATABASE_TABLE_STAGES + " (" + KEY_STAGE_ROWID
			+ " integer primary key autoincrement, " + KEY_STAGE_COMPETITIONID
			+ " INTEGER, " + KEY_STAGE_COMPETITION + " text, "
			+ KEY_STAGE_STARTTIMELOCAL + " date, " + KEY_STAGE_ENDTIMELOCAL
			+ " date, " + KEY_STAGE_PHASENR + " INTEGER, " +KEY_STAGE_PHASE
			+ " text, " + KEY_STAGE_PHASEEVENT + " text, "
			+ KEY_STAGE_PHASEEVENTID + " INTEGER, " + KEY_STAGE_PHASEID
			+ " INTEGER, " + KEY_STAGE_LOCATION + " TEXT, " + KEY_STAGE_CLASS
			+ " text, " + KEY_STAGE_GENDER + " text, " + KEY_STAGE_COUNTRY
			+ " text, " + KEY_STAGE_COUNTRYSHORT + " text, " + KEY_STAGE_COUNTYCODE
			+ " INTEGER, " + KEY_STAGE_STARTLOCATION + " TEXT, "
			+ KEY_STAGE_DIFFERENCETOUTC + " INTEGER, " + KEY_STAGE_START
			+ " date, " + KEY_STAGE_END + " date, " + KEY_STAGE_BROADCAST
			+ " text, " + KEY_STAGE_NOTIFICATIONTYPE + " text, "
			+ KEY_STAGE_WINNER + " text, " + KEY_STAGE_WINNERTEAM + " text, "
			+ KEY_STAGE_RESULT + " text, " + KEY_STAGE_BROADCASTTEXT
			+ " text, " + KEY_STAGE_LIVEBLOG + " text, "
			+ KEY_STAGE_STAGEDESCRIPTION + " text" + ");";

	/**
	 * Each create string is run once by DatabaseHelper.onCreate, and again after every table drop
	 * in onUpgrade.
	 */
	private static final String DATABASE_CREATE_PLACEMARKS = " create table "
			+ DATABASE_TABLE_PLACEMARKS + " (" + KEY_PLACEMARK_ROWID
			+ " integer primary key autoincrement, "
			+ KEY_PLACEMARK_COMPETITIONID + " INTEGER, " + KEY_PLACEMARK_PHASENR
			+ " INTEGER, " + KEY_PLACEMARK_NAME + " text, "
			+ KEY_PLACEMARK_IMAGE + " text, " + KEY_PLACEMARK_KM + " TEXT, "
			+ KEY_PLACEMARK_MOH + " TEXT, " + KEY_PLACEMARK_LAT + " TEXT, "
			+ KEY_PLACEMARK_LON + " TEXT" + ");";

	/**
	 * This table is created and dropped with the others, but no method in this class reads or
	 * writes it.
	 */
	private static final String DATABASE_CREATE_PATH = " create table "
			+ DATABASE_TABLE_PATH + " (" + KEY_PATH_ROWID
			+ " integer primary key autoincrement, " + KEY_PATH_STAGEID
			+ " INTEGER, " + KEY_PATH_LAT + " TEXT, " + KEY_PATH_LON + " TEXT"
			+ ");";

	private final Context context;
	/**
	 * Set by open(). Each open() replaces it with a new helper, and close() closes whichever
	 * helper was set last.
	 */
	public DatabaseHelper mDbHelper;
	/**
	 * Null until open() succeeds. Every CRUD method dereferences it without a check.
	 */
	public SQLiteDatabase mDb;

	private static final String TAG = "DBHandler";
	/**
	 * The pattern puts the fields from most to least significant with fixed-width, zero-padded
	 * numbers, so text comparison of two formatted values gives the same order as the times they
	 * hold.
	 */
	static SimpleDateFormat dbDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Only stores the context. The database file is neither touched nor opened until open().
	 */
	public DBHandler(Context ctx) {
		this.context = ctx;
	}

	/*
	 * returns null if the database could be neither opened or created
	 */
	public DBHandler open() {
		// Returns this so a caller can chain new DBHandler(ctx).open(). On any exception it logs
		// the message and returns null, and mDb keeps whatever value it had before.
		try {
			mDbHelper = new DatabaseHelper(context);
			// On first use this makes the helper run onCreate. When the file's stored version is
			// lower than DATABASE_VERSION, it runs onUpgrade instead.
			mDb = mDbHelper.getWritableDatabase();

		} catch (Exception ex) {
			// Logs under MainActivity's tag rather than this class's TAG.
			Log.e(MainActivity.TAG, ex.getMessage());
			return null;
		}
		return this;
	}

	public void close() {
		// Closing the helper also closes the database it handed out in mDb. Any later query needs
		// a fresh open().
		mDbHelper.close();
	}

	// -----------RACES
	// ---------------------------------------------------------------------------
	// create a race

	public long createRace(Race race) {

		// Copies every race field except _id, which SQLite assigns through autoincrement. The
		// returned value is the new row id, or -1 if SQLiteDatabase.insert failed.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RACE_COMPETITIONID, race.getCompetitionID());
		initialValues.put(KEY_RACE_COMPETITION, race.getCompetitionName());
		// Both local and plain start and end dates are written as text through Race.formatDate.
		// Stage.parseDate turns them back into dates in cursorToRace.
		initialValues.put(KEY_RACE_STARTTIMELOCAL,
				Race.formatDate(race.getStartTimeLocal()));
		initialValues.put(KEY_RACE_ENDTIMELOCAL,
				Race.formatDate(race.getEndTimeLocal()));
		initialValues.put(KEY_RACE_NROFPHASES, race.getPhasesCount());
		initialValues.put(KEY_RACE_PHASENR, race.getPhaseNumber());
		
		initialValues.put(KEY_RACE_PHASEEVENT, race.getPhaseEvent());
		initialValues.put(KEY_RACE_PHASEEVENTID, race.getPhaseEventID());
		initialValues.put(KEY_RACE_PHASEID, race.getPhaseID());
		initialValues.put(KEY_RACE_LOCATION, race.getLocation());
		initialValues.put(KEY_RACE_CLASS, race.getClassType());
		initialValues.put(KEY_RACE_GENDER, race.getGender());
		initialValues.put(KEY_RACE_COUNTRY, race.getCountry());
        initialValues.put(KEY_RACE_COUNTRYSHORT, race.getCountryShort());
		initialValues.put(KEY_RACE_COUNTYCODE, race.getCountryCode());
		initialValues.put(KEY_RACE_STARTLOCATION, race.getStartLocation());
		initialValues.put(KEY_RACE_DIFFERENCETOUTC, race.getUTCDifference());
		initialValues.put(KEY_RACE_START,
				Race.formatDate(race.getStartTime()));
		initialValues.put(KEY_RACE_END, Race.formatDate(race.getEndTime()));
		initialValues.put(KEY_RACE_BROADCAST, race.getBroadcast());
		initialValues.put(KEY_RACE_NOTIFICATIONTYPE, race.getNotificationType());
		initialValues.put(KEY_RACE_WINNER, race.getWinner());
		initialValues.put(KEY_RACE_WINNERTEAM, race.getWinnerTeam());
		initialValues.put(KEY_RACE_RESULT, race.getMeters());

		// The result is logged together with the competition name and id before being returned, so
		// a -1 in the log marks a failed insert.
		long _result = mDb.insert(DATABASE_TABLE_RACES, null, initialValues);
		Log.i(TAG, "add race result = " + _result + " | name = "
				+ race.getCompetitionName() + " " + race.getCompetitionID());
		return _result;
	}

	// delete a particular race
	public boolean deleteRace(long rowId) {
		Log.i(TAG, "delete race id = " + rowId);
		// Matches on the autoincrement _id. Returns true only if at least one row was removed, so
		// an unknown id gives false.
		return mDb.delete(DATABASE_TABLE_RACES, KEY_RACE_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean deleteAllRaces() {
		Log.i(TAG, "delete all races");
		// Autoincrement ids start at 1, so _id>0 matches every row. The result is false when the
		// table was already empty.
		return mDb.delete(DATABASE_TABLE_RACES, KEY_RACE_ROWID + ">0", null) > 0;
	}

	public boolean updateRace(long rowId, Race race) {
		// Overwrites every non-id column of the row whose _id equals rowId with the race's current
		// values. Returns false when no row has that id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RACE_COMPETITIONID, race.getCompetitionID());
		initialValues.put(KEY_RACE_COMPETITION, race.getCompetitionName());
		initialValues.put(KEY_RACE_STARTTIMELOCAL,
                Race.formatDate(race.getStartTimeLocal()));
		initialValues.put(KEY_RACE_ENDTIMELOCAL,
                Race.formatDate(race.getEndTimeLocal()));
		initialValues.put(KEY_RACE_NROFPHASES, race.getPhasesCount());
		initialValues.put(KEY_RACE_PHASENR, race.getPhaseNumber());
		initialValues.put(KEY_RACE_PHASEEVENT, race.getPhaseEvent());
		initialValues.put(KEY_RACE_PHASEEVENTID, race.getPhaseEventID());
		initialValues.put(KEY_RACE_PHASEID, race.getPhaseID());
		initialValues.put(KEY_RACE_LOCATION, race.getLocation());
		initialValues.put(KEY_RACE_CLASS, race.getClassType());
		initialValues.put(KEY_RACE_GENDER, race.getGender());
		initialValues.put(KEY_RACE_COUNTRY, race.getCountry());
        initialValues.put(KEY_RACE_COUNTRYSHORT, race.getCountryShort());
		initialValues.put(KEY_RACE_COUNTYCODE, race.getCountryCode());
		initialValues.put(KEY_RACE_STARTLOCATION, race.getStartLocation());
		initialValues.put(KEY_RACE_DIFFERENCETOUTC, race.getUTCDifference());
		initialValues.put(KEY_RACE_START,
                Race.formatDate(race.getStartTime()));
		initialValues.put(KEY_RACE_END, Race.formatDate(race.getEndTime()));
		initialValues.put(KEY_RACE_BROADCAST, race.getBroadcast());
		initialValues.put(KEY_RACE_NOTIFICATIONTYPE, race.getNotificationType());
		initialValues.put(KEY_RACE_WINNER, race.getWinner());
		initialValues.put(KEY_RACE_WINNERTEAM, race.getWinnerTeam());
		initialValues.put(KEY_RACE_RESULT, race.getMeters());
		Log.i(TAG, "update race id = " + rowId);
		return mDb.update(DATABASE_TABLE_RACES, initialValues, KEY_RACE_ROWID
				+ "=" + rowId, null) > 0;
	}

    // updates the stage whose phase id matches
    public boolean updateStage(long stageId, Stage stage) {
        // The WHERE clause compares phaseid, so stageId must be a phase id, not the _id that
        // deleteStage and getStage take. Every row sharing that phase id receives the same values.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STAGE_COMPETITIONID, stage.getCompetitionID());
        initialValues.put(KEY_STAGE_COMPETITION, stage.getCompetitionName());
        initialValues.put(KEY_STAGE_STARTTIMELOCAL,
                Race.formatDate(stage.getStartTimeLocal()));
        initialValues.put(KEY_STAGE_ENDTIMELOCAL,
                Race.formatDate(stage.getEndTimeLocal()));
        initialValues.put(KEY_STAGE_PHASE, stage.getPhase());
        initialValues.put(KEY_STAGE_PHASENR, stage.getPhaseNumber());
        initialValues.put(KEY_STAGE_PHASEEVENT, stage.getPhaseEvent());
        initialValues.put(KEY_STAGE_PHASEEVENTID, stage.getPhaseEventID());
        initialValues.put(KEY_STAGE_PHASEID, stage.getPhaseID());
        initialValues.put(KEY_STAGE_LOCATION, stage.getLocation());
        initialValues.put(KEY_STAGE_CLASS, stage.getClassType());
        initialValues.put(KEY_STAGE_GENDER, stage.getGender());
        initialValues.put(KEY_STAGE_COUNTRY, stage.getCountry());
        initialValues.put(KEY_STAGE_COUNTRYSHORT, stage.getCountryShort());
        initialValues.put(KEY_STAGE_COUNTYCODE, stage.getCountryCode());
        initialValues.put(KEY_STAGE_STARTLOCATION, stage.getStartLocation());
        initialValues.put(KEY_STAGE_DIFFERENCETOUTC, stage.getUTCDifference());
        initialValues.put(KEY_STAGE_START,
                Race.formatDate(stage.getStartTime()));
        initialValues.put(KEY_STAGE_END, Race.formatDate(stage.getEndTime()));
        initialValues.put(KEY_STAGE_BROADCAST, stage.getBroadcast());
        initialValues.put(KEY_STAGE_NOTIFICATIONTYPE, stage.getNotificationType());
        initialValues.put(KEY_STAGE_WINNER, stage.getWinner());
        initialValues.put(KEY_STAGE_WINNERTEAM, stage.getWinnerTeam());
        initialValues.put(KEY_STAGE_RESULT, stage.getMeters());
        initialValues.put(KEY_STAGE_BROADCASTTEXT, stage.getBroadcastText());
        initialValues.put(KEY_STAGE_LIVEBLOG, stage.getLiveBlog());
        initialValues.put(KEY_STAGE_STAGEDESCRIPTION, stage.getStageDescription());
        Log.i(TAG, "update stage id = " + stageId);
        return mDb.update(DATABASE_TABLE_STAGES, initialValues, KEY_STAGE_PHASEID
                + "=" + stageId, null) > 0;
    }

	// find a particular race
	public Cursor getRace(long rowId) throws SQLException {
		// A distinct query over all columns for one _id, moved to its first row. The caller owns
		// the cursor and must close it. With no match, moveToFirst returns false and the cursor
		// has no row to read.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_RACES, null,
				KEY_RACE_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Race getRaceByRaceID(int intRaceID) {
		Log.i(TAG, "get race id = " + intRaceID);
		// Looks the race up by CompetitionID, not by _id. cursorToRace reads the current row
		// without checking it exists, so a race with this CompetitionID must be stored. The
		// finally block closes the cursor even if conversion throws.
		Cursor cursor = this.getRaceByID(intRaceID);
		try {
			return cursorToRace(cursor);
		} finally {
			cursor.close();
		}
	}

	public Cursor getRaceByID(int intRaceID) throws SQLException {
		// Several rows can share a CompetitionID. The cursor is positioned on whichever one SQLite
		// returns first.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_RACES, null,
				KEY_RACE_COMPETITIONID + "=" + intRaceID, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// get all races
	// The results of the query are returned as a Cursor object
	private Cursor fetchAllRaces() {
		Log.i(TAG, "select all races");
		// A null projection returns every column, which cursorToRace needs because it looks each
		// column up by name.
		return mDb.query(DATABASE_TABLE_RACES, null,
				null, null, null, null, null);

	}

	public Race getNextCommingOrLiveRace() {
		String limit = "1";

		// There is no ORDER BY, so with LIMIT 1 the result is whichever race with status 'Not
		// started' or 'Started' SQLite returns first, not necessarily the earliest by date.
		Cursor cursor = mDb.query(DATABASE_TABLE_RACES, null, "NotificationType = 'Not started' OR NotificationType = 'Started'", null, null, null, null, limit);
		Race race = null;
		// When no row matches, moveToFirst returns false and the method returns null.
		if (cursor.moveToFirst()) {
			race = cursorToRace(cursor);
		}
		cursor.close();
		return race;
	}

	public Stage getNextCommingOrLiveStage() {
		String limit = "1";

		// Works the same way on the stages table. Besides the no-match case, null also comes back
		// when cursorToStage fails on the row.
		Cursor cursor = mDb.query(DATABASE_TABLE_STAGES, null, "NotificationType = 'Not started' OR NotificationType = 'Started'", null, null, null, null, limit);
		Stage stage = null;
		if (cursor.moveToFirst()) {
			stage = cursorToStage(cursor);
		}
		cursor.close();
		return stage;
	}

    public Stage getNextCommingOrLiveStage(Date dayStartDate, Date dayEndDate) {
        String limit = "1";

        // In SQL, the AND inside BETWEEN binds before OR, so a stage matches if its local start
        // text lies within the two bounds or its status is 'Not started' or 'Started'. For
        // example, with bounds covering one day, a stage starting at 14:00 that day and marked
        // 'Ended' matches through the range. A stage on another day marked 'Not started' matches
        // through the status test. The comparison is on text, so the bounds must be formatted in
        // the same layout as the stored values.
        Cursor cursor = mDb.query(DATABASE_TABLE_STAGES, null, KEY_STAGE_STARTTIMELOCAL + " BETWEEN '" + Race.formatDate(dayStartDate) + "' AND '" + Race.formatDate(dayEndDate) + "' OR (NotificationType = 'Not started' OR NotificationType = 'Started')" , null, null, null, null, limit);
        Stage stage = null;
        if (cursor.moveToFirst()) {
            stage = cursorToStage(cursor);
        }
        cursor.close();
        return stage;
    }

	public List<Race> getAllRaces() {
		List<Race> races = new ArrayList<Race>();

		Cursor cursor = fetchAllRaces();

        // The do/while runs only after moveToFirst succeeds, so an empty table yields an empty
        // list rather than a read on an empty cursor.
        if (cursor.moveToFirst()) {
            do {
                Race race = cursorToRace(cursor);
                if (race != null) {
                    races.add(race);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

		return races;
	}

	/**
	 * Reads each field by column name through getColumnIndex, so the cursor must contain every
	 * races column, as the all-column queries here do. Unlike cursorToStage it has no try block,
	 * so any read error reaches the caller.
	 */
	private Race cursorToRace(Cursor cursor) {
		Race race = new Race();
		race.setId(cursor.getInt(cursor.getColumnIndex(KEY_RACE_ROWID)));
		race.setCompetitionID(cursor.getInt(cursor
				.getColumnIndex(KEY_RACE_COMPETITIONID)));
		race.setCompetitionName(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_COMPETITION)));
		// The read side uses Stage.parseDate for all four dates, so text written by
		// Race.formatDate must be in a layout that Stage.parseDate accepts.
		race.setStartTimeLocal(Stage.parseDate(cursor
				.getString(cursor.getColumnIndex(KEY_RACE_STARTTIMELOCAL))));
		race.setEndTimeLocal(Stage.parseDate(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_ENDTIMELOCAL))));
        race.setPhasesCount(cursor.getInt(cursor.getColumnIndex(KEY_RACE_NROFPHASES)));
		race.setPhaseNumber(cursor.getInt(cursor.getColumnIndex(KEY_RACE_PHASENR)));
		race.setPhaseEvent(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_PHASEEVENT)));
		race.setPhaseEventID(cursor.getInt(cursor
				.getColumnIndex(KEY_RACE_PHASEEVENTID)));
		race.setPhaseID(cursor.getInt(cursor.getColumnIndex(KEY_RACE_PHASEID)));
		race.setLocation(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_LOCATION)));
		race.setClassType(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_CLASS)));
		race.setGender(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_GENDER)));
		race.setCountry(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_COUNTRY)));
        race.setCountryShort(cursor.getString(cursor
                .getColumnIndex(KEY_RACE_COUNTRYSHORT)));
		race.setCountryCode(cursor.getInt(cursor
				.getColumnIndex(KEY_RACE_COUNTYCODE)));
		race.setStartLocation(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_STARTLOCATION)));
		race.setUTCDifference(cursor.getInt(cursor
				.getColumnIndex(KEY_RACE_DIFFERENCETOUTC)));
		race.setStartTime(Stage.parseDate(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_START))));
		race.setEndTime(Stage.parseDate(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_END))));
		race.setBroadcast(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_BROADCAST)));
		race.setNotificationType(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_NOTIFICATIONTYPE)));
		race.setWinner(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_WINNER)));
		race.setWinnerTeam(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_WINNERTEAM)));
		// The Result column goes back into meters, mirroring what createRace and updateRace wrote.
		race.setMeters(cursor.getString(cursor
				.getColumnIndex(KEY_RACE_RESULT)));
		return race;
	}

	// ---------------------------------------------------------------------------
	// --------- STAGES CRUD ---------------------------------------------------

	public long createStage(Stage stage) {

		// Unlike createRace this does not log. It returns the new _id, or -1 if the insert failed.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STAGE_COMPETITIONID, stage.getCompetitionID());
		initialValues.put(KEY_STAGE_COMPETITION, stage.getCompetitionName());
		// The local start and end go through Stage.formatDate, while the start and end columns
		// further down go through Race.formatDate. All four are parsed back with Stage.parseDate.
		initialValues.put(KEY_STAGE_STARTTIMELOCAL,
				Stage.formatDate(stage.getStartTimeLocal()));
		initialValues.put(KEY_STAGE_ENDTIMELOCAL,
				Stage.formatDate(stage.getEndTimeLocal()));
        initialValues.put(KEY_STAGE_PHASE, stage.getPhase());
        initialValues.put(KEY_STAGE_PHASENR, stage.getPhaseNumber());
		initialValues.put(KEY_STAGE_PHASEEVENT, stage.getPhaseEvent());
		initialValues.put(KEY_STAGE_PHASEEVENTID, stage.getPhaseEventID());
		initialValues.put(KEY_STAGE_PHASEID, stage.getPhaseID());
		initialValues.put(KEY_STAGE_LOCATION, stage.getLocation());
		initialValues.put(KEY_STAGE_CLASS, stage.getClassType());
		initialValues.put(KEY_STAGE_GENDER, stage.getGender());
		initialValues.put(KEY_STAGE_COUNTRY, stage.getCountry());
        initialValues.put(KEY_STAGE_COUNTRYSHORT, stage.getCountryShort());
		initialValues.put(KEY_STAGE_COUNTYCODE, stage.getCountryCode());
		initialValues.put(KEY_STAGE_STARTLOCATION, stage.getStartLocation());
		initialValues.put(KEY_STAGE_DIFFERENCETOUTC, stage.getUTCDifference());
		initialValues.put(KEY_STAGE_BROADCAST, stage.getBroadcast());
		initialValues.put(KEY_STAGE_NOTIFICATIONTYPE, stage.getNotificationType());
		initialValues.put(KEY_STAGE_WINNER, stage.getWinner());
		initialValues.put(KEY_STAGE_WINNERTEAM, stage.getWinnerTeam());
		initialValues.put(KEY_STAGE_RESULT, stage.getMeters());
		initialValues.put(KEY_STAGE_BROADCASTTEXT, stage.getBroadcastText());
		initialValues.put(KEY_STAGE_LIVEBLOG, stage.getLiveBlog());
		initialValues.put(KEY_STAGE_STAGEDESCRIPTION, stage.getStageDescription());
		initialValues.put(KEY_STAGE_START,
                Race.formatDate(stage.getStartTime()));
		initialValues.put(KEY_STAGE_END, Race.formatDate(stage.getEndTime()));

		return mDb.insert(DATABASE_TABLE_STAGES, null, initialValues);
	}

	// delete a particular stage
	public boolean deleteStage(long rowId) {
		// Matches the autoincrement _id. True only if a row was removed.
		return mDb.delete(DATABASE_TABLE_STAGES, KEY_STAGE_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean deleteAllStages(int competitionID) {
		// Removes only the stages of one competition, matched on CompetitionID. Returns false if
		// that competition had none.
		return mDb.delete(DATABASE_TABLE_STAGES, KEY_STAGE_COMPETITIONID + "="
				+ competitionID, null) > 0;
	}

	public boolean deleteAllStages() {
		// Removes every stage, because autoincrement ids are always 1 or more.
		return mDb.delete(DATABASE_TABLE_STAGES, KEY_STAGE_ROWID + ">0", null) > 0;
	}

	// find a particular stage
	public Cursor getStage(long rowId) throws SQLException {
		// The caller must close the returned cursor. When no row matches, it has no current row to
		// read.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_STAGES, null,
				KEY_STAGE_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Stage getStageByStageID(int intStageID) {


		// Looks the stage up by phaseid, the same key updateStage uses.
		Cursor mCursor = mDb.query(DATABASE_TABLE_STAGES,
				null,
				KEY_STAGE_PHASEID
						+ " = " + intStageID, null, null, null, null, null);

		Stage stage = null;
		if (mCursor != null) {
            // With no matching row, moveToFirst leaves no current row. The first read inside
            // cursorToStage then throws, is caught there, and this method returns null for an
            // unknown phase id.
            mCursor.moveToFirst();
            stage = cursorToStage(mCursor);
            mCursor.close();
		}

		return stage;

	}

	// get all stages of a competition
	private Cursor fetchAllStages(int competitionID) {
		// Returns an unpositioned cursor over all columns of one competition's stages, in no
		// declared order. Callers must move it to a row and close it.
		return mDb.query(DATABASE_TABLE_STAGES, null,
				KEY_STAGE_COMPETITIONID + "=" + competitionID, null, null,
				null, null, null);
	}

	public List<Stage> getAllStagesForRace(int competitionID) {

		List<Stage> stages = new ArrayList<Stage>();

		Cursor cursor = fetchAllStages(competitionID);

		// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Stage stage = cursorToStage(cursor);
			// cursorToStage returns null when a row cannot be converted, and such nulls are added
			// to the list as they are.
			stages.add(stage);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return stages;
	}

	public Stage getLastStage(int competitionID) {
		Cursor cursor = fetchAllStages(competitionID);

		// "Last" means last in the query's unordered result, not the highest phase number. With no
		// stages, the read fails inside cursorToStage and null is returned.
		cursor.moveToLast();
		Stage stage = cursorToStage(cursor);
		cursor.close();
		return stage;
	}

	private Stage cursorToStage(Cursor cursor) {
		Stage stage = new Stage();
        try {
            // Reads by column name, so the cursor must include every stages column, as all queries
            // in this class do by passing a null projection.
            stage.setId(cursor.getInt(cursor.getColumnIndex(KEY_STAGE_ROWID)));
            stage.setCompetitionID(cursor.getInt(cursor
                    .getColumnIndex(KEY_STAGE_COMPETITIONID)));
            stage.setCompetitionName(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_COMPETITION)));
            stage.setStartTimeLocal(Stage.parseDate(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_STARTTIMELOCAL))));
            stage.setEndTimeLocal(Stage.parseDate(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_ENDTIMELOCAL))));
            stage.setPhaseNumber(cursor.getInt(cursor.getColumnIndex(KEY_STAGE_PHASENR)));
            stage.setPhase(cursor.getString(cursor.getColumnIndex(KEY_STAGE_PHASE)));
            stage.setPhaseEvent(cursor.getString(cursor.getColumnIndex(KEY_STAGE_PHASEEVENT)));
            stage.setPhaseEventID(cursor.getInt(cursor.getColumnIndex(KEY_STAGE_PHASEEVENTID)));
            stage.setPhaseID(cursor.getInt(cursor.getColumnIndex(KEY_STAGE_PHASEID)));
            stage.setLocation(cursor.getString(cursor.getColumnIndex(KEY_STAGE_LOCATION)));
            stage.setClassType(cursor.getString(cursor.getColumnIndex(KEY_STAGE_CLASS)));
            stage.setGender(cursor.getString(cursor.getColumnIndex(KEY_STAGE_GENDER)));
            stage.setCountry(cursor.getString(cursor.getColumnIndex(KEY_STAGE_COUNTRY)));
            stage.setCountryShort(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_COUNTRYSHORT)));
            stage.setCountryCode(cursor.getInt(cursor.getColumnIndex(KEY_STAGE_COUNTYCODE)));
            stage.setStartLocation(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_STARTLOCATION)));
            stage.setUTCDifference(cursor.getInt(cursor
                    .getColumnIndex(KEY_STAGE_DIFFERENCETOUTC)));
            stage.setStartTime(Stage.parseDate(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_START))));
            stage.setEndTime(Stage.parseDate(cursor.getString(cursor.getColumnIndex(KEY_STAGE_END))));
            stage.setBroadcast(cursor.getString(cursor.getColumnIndex(KEY_STAGE_BROADCAST)));
            stage.setNotificationType(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_NOTIFICATIONTYPE)));
            stage.setWinner(cursor.getString(cursor.getColumnIndex(KEY_STAGE_WINNER)));
            stage.setWinnerTeam(cursor.getString(cursor.getColumnIndex(KEY_STAGE_WINNERTEAM)));
            stage.setMeters(cursor.getString(cursor.getColumnIndex(KEY_STAGE_RESULT)));
            stage.setBroadcastText(cursor.getString(cursor.getColumnIndex(KEY_STAGE_BROADCASTTEXT)));
            stage.setLiveBlog(cursor.getString(cursor.getColumnIndex(KEY_STAGE_LIVEBLOG)));
            stage.setStageDescription(cursor.getString(cursor
                    .getColumnIndex(KEY_STAGE_STAGEDESCRIPTION)));
        } catch (Exception e) {
            // Any failure, such as a missing column or a cursor with no current row, is logged
            // under the tag "DB" and turns the whole result into null instead of a partly filled
            // Stage.
            Log.e("DB", e.getMessage(), e);
            stage = null;
        }
        return stage;
	}

	// ---------------------------------------------------------------------------
	// --------- STAGE PLACEMARKS CRUD ---------------------------------------------------

	// delete a particular placemark
	public boolean deleteStagePlacemark(long rowId) {
		// Matches the placemark's own _id. True only if a row was removed.
		return mDb.delete(DATABASE_TABLE_PLACEMARKS, KEY_PLACEMARK_ROWID + "="
				+ rowId, null) > 0;
	}

	// delete all placemarks of a stage
	public boolean deleteAllStagePlacemarks(int competitionid, int stageid) {
		// The stageid argument is compared with the PhaseNr column. Only placemarks whose
		// CompetitionID and PhaseNr both match are deleted.
		return mDb.delete(DATABASE_TABLE_PLACEMARKS,
				KEY_PLACEMARK_COMPETITIONID + "=" + competitionid + " and  "
						+ KEY_PLACEMARK_PHASENR + "= " + stageid, null) > 0;
	}

	// find a particular placemark
	public Cursor getStagePlacemark(long rowId) throws SQLException {
		// This lists every placemark column explicitly, in table order. The cursor is moved to its
		// first row, and the caller must close it.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_PLACEMARKS,
				new String[] { KEY_PLACEMARK_ROWID, KEY_PLACEMARK_COMPETITIONID,
						KEY_PLACEMARK_PHASENR, KEY_PLACEMARK_NAME,
						KEY_PLACEMARK_IMAGE, KEY_PLACEMARK_KM,
						KEY_PLACEMARK_MOH, KEY_PLACEMARK_LAT, KEY_PLACEMARK_LON },
				KEY_PLACEMARK_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// get all placemarks of one stage of a competition
	private Cursor fetchAllStagePlacemarks(int competitionID, int stageID) {
		// Returns an unpositioned cursor with the same column order as getStagePlacemark. The
		// caller must move it to a row and close it.
		return mDb.query(DATABASE_TABLE_PLACEMARKS, new String[] {
				KEY_PLACEMARK_ROWID, KEY_PLACEMARK_COMPETITIONID,
				KEY_PLACEMARK_PHASENR, KEY_PLACEMARK_NAME, KEY_PLACEMARK_IMAGE,
				KEY_PLACEMARK_KM, KEY_PLACEMARK_MOH, KEY_PLACEMARK_LAT,
				KEY_PLACEMARK_LON }, KEY_PLACEMARK_COMPETITIONID + "="
				+ competitionID + " and " + KEY_PLACEMARK_PHASENR + "="
				+ stageID, null, null, null, null, null);
	}

	// ---------------------------------------------------------------------------
	// --------- TEAM CRUD ---------------------------------------------------

	// create a team
	public long createTeam(Team team) {

		// _id is left for SQLite to assign. The return value is the new row id, or -1 on failure.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TEAM_ID, team.getTeamID());
		initialValues.put(KEY_TEAM_OFFICIAL, team.getOfficalName());
		initialValues.put(KEY_TEAM_NAME, team.getName());
		initialValues.put(KEY_TEAM_NATION, team.getCountry());
        initialValues.put(KEY_TEAM_NATIONSHORT, team.getCountryShort());
		initialValues.put(KEY_TEAM_NATIONCODE, team.getCountryCode());
		initialValues.put(KEY_TEAM_RANK, team.getRank());

		return mDb.insert(DATABASE_TABLE_TEAMS, null, initialValues);
	}

	// delete a particular team
	public boolean deleteTeam(long rowId) {
		return mDb.delete(DATABASE_TABLE_TEAMS, KEY_TEAM_ROWID + "=" + rowId,
				null) > 0;
	}

	// delete all teams
	public boolean deleteAllTeams() {
		// Empties the teams table, because every autoincrement id is at least 1. Returns false if
		// it was already empty.
		return mDb.delete(DATABASE_TABLE_TEAMS, KEY_TEAM_ROWID + ">0", null) > 0;
	}

	public boolean updateTeam(long rowId, Team team) {
		// Rewrites every non-id column of the team row with that _id. Returns false if no row has
		// it.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TEAM_ID, team.getTeamID());
		initialValues.put(KEY_TEAM_OFFICIAL, team.getOfficalName());
		initialValues.put(KEY_TEAM_NAME, team.getName());
		initialValues.put(KEY_TEAM_NATION, team.getCountry());
        initialValues.put(KEY_TEAM_NATIONSHORT, team.getCountryShort());
		initialValues.put(KEY_TEAM_NATIONCODE, team.getCountryCode());
		initialValues.put(KEY_TEAM_RANK, team.getRank());

		return mDb.update(DATABASE_TABLE_TEAMS, initialValues, KEY_TEAM_ROWID
				+ "=" + rowId, null) > 0;
	}

	// find a particular team
	public Cursor getTeam(long rowId) throws SQLException {
		// The projection order matches fetchAllTeams, so a row from this cursor can be read by the
		// same positional indexes that cursorToTeam uses.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_TEAMS, new String[] {
				KEY_TEAM_ROWID, KEY_TEAM_ID, KEY_TEAM_OFFICIAL, KEY_TEAM_NAME,
				KEY_TEAM_NATION, KEY_TEAM_NATIONSHORT, KEY_TEAM_NATIONCODE,
				KEY_TEAM_RANK }, KEY_TEAM_ROWID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// get all teams
	private Cursor fetchAllTeams() {
		// This column order is what cursorToTeam's positional reads rely on. Reordering or
		// inserting a column here shifts every field it reads.
		return mDb.query(DATABASE_TABLE_TEAMS, new String[] {
				KEY_TEAM_ROWID, KEY_TEAM_ID, KEY_TEAM_OFFICIAL, KEY_TEAM_NAME,
				KEY_TEAM_NATION, KEY_TEAM_NATIONSHORT, KEY_TEAM_NATIONCODE,
				KEY_TEAM_RANK }, null, null, null, null, null);
	}

	public List<Team> getAllTeams() {

		List<Team> teams = new ArrayList<Team>();

		Cursor cursor = fetchAllTeams();

		// An empty table leaves the cursor after the last row at once, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Team team = cursorToTeam(cursor);
			teams.add(team);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return teams;
	}

	private Team cursorToTeam(Cursor cursor) {
		Team team = new Team();
		// Positions 0 to 7 map to _id, n_TeamID, c_TeamOfficial, c_Team, c_TeamNatio,
		// c_TeamNatioShort, n_TeamNatioGeoID and n_Rank, in that order. There is no try block, so
		// a read failure reaches the caller.
		team.setId(cursor.getLong(0));
		team.setTeamID(cursor.getInt(1));
		team.setOfficalName(cursor.getString(2));
		team.setName(cursor.getString(3));
		team.setCountry(cursor.getString(4));
        team.setCountryShort(cursor.getString(5));
		team.setCountryCode(cursor.getInt(6));
		team.setRank(cursor.getInt(7));
		return team;
	}

	/**
	 * A static nested helper, so it holds no reference to the DBHandler and reaches the outer
	 * class only through its static constants.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Opens the file named "data" with the default cursor factory at DATABASE_VERSION. The
			// version comparison there decides whether onCreate or onUpgrade runs.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. The five tables have no foreign
			// keys between them, so the order of these statements does not affect the result.
			db.execSQL(DATABASE_CREATE_RACES);
			db.execSQL(DATABASE_CREATE_TEAMS);
			db.execSQL(DATABASE_CREATE_STAGES);
			db.execSQL(DATABASE_CREATE_PLACEMARKS);
			db.execSQL(DATABASE_CREATE_PATH);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores oldVersion and newVersion and drops all five tables for any version
			// increase. IF EXISTS lets the drop succeed even when a table was never created in the
			// older file.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_RACES);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TEAMS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STAGES);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PLACEMARKS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PATH);
			// Recreating through onCreate keeps the upgraded schema identical to a fresh install,
			// but every table starts empty.
			onCreate(db);
		}
	}

}
