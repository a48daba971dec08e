/*
 * Plain playlist record with public fields and a no-arg constructor, the shape Firebase's database
 * mapping needs. toMap returns the same five values in a map keyed by field name, and @Exclude
 * keeps Firebase from treating toMap as a property.
 */
package com.ixleto.latinowebtv.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Playlist {
    public String uid;
    public String title;
    public String link;
    public String timestamp;
    /**
     * Stays false when the object is built by the no-arg constructor.
     */
    public boolean isDefaultList = false;

    public Playlist() {
    }

    public Playlist(String uid, String title, String link, String timestamp, boolean isDefaultList) {
        this.uid = uid;
        this.title = title;
        this.link = link;
        this.timestamp = timestamp;
        this.isDefaultList = isDefaultList;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("title", title);
        result.put("link", link);
        result.put("timestamp", timestamp);
        result.put("isDefaultList", isDefaultList);
        return result;
    }

}
