/*
 * Gson model of one search hit. The article data sits under a fields object whose keys are the
 * dotted names in NewsApi.Ad.Fields.Article, matched as whole strings. Because it is Serializable,
 * it can be put into a Bundle.
 */
package dk.soldaro.android.sportplatform.news.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import dk.soldaro.android.sportplatform.news.io.services.NewsApi;

/**
 * One news article of a search answer.
 */
public class Ad implements Serializable {

  private Fields fields;

  public Fields getFields() {
    return fields;
  }

  public static class Fields implements Serializable {
    /**
     * Primitive, so a missing id reads as 0; video likewise defaults to false.
     */
    @SerializedName(NewsApi.Ad.Fields.Article.ID)
    private int id;
    @SerializedName(NewsApi.Ad.Fields.Article.TITLE)
    private String title;
    /**
     * Parsed with the Gson date format set in NewsModule; null when absent.
     */
    @SerializedName(NewsApi.Ad.Fields.Article.UPDATED)
    private Date updated;
    @SerializedName(NewsApi.Ad.Fields.Article.IMAGE)
    private String image;
    @SerializedName(NewsApi.Ad.Fields.Article.WEB_URL)
    private String webUrl;
    @SerializedName(NewsApi.Ad.Fields.Article.VIDEO)
    private boolean video;
    @SerializedName(NewsApi.Ad.Fields.Article.BODY)
    private String body;

    public int getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public Date getUpdated() {
      return updated;
    }

    public String getImage() {
      return image;
    }

    public String getWebUrl() {
      return webUrl;
    }

    public boolean isVideo() {
      return video;
    }

    public String getBody() {
      return body;
    }
  }
}
