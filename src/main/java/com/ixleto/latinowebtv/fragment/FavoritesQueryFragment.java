/*
 * Supplies the favorites query: the node under "favorites" keyed by getUid(), such as
 * "favorites/u1" for user "u1".
 */
package com.ixleto.latinowebtv.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class FavoritesQueryFragment extends FavoritesFragment {

    @Override
    public Query getFavoritesQuery(DatabaseReference databaseReference) {

        return databaseReference
                .child("favorites")
                .child(getUid());

    }

}
