/*
 * Holds four mutable app settings whose Gson JSON keys are the dotted constants from
 * SyncAppConstants instead of the field names. toJson serializes this object through a new Gson,
 * giving a flat object such as {"news.categoryKey":"...","tv2.play.broadcast.id":82}. The same
 * keys are used when Gson reads the settings back.
 */
package dk.tallazo.cykling.sync;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SyncAppSettings {
    @SerializedName(SyncAppConstants.NEWS_CATEGORY_KEY)
    private String categoryKey;

    @SerializedName(SyncAppConstants.NEWS_QUERY_STRING)
    private String queryString;

    @SerializedName(SyncAppConstants.TV2_PLAY_BROADCAST_ID)
    private int tv2PlayBroadcastId;

    @SerializedName(SyncAppConstants.TV2_COMMENTARY_URL)
    private String tv2CommentaryUrl;

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public int getTv2PlayBroadcastId() {
        return tv2PlayBroadcastId;
    }

    public void setTv2PlayBroadcastId(int tv2PlayBroadcastId) {
        this.tv2PlayBroadcastId = tv2PlayBroadcastId;
    }

    public String getTv2CommentaryUrl() {
        return tv2CommentaryUrl;
    }

    public void setTv2CommentaryUrl(String tv2CommentaryUrl) {
        this.tv2CommentaryUrl = tv2CommentaryUrl;
    }

    @Override public String toString() {
        return "SyncAppSettings{" +
                "categoryKey='" + categoryKey + '\'' +
                ", queryString='" + queryString + '\'' +
                ", tv2PlayBroadcastId=" + tv2PlayBroadcastId +
                ", tv2CommentaryUrl='" + tv2CommentaryUrl + '\'' +
                '}';
    }

    public String toJson() {
        // A default Gson omits null fields, so a null categoryKey yields no news.categoryKey key
        // at all, while tv2PlayBroadcastId always appears.
        return new Gson().toJson(this);
    }
}
