package com.ixleto.latinowebtv.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.k;

public class SavedListsQueryFragment extends ListFragment {

    /**
     * Query keyed by "save-lists" and then getUserId().
     */
    @Override
    public k buildQuery(DatabaseReference ref) {

        return ref.a("save-lists").a(getUserId());
    }

}
