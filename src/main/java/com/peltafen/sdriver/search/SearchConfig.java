/*
 * Holds search settings parsed from JSON by Gson, with JSON keys mapped to fields by
 * @SerializedName. The no-arg constructor sets defaults of type 1, 5 results and distance 5000,
 * and Gson uses it, so keys missing from the JSON keep those defaults.
 */
package com.peltafen.sdriver.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.CommonUtils;
import unnamed.Configurable;

/**
 * Luu du lieu kieu tim kiem
 */
public class SearchConfig implements Configurable {

  public static final int TYPE_DEFAULT = 1;

  public SearchConfig() {
    this.searchType = TYPE_DEFAULT;
    this.resultSize = 5;
    this.searchDistance = 5000;

  }

  /**
   * cac kieu tra ve ket qua tim kiem
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SearchType {
  }

  @SerializedName("type")
  public int searchType;
  @SerializedName("url")
  public String apiUrl;
  @SerializedName("keys")
  public String apiKeys;
  @SerializedName("size")
  public int resultSize;
  @SerializedName("distance")
  public int searchDistance;
  @SerializedName("keygg")
  public String geoKey;

  /**
   * Never returns null: null input, a parse failure (logged with the input) or the JSON literal
   * null all yield a default config.
   */
  public static SearchConfig fromJson(String json) {
    SearchConfig config = null;
    try {
      if (json != null) {
        Gson gson = new GsonBuilder().create();
        config = gson.fromJson(json, SearchConfig.class);
      }
    } catch (Exception e) {
      StringBuilder b = new StringBuilder();
      b.append("getJsonObj setting.value: " + json + "; ").append("Exception =");
      CommonUtils.logException(e, b);
    }
    return config == null ? new SearchConfig() : config;
  }
}
