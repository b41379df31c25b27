/*
 * Sends named usage events to analytics: the string constants are the event names, and one shared
 * instance forwards each event to FlurryAgent and, for events without parameters, also to
 * GallupHelper. The instance is created lazily by whichever getInstance overload runs first, and
 * that first call fixes the Context that every later logEvent passes on to GallupHelper. Event
 * parameters, given as a map, reach Flurry only.
 */
package dk.tallazo.cykling.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import dk.tallazo.cykling.analytic.GallupHelper;

import java.util.Map;

public class AnalyticLogEvents {

    /**
     * Each constant's value, not its name, is the event string that gets reported, so editing a
     * value changes the name under which that event is recorded.
     */
    public static final String APPLICATION_LAUNCHED = "Application Launched";
    public static final String MENU_OPEN = "Select menu button";

    public static final String RACE_MENU_OPEN = "Select race menu button";
    public static final String MENU_CALENDAR = "Click in Calender menu";
    public static final String MENU_LIVE_STAGE = "Click in Live Stage menu";
    public static final String MENU_NEWS = "Click in News List menu";
    public static final String MENU_UCI_RIDERS= "Click in UCI rider menu";
    public static final String MENU_UCI_TEAMS= "Click in UCI team menu";

    public static final String RACE_ALERTS_OFF = "select race alert OFF";
    public static final String RACE_ALERTS_ON= "select race alert ON";

    public static final String CURRENT_RACE_PAGE_STAGES = "Show list of stages for race";
    public static final String CURRENT_RACE_LIVE_VIEW= "show stage - LIVE VIEW";
    public static final String CURRENT_RACE_SEE_MAP = "Show map";
    public static final String CURRENT_RACE_PRE_RACE= "show PRELIVE VIEW";
    public static final String CURRENT_RACE_STAGE_DESCRIPTION= "Show stage description";
    public static final String CURRENT_RACE_LIVE_BLOG= "Show live blog";
    public static final String CURRENT_RACE_PASTLIVE_VIEW= "Show stage - PAST RACE VIEW";
    public static final String CURRENT_RACE_START_SOUNDTRACK= "Starting streaming Audio";
    public static final String CURRENT_RACE_STOP_SOUNDTRACK= "Ending streaming Audio";

    public static final String RACE_CALENDAR_FRONT_LIST_RACES= "show Calender - MAIN VIEW";
    public static final String RACE_FRONT_PAGE_STAGES= "show Calender STAGES";
    public static final String RACE_FRONT_PAGE_STARTING_LIST= "Show Calender STARTING list";
    public static final String RACE_FRONT_PAGE_STAGE_DETAILS= "Show Calender STAGE DETAILS";
    public static final String RACE_FRONT_PAGE_RACE_STANDING= "Show Calender RACE STANDING";

    public static final String UCI_RANKING_RIDERS_LIST= "Show UCI Riders list";
    public static final String RIDER_PROFILE= "Show a rider_profile";
    public static final String UCI_RANKING_TEAMS_LIST= "Show UCI Team list";
    public static final String TEAM_PROFILE= "Show a team_profile";
    public static final String RACE_FRONT_PAGE= "Show a race front page, via Calendar";

    public static final String NEWS_ALERTS_ON= "Breaking news ON";
    public static final String NEWS_ALERTS_OFF= "Breaking news OFF";
    public static final String NEWS_LIST= "Show newslist";
    public static final String NEWS_ARTICLE= "Show article";
    public static final String NEWS_SETTINGS= "Select news setting";
    public static final String NEWS_SHARE= "Select share button";
    public static final String TV2_PLAY_PLAYING= "Playing TV 2 Play";
    public static final String TV2_PLAY_LOGIN= "Login TV 2 Play";
    public static final String TV2_PLAY_LOGIN_BUTTON = "Select Tv2 Play login button";


    /**
     * Shared instance, created by the first getInstance call and never replaced afterwards.
     */
    private static AnalyticLogEvents ourInstance;
    /**
     * Stays null when the no-argument getInstance created the instance.
     */
    Context context;


    private AnalyticLogEvents(){

    }

    private AnalyticLogEvents(Context context) {
        this.context=context;
    }

    /**
     * Uses the context only when no instance exists yet; once one exists, for example from an
     * earlier call with another context, the argument is ignored.
     */
    public static AnalyticLogEvents getInstance(Context context){
        if (ourInstance== null){
            ourInstance=new AnalyticLogEvents(context);
        }
        return ourInstance;
    }

    /**
     * If this runs before any getInstance(Context), the instance is built without a context and
     * keeps none for the rest of the process.
     */
    public static AnalyticLogEvents getInstance(){
        if (ourInstance== null){
            ourInstance=new AnalyticLogEvents();
        }
        return ourInstance;
    }

    /**
     * Logs to Flurry first, then passes the event to GallupHelper with the stored context, which
     * is null if the instance was made without one.
     */
    public void logEvent(String event){
        FlurryAgent.logEvent(event);
        GallupHelper.getInstance(context).customAction(event);
    }

    /**
     * Only Flurry receives this overload; GallupHelper is not called, so events logged with a map
     * never reach it.
     */
    public void logEvent(String event, Map<String, String> map){
        FlurryAgent.logEvent(event, map);
    }
}
