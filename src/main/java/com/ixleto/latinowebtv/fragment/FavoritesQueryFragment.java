package com.ixleto.latinowebtv.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.k;

public class FavoritesQueryFragment extends FavoritesFragment {

    /**
     * Query keyed by "favorites", then getUid(). The dialog writes favorites at "/favorites/<user
     * id>/<key>".
     */
    @Override
    public k getFavoritesQuery(DatabaseReference databaseReference) {

        return databaseReference
                .a("favorites")
                .a(getUid());

    }

}
