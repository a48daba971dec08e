/*
 * Plain record for one saved favourite. The public fields and empty constructor let the database
 * read an entry into it, and toMap builds the same six keys for a write.
 */
package com.ixleto.latinowebtv.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase database model of a /favorites/<uid>/<key> entry.
 */
public class Favorite {
    public String uid;
    public String title;
    public String url;
    public String img;
    /**
     * Epoch milliseconds as a string, as produced by AppUtils.getTimestamp.
     */
    public String timestamp;
    /**
     * The five-argument constructor leaves this alone, so it starts false and is written as false
     * unless changed.
     */
    public boolean isNotAvailable = false;

    public Favorite() {
    }

    public Favorite(String uid, String title, String url, String img, String timestamp) {
        this.uid = uid;
        this.title = title;
        this.url = url;
        this.img = img;
        this.timestamp = timestamp;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Keys match the field names, so a map written from here reads back into the same fields.
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("title", title);
        result.put("url", url);
        result.put("img", img);
        result.put("timestamp", timestamp);
        result.put("isNotAvailable", isNotAvailable);
        return result;
    }

}
