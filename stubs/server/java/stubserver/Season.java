/*
 * Part of the replacement server standing in for the app's remote services: the season's sport
 * data (races, stages, teams, riders, results, standings, live positions, POI riders), the stage
 * KML files and the broadcast-info entries, all computed from data/season.json for one request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Season {

    static final String DATE = "yyyy-MM-dd HH:mm:ss.S";
    static final int GC = 9999999, STAGE = 9999998, POINTS = 9999995, MOUNTAIN = 9999996, YOUNG = 9999994,
            TEAM = 9999992, TIME_TRIAL = 9999990;
    private static final int[] TIME_TRIAL_EVENTS = {12146, 10637, 10636};
    private static final Pattern SPEC = Pattern.compile("(now|today)([+-]\\d+)?([mhd])?(?: (\\d{1,2}):(\\d{2}))?");

    private final JsonObject data;
    private final Date now;
    private final TimeZone zone;
    private final Map<Integer, JsonObject> riders = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    private final List<Stage> stages = new ArrayList<>();

    /** One stage with its race and its start and end resolved against now. */
    private final class Stage {
        final JsonObject race, s;
        final int idx;
        final Date start, end;

        Stage(JsonObject race, JsonObject s, int idx) {
            this.race = race;
            this.s = s;
            this.idx = idx;
            start = at(s.get("start").getAsString(), now, zone);
            end = at(s.get("end").getAsString(), now, zone);
        }

        int phase() {
            return s.get("phaseId").getAsInt();
        }

        boolean started() {
            return !now.before(start);
        }

        boolean finished() {
            return now.after(end);
        }

        boolean timeTrial() {
            for (int id : TIME_TRIAL_EVENTS) {
                if (id == s.get("eventId").getAsInt()) return true;
            }
            return false;
        }
    }

    Season(JsonObject data, Date now) {
        this.data = data;
        this.now = now;
        zone = TimeZone.getTimeZone(data.get("raceZone").getAsString());
        for (JsonElement t : data.getAsJsonArray("teams")) teams.put(id(t), t.getAsJsonObject());
        for (JsonElement r : data.getAsJsonArray("riders")) riders.put(id(r), r.getAsJsonObject());
        for (JsonElement race : data.getAsJsonArray("races")) {
            JsonArray st = race.getAsJsonObject().getAsJsonArray("stages");
            for (int i = 0; i < st.size(); i++) stages.add(new Stage(race.getAsJsonObject(), st.get(i).getAsJsonObject(), i));
        }
    }

    /** The rows of one getInfostradaSportData query, or null for an unknown queryId. */
    JsonArray query(String queryId, Map<String, String> q) {
        int comp = num(q, "where[n_competitionid]"), phase = num(q, "where[n_phaseid]");
        int person = num(q, "where[n_personid]"), team = num(q, "where[n_teamid]"), dnf = num(q, "where[with_dnf]");
        JsonArray rows = new JsonArray();
        if (queryId == null) return null;
        switch (queryId) {
            case "getNextLiveRaces":
                Date day = day(q.get("where[localUserDate]"));
                for (Stage st : stages) {
                    if (day != null && st.start.before(plusDays(day, 1)) && !st.end.before(day)) rows.add(stageRow(st));
                }
                return rows;
            case "getMainPhases":
                for (JsonElement race : data.getAsJsonArray("races")) rows.add(raceRow(race.getAsJsonObject()));
                return rows;
            case "getSeasonRacesOverviewNew":
                for (JsonElement race : data.getAsJsonArray("races")) {
                    if (stagesOf(race.getAsJsonObject()).size() > 1) rows.add(raceRow(race.getAsJsonObject()));
                    for (Stage st : stagesOf(race.getAsJsonObject())) rows.add(stageRow(st));
                }
                return rows;
            case "getSeasonRacesTeams":
            case "getSeasonRacesTeamProfile":
                List<JsonObject> byRank = new ArrayList<>(teams.values());
                Collections.sort(byRank, Comparator.comparingInt(t -> t.get("rank").getAsInt()));
                for (JsonObject t : byRank) {
                    if (team == 0 || team == id(t)) rows.add(teamRow(t));
                }
                return rows;
            case "getSeasonTeamParticipants":
            case "getSeasonTeamParticipantProfile":
            case "getRiderDetails":
                for (JsonObject r : riders.values()) {
                    if ((team == 0 || team == r.get("team").getAsInt()) && (person == 0 || person == id(r))) rows.add(profileRow(r));
                }
                return rows;
            case "getIndividualRanking":
                List<JsonObject> ranked = new ArrayList<>(riders.values());
                Collections.sort(ranked, Comparator.comparingInt(r -> r.get("uci").getAsInt()));
                for (JsonObject r : ranked) {
                    if (comp == data.get("uciRanking").getAsInt()) rows.add(profileRow(r));
                }
                return rows;
            case "getRiderResults":
                return riderResults(person);
            case "getPointsOfInterestResults":
                return standings(comp, phase, num(q, "where[n_eventid]"), dnf != 0);
            case "getPointsOfInterestResults11":
                return standings(comp, phase, TIME_TRIAL, false);
            case "getPointsOfInterestResultsNew":
                return poiRiders(comp, phase, num(q, "where[n_poiPhaseId]"));
            case "getCurrentRacePosition111":
                return live(comp, phase, dnf != 0);
            case "getSeasonCyclingRiders":
                return startingList(comp, phase);
            default:
                return null;
        }
    }

    // ---- rows

    private JsonObject stageRow(Stage st) {
        JsonObject o = new JsonObject();
        o.addProperty("n_CompetitionID", id(st.race));
        o.addProperty("c_Competition", str(st.race, "name"));
        o.addProperty("c_Phase", str(st.s, "name"));
        o.addProperty("n_NrOfPhases", 1);
        o.addProperty("n_PhaseNr", st.s.get("nr").getAsInt());
        o.addProperty("c_PhaseEvent", str(st.s, "event"));
        o.addProperty("n_phaseEventID", st.s.get("eventId").getAsInt());
        o.addProperty("n_phaseid", st.phase());
        JsonArray results = st.s.getAsJsonArray("results");
        place(o, st.race, str(st.s, "from"), str(st.s, "to"), st.s.get("meters").getAsInt(), st.start, st.end,
                st.finished() && results.size() > 0 ? results.get(0).getAsJsonArray().get(0).getAsInt() : 0);
        return o;
    }

    /** A race row (Race model): the same keys as a stage row except c_Phase. */
    private JsonObject raceRow(JsonObject race) {
        List<Stage> st = stagesOf(race);
        Stage first = st.get(0), last = st.get(st.size() - 1);
        boolean single = st.size() == 1;
        JsonObject o = new JsonObject();
        o.addProperty("n_CompetitionID", id(race));
        o.addProperty("c_Competition", str(race, "name"));
        o.addProperty("n_NrOfPhases", st.size());
        o.addProperty("n_PhaseNr", single ? 1 : 0);
        o.addProperty("c_PhaseEvent", single ? str(first.s, "event") : "Overall");
        o.addProperty("n_phaseEventID", single ? first.s.get("eventId").getAsInt() : 0);
        o.addProperty("n_phaseid", race.get("phaseId").getAsInt());
        int meters = 0;
        for (Stage s : st) meters += s.s.get("meters").getAsInt();
        JsonArray gc = last.finished() ? standings(id(race), race.get("phaseId").getAsInt(), GC, false) : new JsonArray();
        place(o, race, str(first.s, "from"), str(last.s, "to"), meters, first.start, last.end,
                gc.size() > 0 ? gc.get(0).getAsJsonObject().get("n_PersonID").getAsInt() : 0);
        return o;
    }

    private void place(JsonObject o, JsonObject race, String from, String to, int meters, Date start, Date end, int winner) {
        int country = race.get("country").getAsInt();
        o.addProperty("c_StartLocation", from);
        o.addProperty("c_Location", to);
        o.addProperty("c_Class", str(race, "class"));
        o.addProperty("c_Gender", str(race, "gender"));
        o.addProperty("c_Country", country(country, 0));
        o.addProperty("c_CountryShort", country(country, 1));
        o.addProperty("contry_code", country);
        o.addProperty("differencetoutc", race.get("utc").getAsInt());
        o.addProperty("dststartdate", dst(start, false));
        o.addProperty("dstenddate", dst(start, true));
        o.addProperty("d_broadcast", str(race, "broadcast"));
        o.addProperty("c_NotificationType", now.before(start) ? "Not started" : now.after(end) ? "Finished" : "Started");
        if (winner != 0) {
            o.addProperty("c_winner", name(riders.get(winner)));
            o.addProperty("c_winnerteam", str(teams.get(riders.get(winner).get("team").getAsInt()), "name"));
        }
        o.addProperty("c_Result", String.valueOf(meters));
        o.addProperty("d_PhaseStartDateTimeLocal", format(start, DATE, zone));
        o.addProperty("d_PhaseEndDateTimeLocal", format(end, DATE, zone));
    }

    private JsonObject teamRow(JsonObject t) {
        JsonObject o = new JsonObject();
        int country = t.get("country").getAsInt();
        o.addProperty("n_TeamID", id(t));
        o.addProperty("c_Team", str(t, "name"));
        o.addProperty("c_TeamShort", str(t, "short"));
        o.addProperty("c_TeamAbb", str(t, "abb"));
        o.addProperty("c_TeamOfficial", str(t, "official"));
        o.addProperty("c_TeamNatio", country(country, 0));
        o.addProperty("c_TeamNatioShort", country(country, 1));
        o.addProperty("n_TeamNatioGeoID", country);
        o.addProperty("n_TeamContinentGeoID", 1);
        o.addProperty("n_TeamCode", t.get("code").getAsInt());
        o.addProperty("n_Rank", t.get("rank").getAsInt());
        return o;
    }

    /** The keys every rider row carries, under each spelling the app's models read. */
    private JsonObject riderRow(JsonObject r) {
        JsonObject o = new JsonObject();
        JsonObject t = teams.get(r.get("team").getAsInt());
        int country = r.get("country").getAsInt();
        o.addProperty("n_PersonID", id(r));
        o.addProperty("c_Person", name(r));
        o.addProperty("c_person", name(r));
        o.addProperty("c_PersonNatio", country(country, 0));
        o.addProperty("c_PersonNatioShort", country(country, 1));
        o.addProperty("country_code", country);
        o.addProperty("contry_code", country);
        for (String key : new String[]{"c_ShirtNr", "c_shirtnr", "c_shirtNr"}) o.addProperty(key, str(r, "shirt"));
        for (String key : new String[]{"n_TeamID", "n_teamid", "c_teamid", "n_teamId"}) o.addProperty(key, id(t));
        o.addProperty("c_Team", str(t, "name"));
        o.addProperty("c_team", str(t, "name"));
        o.addProperty("n_TeamNatioGeoID", t.get("country").getAsInt());
        return o;
    }

    private JsonObject profileRow(JsonObject r) {
        JsonObject o = riderRow(r);
        Calendar c = Calendar.getInstance(zone);
        c.setTime(now);
        String born = (c.get(Calendar.YEAR) - r.get("age").getAsInt()) + "-" + str(r, "birthday") + " 00:00:00.0";
        o.addProperty("c_PersonFirstName", str(r, "first"));
        o.addProperty("c_PersonLastName", str(r, "last"));
        o.addProperty("c_PersonOfficial", str(r, "last").toUpperCase() + " " + str(r, "first"));
        o.addProperty("n_PersonNatioGeoID", r.get("country").getAsInt());
        o.addProperty("d_PersonDateOfBirth", born);
        o.addProperty("d_personDateOfBirth", born);
        o.addProperty("n_PersonHeight", r.get("height").getAsInt());
        o.addProperty("n_PersonWeight", r.get("weight").getAsInt());
        o.addProperty("n_personweight", r.get("weight").getAsInt());
        o.addProperty("c_Teamofficial", str(teams.get(r.get("team").getAsInt()), "official"));
        o.addProperty("n_Rank", r.get("uci").getAsInt());
        o.addProperty("lastUpdated", format(now, DATE, zone));
        return o;
    }

    // ---- results and standings

    private JsonArray riderResults(int person) {
        List<Stage> done = new ArrayList<>(stages);
        Collections.sort(done, (a, b) -> b.end.compareTo(a.end));
        JsonArray rows = new JsonArray();
        for (Stage st : done) {
            JsonArray results = st.finished() ? st.s.getAsJsonArray("results") : new JsonArray();
            for (int i = 0; i < results.size(); i++) {
                JsonArray res = results.get(i).getAsJsonArray();
                if (res.get(0).getAsInt() != person) continue;
                JsonObject o = new JsonObject();
                o.addProperty("c_Competition", str(st.race, "name"));
                o.addProperty("c_phase", str(st.s, "name"));
                o.addProperty("c_Result", time(res.get(1).getAsInt()));
                o.addProperty("n_ranksort", i + 1);
                o.addProperty("differencetoutc", st.race.get("utc").getAsInt());
                o.addProperty("dststartdate", dst(st.start, false));
                o.addProperty("dstenddate", dst(st.start, true));
                o.addProperty("d_PhaseEndDateTimeLocal", format(st.end, DATE, zone));
                rows.add(o);
            }
        }
        return rows;
    }

    /**
     * Standings of an event after the given phase: a stage counts its own and earlier finished
     * stages; the race's main phase counts all of them. Riders out of the race are left out, or
     * added at the end with their c_ResultSuffix when withDnf is set.
     */
    private JsonArray standings(int comp, int phase, int event, boolean withDnf) {
        JsonArray rows = new JsonArray();
        JsonObject race = race(comp);
        if (race == null) return rows;
        List<Stage> st = stagesOf(race);
        Stage stage = phase == race.get("phaseId").getAsInt() && st.size() == 1 ? st.get(0) : null;
        int upto = phase == race.get("phaseId").getAsInt() ? st.size() - 1 : -1;
        for (Stage s : st) {
            if (s.phase() == phase) {
                stage = s;
                upto = s.idx;
            }
        }
        if (upto < 0) return rows;
        Map<Integer, Stage> out = outRiders(st, upto);
        List<Stage> counted = new ArrayList<>();
        for (Stage s : st) {
            if (s.idx <= upto && s.finished() && s.s.getAsJsonArray("results").size() > 0) counted.add(s);
        }
        String type;
        List<int[]> ranking = new ArrayList<>();
        if (event == STAGE || event == TIME_TRIAL) {
            type = event == STAGE ? "stage" : "timetrial";
            if (stage != null && stage.started() && (event == STAGE || stage.timeTrial())) {
                for (JsonElement res : stage.s.getAsJsonArray("results")) {
                    ranking.add(new int[]{res.getAsJsonArray().get(0).getAsInt(), res.getAsJsonArray().get(1).getAsInt()});
                }
            }
        } else if (event == GC || event == YOUNG) {
            type = event == GC ? "lead" : "young";
            for (int[] r : totals(counted, out)) {
                if (event == GC || riders.get(r[0]).get("age").getAsInt() <= 25) ranking.add(r);
            }
        } else if (event == POINTS || event == MOUNTAIN) {
            type = event == POINTS ? "points" : "mountain";
            ranking = points(counted, out, event == POINTS);
        } else if (event == TEAM) {
            return teamStandings(counted, phase);
        } else {
            return rows;
        }
        boolean byTime = event != POINTS && event != MOUNTAIN;
        for (int i = 0; i < ranking.size(); i++) {
            JsonObject o = riderRow(riders.get(ranking.get(i)[0]));
            int value = ranking.get(i)[1];
            o.addProperty("c_type", type);
            o.addProperty("n_phaseid", phase);
            o.addProperty("c_rank", i + 1);
            o.addProperty("c_result", !byTime ? String.valueOf(value)
                    : i == 0 ? time(value) : "+ " + time(value - ranking.get(0)[1]));
            rows.add(o);
        }
        if (withDnf) {
            for (Map.Entry<Integer, Stage> e : out.entrySet()) {
                JsonObject o = riderRow(riders.get(e.getKey()));
                o.addProperty("c_type", type);
                o.addProperty("n_phaseid", phase);
                o.addProperty("c_ResultSuffix", suffix(e.getValue(), e.getKey()));
                rows.add(o);
            }
        }
        return rows;
    }

    /** [person, total seconds] of the riders who finished every counted stage, fastest first. */
    private List<int[]> totals(List<Stage> counted, Map<Integer, Stage> out) {
        List<int[]> list = new ArrayList<>();
        if (counted.isEmpty()) return list;
        Map<Integer, int[]> sum = new HashMap<>();
        for (Stage s : counted) {
            for (JsonElement res : s.s.getAsJsonArray("results")) {
                int[] t = sum.get(res.getAsJsonArray().get(0).getAsInt());
                if (t == null) sum.put(res.getAsJsonArray().get(0).getAsInt(), t = new int[2]);
                t[0] += res.getAsJsonArray().get(1).getAsInt();
                t[1]++;
            }
        }
        for (JsonElement res : counted.get(counted.size() - 1).s.getAsJsonArray("results")) {
            int person = res.getAsJsonArray().get(0).getAsInt();
            int[] t = sum.get(person);
            if (t[1] == counted.size() && !out.containsKey(person)) list.add(new int[]{person, t[0]});
        }
        Collections.sort(list, Comparator.comparingInt(r -> r[1]));
        return list;
    }

    /** Points by finishing place and at the sprints, or mountain points at the climbs; most first. */
    private List<int[]> points(List<Stage> counted, Map<Integer, Stage> out, boolean sprint) {
        Map<Integer, Integer> sum = new LinkedHashMap<>();
        JsonArray table = data.getAsJsonArray("finishPoints");
        for (Stage s : counted) {
            JsonArray results = s.s.getAsJsonArray("results");
            for (int i = 0; sprint && i < results.size() && i < table.size(); i++) {
                sum.merge(results.get(i).getAsJsonArray().get(0).getAsInt(), table.get(i).getAsInt(), Integer::sum);
            }
            for (JsonElement poi : s.s.getAsJsonArray("pois")) {
                if (!str(poi.getAsJsonObject(), "icon").equals(sprint ? "sprint" : "climb")) continue;
                for (JsonElement r : poi.getAsJsonObject().getAsJsonArray("riders")) {
                    sum.merge(r.getAsJsonArray().get(0).getAsInt(), r.getAsJsonArray().get(1).getAsInt(), Integer::sum);
                }
            }
        }
        List<int[]> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : sum.entrySet()) {
            if (!out.containsKey(e.getKey())) list.add(new int[]{e.getKey(), e.getValue()});
        }
        Collections.sort(list, (a, b) -> b[1] - a[1]);
        return list;
    }

    /** Teams by the summed times of their two best riders on each counted stage. */
    private JsonArray teamStandings(List<Stage> counted, int phase) {
        Map<Integer, int[]> sum = new LinkedHashMap<>();
        for (Stage s : counted) {
            Map<Integer, List<Integer>> times = new HashMap<>();
            for (JsonElement res : s.s.getAsJsonArray("results")) {
                int team = riders.get(res.getAsJsonArray().get(0).getAsInt()).get("team").getAsInt();
                times.computeIfAbsent(team, k -> new ArrayList<>()).add(res.getAsJsonArray().get(1).getAsInt());
            }
            for (Map.Entry<Integer, List<Integer>> e : times.entrySet()) {
                if (e.getValue().size() < 2) continue;
                Collections.sort(e.getValue());
                int[] t = sum.computeIfAbsent(e.getKey(), k -> new int[2]);
                t[0] += e.getValue().get(0) + e.getValue().get(1);
                t[1]++;
            }
        }
        List<int[]> list = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : sum.entrySet()) {
            if (e.getValue()[1] == counted.size()) list.add(new int[]{e.getKey(), e.getValue()[0]});
        }
        Collections.sort(list, Comparator.comparingInt(r -> r[1]));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject t = teams.get(list.get(i)[0]);
            int country = t.get("country").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("c_type", "team");
            o.addProperty("n_phaseid", phase);
            o.addProperty("c_rank", i + 1);
            o.addProperty("c_person", str(t, "name"));
            o.addProperty("c_team", str(t, "name"));
            o.addProperty("n_teamid", id(t));
            o.addProperty("c_teamid", id(t));
            o.addProperty("c_PersonNatio", country(country, 0));
            o.addProperty("c_PersonNatioShort", country(country, 1));
            o.addProperty("n_TeamNatioGeoID", country);
            o.addProperty("country_code", country);
            o.addProperty("contry_code", country);
            o.addProperty("c_result", i == 0 ? time(list.get(0)[1]) : "+ " + time(list.get(i)[1] - list.get(0)[1]));
            rows.add(o);
        }
        return rows;
    }

    /** Riders out of the race in the started stages up to the given one, with the stage they left in. */
    private Map<Integer, Stage> outRiders(List<Stage> st, int upto) {
        Map<Integer, Stage> out = new LinkedHashMap<>();
        for (Stage s : st) {
            if (s.idx > upto || !s.started()) continue;
            for (JsonElement o : s.s.getAsJsonArray("out")) out.put(o.getAsJsonArray().get(0).getAsInt(), s);
        }
        return out;
    }

    private String suffix(Stage s, int person) {
        for (JsonElement o : s.s.getAsJsonArray("out")) {
            if (o.getAsJsonArray().get(0).getAsInt() == person) return o.getAsJsonArray().get(1).getAsString();
        }
        return "DNF";
    }

    // ---- live

    /** Live positions of a running stage, leader first; withDnf adds the riders out of the race. */
    private JsonArray live(int comp, int phase, boolean withDnf) {
        JsonArray rows = new JsonArray();
        Stage stage = stage(comp, phase);
        if (stage == null) return rows;
        if (stage.started() && !stage.finished() && stage.s.has("live")) {
            Map<Integer, String> jerseys = new HashMap<>();
            int[] events = {MOUNTAIN, POINTS, GC};
            String[] names = {"Mount", "Green", "Yellow"};
            for (int i = 0; i < events.length; i++) {
                JsonArray standing = standings(comp, phase, events[i], false);
                if (standing.size() > 0) jerseys.put(standing.get(0).getAsJsonObject().get("n_PersonID").getAsInt(), names[i]);
            }
            Map<Integer, Integer> gcRank = new HashMap<>();
            for (JsonElement r : standings(comp, phase, GC, false)) {
                gcRank.put(r.getAsJsonObject().get("n_PersonID").getAsInt(), r.getAsJsonObject().get("c_rank").getAsInt());
            }
            int standing = 1;
            for (JsonElement g : stage.s.getAsJsonArray("live")) {
                JsonObject group = g.getAsJsonObject();
                for (JsonElement id : group.getAsJsonArray("riders")) {
                    JsonObject o = riderRow(riders.get(id.getAsInt()));
                    o.addProperty("n_groupsort", group.get("group").getAsInt());
                    o.addProperty("n_groupsize", group.getAsJsonArray("riders").size());
                    o.addProperty("n_virtual_standing", standing++);
                    if (jerseys.containsKey(id.getAsInt())) o.addProperty("c_jersey", jerseys.get(id.getAsInt()));
                    if (gcRank.containsKey(id.getAsInt())) o.addProperty("n_lead", gcRank.get(id.getAsInt()));
                    o.addProperty("n_deficit", group.get("deficit").getAsInt());
                    o.addProperty("current km", group.get("meters").getAsInt());
                    o.addProperty("currentracetime", (int) ((now.getTime() - stage.start.getTime()) / 60000));
                    o.addProperty("d_timestamp", format(now, DATE, TimeZone.getDefault()));
                    rows.add(o);
                }
            }
        }
        if (withDnf) {
            for (Map.Entry<Integer, Stage> e : outRiders(stagesOf(stage.race), stage.idx).entrySet()) {
                JsonObject o = riderRow(riders.get(e.getKey()));
                o.addProperty("c_ResultSuffix", suffix(e.getValue(), e.getKey()));
                o.addProperty("d_timestamp", format(outTime(e.getValue()), DATE, TimeZone.getDefault()));
                rows.add(o);
            }
        }
        return rows;
    }

    /** When a rider left: half an hour ago (but today) in a running stage, else at the stage's end. */
    private Date outTime(Stage s) {
        if (s.finished()) return s.end;
        Calendar midnight = Calendar.getInstance();
        midnight.setTime(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        midnight.set(Calendar.MILLISECOND, 0);
        Date d = new Date(now.getTime() - 30 * 60000L);
        return d.before(midnight.getTime()) ? midnight.getTime() : d;
    }

    private JsonArray poiRiders(int comp, int phase, int poiId) {
        JsonArray rows = new JsonArray();
        Stage stage = stage(comp, phase);
        if (stage == null || !stage.started()) return rows;
        for (JsonElement p : stage.s.getAsJsonArray("pois")) {
            if (p.getAsJsonObject().get("id").getAsInt() != poiId) continue;
            JsonArray list = p.getAsJsonObject().getAsJsonArray("riders");
            for (int i = 0; i < list.size(); i++) {
                int points = list.get(i).getAsJsonArray().get(1).getAsInt();
                JsonObject o = riderRow(riders.get(list.get(i).getAsJsonArray().get(0).getAsInt()));
                o.addProperty("n_SportID", data.get("sportId").getAsInt());
                o.addProperty("n_CompetitionID", comp);
                o.addProperty("n_MainPhaseID", stage.race.get("phaseId").getAsInt());
                o.addProperty("n_PhaseID", phase);
                o.addProperty("n_Rank", i + 1);
                o.addProperty("c_Result", String.valueOf(points));
                o.addProperty("n_PointsAbs", points * 1000);
                o.addProperty("n_PointsRel", (points - list.get(0).getAsJsonArray().get(1).getAsInt()) * 1000);
                rows.add(o);
            }
        }
        return rows;
    }

    /** The riders at the start: all of the race's riders, less those out in earlier stages. */
    private JsonArray startingList(int comp, int phase) {
        JsonArray rows = new JsonArray();
        JsonObject race = race(comp);
        if (race == null) return rows;
        Stage stage = stage(comp, phase);
        if (stage == null && phase != race.get("phaseId").getAsInt()) return rows;
        Map<Integer, Stage> out = stage == null ? new HashMap<>() : outRiders(stagesOf(race), stage.idx - 1);
        List<JsonObject> list = new ArrayList<>(riders.values());
        Collections.sort(list, Comparator.comparingInt(r -> Integer.parseInt(str(r, "shirt"))));
        for (JsonObject r : list) {
            if (!out.containsKey(id(r))) rows.add(riderRow(r));
        }
        return rows;
    }

    // ---- KML, broadcast info and its pages

    /** The stage KML: a "Route" placemark and one placemark per POI, in route order. */
    String kml(int comp, int phaseNr) {
        JsonObject race = race(comp);
        if (race == null) return null;
        for (Stage st : stagesOf(race)) {
            if (st.s.get("nr").getAsInt() != phaseNr) continue;
            JsonArray route = st.s.getAsJsonArray("route");
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                    .append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>")
                    .append(xml(str(race, "name") + " - " + str(st.s, "name"))).append("</name>\n<Snippet>")
                    .append(xml(str(st.s, "from") + " - " + str(st.s, "to"))).append("</Snippet>\n")
                    .append("<Style id=\"route\"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle></Style>\n")
                    .append("<Folder>\n<Placemark><name>Route</name><LineString><tessellate>1</tessellate><coordinates>");
            for (int i = 0; i < route.size(); i++) {
                JsonArray p = route.get(i).getAsJsonArray();
                b.append(i > 0 ? "\n" : "").append(p.get(0)).append(',').append(p.get(1)).append(',').append(p.get(2));
            }
            b.append("</coordinates></LineString></Placemark>\n");
            for (JsonElement e : st.s.getAsJsonArray("pois")) {
                JsonObject poi = e.getAsJsonObject();
                JsonArray p = route.get(poi.get("at").getAsInt()).getAsJsonArray();
                b.append("<Placemark><name>").append(xml(str(poi, "name"))).append("</name><styleUrl>http://static.example/poi/")
                        .append(str(poi, "icon")).append(".png</styleUrl><Point><coordinates>").append(p.get(0)).append(',')
                        .append(p.get(1)).append(",0</coordinates></Point><km>").append(poi.get("km").getAsFloat())
                        .append("</km><moh>").append(poi.get("moh").getAsInt()).append("</moh><poi_id>")
                        .append(poi.get("id").getAsInt()).append("</poi_id></Placemark>\n");
            }
            return b.append("</Folder>\n</Document>\n</kml>\n").toString();
        }
        return null;
    }

    /** The broadcast-info ads (category tjek_cycling_tv2) of the stages that have pages. */
    List<JsonObject> broadcastAds() {
        List<JsonObject> ads = new ArrayList<>();
        for (Stage st : stages) {
            JsonArray tv = st.s.getAsJsonArray("tv");
            if (tv.size() == 0) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", st.phase());
            f.addProperty("tjek_cycling_tv2.phaseId", st.phase());
            for (JsonElement kind : tv) {
                f.addProperty(kind.getAsString().equals("liveblog") ? "tjek_cycling_tv2.liveBlogURL" : "tjek_cycling_tv2.stageDescriptionURL",
                        "http://broadcast-info.example/pages/" + kind.getAsString() + "-" + st.phase() + ".html");
            }
            JsonObject ad = new JsonObject();
            ad.addProperty("categoryKey", "tjek_cycling_tv2");
            ad.add("fields", f);
            ads.add(ad);
        }
        return ads;
    }

    /** The HTML page of a broadcast-info URL ("liveblog" or "description"), or null. */
    String page(String kind, int phase) {
        for (Stage st : stages) {
            if (st.phase() != phase || !st.s.getAsJsonArray("tv").contains(new JsonPrimitive(kind))) continue;
            String title = xml(str(st.race, "name") + ", " + str(st.s, "name"));
            String route = xml(str(st.s, "from") + " - " + str(st.s, "to")) + ", " + st.s.get("meters").getAsInt() / 1000 + " km";
            String text = kind.equals("liveblog")
                    ? "<h1>Live blog: " + title + "</h1><p>" + route + "</p><p>Start " + format(st.start, "HH:mm", zone) + ".</p>"
                    : "<h1>" + title + "</h1><p>" + xml(str(st.s, "event")) + ": " + route + ".</p>";
            return "<html><head><title>" + title + "</title></head><body>" + text + "</body></html>";
        }
        return null;
    }

    // ---- helpers

    private JsonObject race(int comp) {
        for (JsonElement r : data.getAsJsonArray("races")) {
            if (id(r) == comp) return r.getAsJsonObject();
        }
        return null;
    }

    private List<Stage> stagesOf(JsonObject race) {
        List<Stage> list = new ArrayList<>();
        for (Stage s : stages) {
            if (s.race == race) list.add(s);
        }
        return list;
    }

    private Stage stage(int comp, int phase) {
        for (Stage s : stages) {
            if (id(s.race) == comp && s.phase() == phase) return s;
        }
        return null;
    }

    private String country(int code, int field) {
        return data.getAsJsonObject("countries").getAsJsonArray(String.valueOf(code)).get(field).getAsString();
    }

    private Date day(String text) {
        SimpleDateFormat f = new SimpleDateFormat("y-M-d");
        f.setTimeZone(zone);
        try {
            return text == null ? null : f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private Date plusDays(Date d, int days) {
        Calendar c = Calendar.getInstance(zone);
        c.setTime(d);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** Start (02:00, last Sunday of March) or end (03:00, last Sunday of October) of the date's DST year. */
    private String dst(Date d, boolean end) {
        Calendar c = Calendar.getInstance(zone);
        c.setTime(d);
        LocalDate sunday = LocalDate.of(c.get(Calendar.YEAR), end ? 10 : 3, 31).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        return sunday + (end ? " 03:00:00.0" : " 02:00:00.0");
    }

    /** Resolves "now[+-N](m|h|d)" or "today[+-N] HH:mm" in the given zone. */
    static Date at(String spec, Date now, TimeZone tz) {
        Matcher m = SPEC.matcher(spec);
        if (!m.matches()) throw new IllegalArgumentException("Bad date spec: " + spec);
        Calendar c = Calendar.getInstance(tz);
        c.setTime(now);
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        if (m.group(1).equals("now")) {
            c.add("d".equals(m.group(3)) ? Calendar.DATE : "h".equals(m.group(3)) ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, n);
        } else {
            c.add(Calendar.DATE, n);
            c.set(Calendar.HOUR_OF_DAY, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
            c.set(Calendar.MINUTE, m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
            c.set(Calendar.SECOND, 0);
        }
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static String format(Date d, String pattern, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(tz);
        return f.format(d);
    }

    /** Seconds as "h:mm:ss", or "m:ss" under an hour. */
    private static String time(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    private static String name(JsonObject rider) {
        return str(rider, "first") + " " + str(rider, "last");
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int num(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
