/*
 * Presets every inherited setting in the constructor: the news category, the space-separated query
 * terms, broadcast id 82 and an empty commentary URL.
 */
package dk.tallazo.cykling.sync;

public class SyncAppSettingsDefault extends SyncAppSettings {

    public static final String CATEGORY_KEY = "tv2_news";
    public static final String QUERY_STRING = "tv2_news_taxonomy_sport_12c6fc06 tv2_news_sporten_tour2014 tv2_news_sport_cykling tv2_news_section_tv2paatour";
    public static final int TV2_BROADCAST_ID = 82;
    public static final String TV2_COMMENTARY_URL = "";

    /**
     * Gson also serializes superclass fields, so toJson on this instance emits the four dotted
     * keys.
     */
    public SyncAppSettingsDefault() {
        setCategoryKey(CATEGORY_KEY);
        setQueryString(QUERY_STRING);
        setTv2PlayBroadcastId(TV2_BROADCAST_ID);
        setTv2CommentaryUrl(TV2_COMMENTARY_URL);
    }
}
