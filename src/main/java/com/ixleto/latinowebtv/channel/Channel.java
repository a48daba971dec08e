/*
 * Holds one TV channel as parsed from JSON by Gson. The annotations map hyphenated keys such as
 * tv-name onto the fields, and the getters and setters expose them unchanged. ChannelAdapter reads
 * name, url and logo to draw and play an entry.
 */
package com.ixleto.latinowebtv.channel;

import com.google.gson.annotations.SerializedName;

public class Channel {

    /**
     * Gson matches on the annotated key, not the field name, so a field can be renamed freely but
     * changing the string breaks parsing.
     */
    @SerializedName("tv-name")
    private String name;
    @SerializedName("tv-url")
    private String url;
    @SerializedName("tv-logo")
    private String logo;
    @SerializedName("tv-category")
    private String category;
    @SerializedName("tv-id")
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
