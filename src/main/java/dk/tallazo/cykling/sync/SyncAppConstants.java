package dk.tallazo.cykling.sync;

/**
 * These strings are the JSON names of SyncAppSettings fields. Changing one changes the key that is
 * read and written.
 */
public interface SyncAppConstants {

    /**
     * News API category key.
     */
    public static final String NEWS_CATEGORY_KEY = "news.categoryKey";

    /**
     * News API query string.
     */
    public static final String NEWS_QUERY_STRING = "news.queryString";

    /**
     * TV2 Play constants.
     */
    public static final String TV2_PLAY_BROADCAST_ID = "tv2.play.broadcast.id";

    /**
     * TV2 commentary feed url.
     */
    public static final String TV2_COMMENTARY_URL = "tv2.commentary.url";

}
