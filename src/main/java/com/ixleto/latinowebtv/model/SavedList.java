/*
 * Holds a user's email and name; isDefaultList starts false and neither constructor sets it.
 */
package com.ixleto.latinowebtv.model;

/**
 * Firebase database model of the /users/<uid> node. The public fields and the no-arg constructor
 * let records map onto it.
 */
public class SavedList {
    public String email;
    public String name;
    public boolean isDefaultList = false;

    public SavedList() {
    }

    public SavedList(String email, String name) {
        this.email = email;
        this.name = name;
    }

}
