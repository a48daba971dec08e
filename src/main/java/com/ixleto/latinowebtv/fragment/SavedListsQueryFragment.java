/*
 * Supplies the list query: the node under "save-lists" keyed by the id that getUserId() returns.
 */
package com.ixleto.latinowebtv.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class SavedListsQueryFragment extends ListFragment {

    @Override
    public Query buildQuery(DatabaseReference ref) {

        return ref.child("save-lists").child(getUserId());
    }

}
