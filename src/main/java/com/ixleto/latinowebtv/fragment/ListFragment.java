/*
 * Lists the user's saved playlists from Firebase Realtime Database and lets each row be made the
 * default, edited or deleted. A subclass supplies the query through buildQuery, which gets the
 * root reference set in onCreateView. onActivityCreated builds a FirebaseRecyclerAdapter over that
 * query. Each row writes back through transactions on the save-lists child keyed by the list's
 * owner uid and the row key. onDataChanged switches between the list and an empty-state view.
 * Picking a new default clears the flag on the list remembered in preferences, sets it on the
 * tapped list and restarts MainActivity.
 */
package com.ixleto.latinowebtv.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.ixleto.latinowebtv.MainActivity;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.adapter.ListViewHolder;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.span.AppUtils;

public abstract class ListFragment extends Fragment {

    private static final String TAG = ListFragment.class.getSimpleName();

    /**
     * Root database reference, set in onCreateView; it is the base for the subclass query and for
     * every write path below.
     */
    private DatabaseReference database;
    /**
     * Replaced each time onActivityCreated runs; the old instance is cleaned up first so that only
     * one adapter listens to the query.
     */
    private FirebaseRecyclerAdapter<Playlist, ListViewHolder> adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The views of this instance's layout. Both are assigned in onCreateView and must be set before
     * onActivityCreated runs.
     */
    RecyclerView recyclerView;
    LinearLayout noMessagesView;
    /**
     * Holds the key of the current default list; it is written whenever a row whose model has
     * isDefaultList true is bound.
     */
    AppPreferences preferences;

    /**
     * Filled by ListFragment_ViewBinding in onCreateView. It uses the same id as noMessagesView,
     * so both fields refer to the same view.
     */
    @BindView(R.id.noMessages)
    LinearLayout mNoMessages;
    @BindView(R.id.noMessagesText)
    TextView mNoMessagesText;

    /**
     * Receives the root reference and returns the query whose results fill the list; it is called
     * once per onActivityCreated.
     */
    public abstract Query buildQuery(DatabaseReference databaseReference);

    /**
     * Requires a signed-in user; FirebaseAuth's getCurrentUser returns null when nobody is signed
     * in, and getUid would then throw.
     */
    public String getUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Only shows the message box; showEmptyState is what hides the list.
     */
    public void showEmptyMessage(String message) {
        mNoMessagesText.setText(message);
        mNoMessages.setVisibility(View.VISIBLE);
    }

    /**
     * true hides the list and shows the empty view, and false does the reverse. Example:
     * showEmptyState(true) sets recyclerView to GONE and noMessagesView to VISIBLE.
     */
    public void showEmptyState(boolean visibility) {
        recyclerView.setVisibility(visibility ? View.GONE : View.VISIBLE);
        noMessagesView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void hideEmptyMessage() {
        mNoMessages.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        // A reversed layout draws the adapter's last item at the top, so the query's final result
        // appears first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Placeholder text shown until onDataChanged handles the first result set.
        showEmptyMessage("•••");

        // database must already be set, which onCreateView does before this method runs.
        final Query query = buildQuery(database);
        // A recreated view gets a new adapter; the previous one stops listening first.
        if (adapter != null) adapter.cleanup();
        // Each row is inflated from item_list into a ListViewHolder and bound to a Playlist
        // decoded from the query result at that position.
        adapter = new FirebaseRecyclerAdapter<Playlist, ListViewHolder>(Playlist.class, R.layout.item_list, ListViewHolder.class, query) {
            @Override
            protected void populateViewHolder(ListViewHolder viewHolder, final Playlist model, int position) {
                // The database node behind this position; its key identifies the list in every
                // write that this row triggers.
                final DatabaseReference postRef = getRef(position);
                final String key = postRef.getKey();

                // Tapping a non-default row first clears the flag on the list stored in
                // preferences, then sets it on this one. Setting the flag restarts MainActivity
                // when it completes. Tapping the current default only restarts.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!model.isDefaultList) {
                            if (preferences.getDefaultList() != null) {
                                // The path combines the tapped model's uid with the key stored in
                                // preferences, so the previous default is expected under the same
                                // owner.
                                DatabaseReference defaultList = database.child("save-lists").child(model.uid).child(preferences.getDefaultList());
                                setDefaultList(defaultList, false);
                            }

                            DatabaseReference globalPostRef = database.child("save-lists").child(model.uid).child(key);
                            setDefaultList(globalPostRef, true);

                        } else {
                            MainActivity.restartMainActivity();
                        }
                    }
                });

                // Binding a default row records its key in preferences, and that is how the next
                // tap finds the list to clear. If several rows carry the flag, the last one bound
                // is the key kept.
                if (model.isDefaultList) {
                    preferences.setDefaultList(key);
                    viewHolder.defaultList.setChecked(true);
                } else {
                    viewHolder.defaultList.setChecked(false);
                }

                // The first listener opens the edit and delete menu for this row's key. The second
                // runs the same default-switch steps as tapping the row itself.
                viewHolder.bindToList(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showListMenu(view, model, postRef.getKey());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!model.isDefaultList) {
                            if (preferences.getDefaultList() != null) {
                                DatabaseReference defaultList = database.child("save-lists").child(model.uid).child(preferences.getDefaultList());
                                setDefaultList(defaultList, false);
                            }

                            DatabaseReference globalPostRef = database.child("save-lists").child(model.uid).child(key);
                            setDefaultList(globalPostRef, true);

                        } else {
                            MainActivity.restartMainActivity();
                        }
                    }
                });
            }

            @Override
            public void onDataChanged() {
                // Runs after every change to the query results: zero items switch to the empty
                // view with its message, and one or more show the list.
                if (adapter.getItemCount() > 0) {
                    showEmptyState(false);
                    hideEmptyMessage();
                } else {
                    showEmptyMessage("No tiene listas guardadas");
                    showEmptyState(true);
                }
            }
        };

        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
    }

    private void showListMenu(View view, final Playlist model, final String postId) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view, Gravity.END);
        popupMenu.getMenuInflater().inflate(R.menu.menu_edit_list, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        // Lists pointing at the built-in site cannot be edited
                        if (!model.link.contains("http://streams.example")) {
                            // The dialog opens with the current title and link already filled in.
                            final View dialogView = buildEditView(model);

                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setView(dialogView)
                                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Index 0 is the name and index 1 the link, in the
                                            // order readDialogInputs builds them.
                                            String[] inputs = readDialogInputs(dialogView);
                                            String inputName = inputs[0];
                                            String inputLink = inputs[1];
                                            // The name is checked before the link, so with both
                                            // empty only the missing-name toast appears.
                                            if (TextUtils.isEmpty(inputName)) {
                                                AppUtils.showToast(getActivity(), "No ingreso nombre de su lista");
                                            } else {
                                                if (TextUtils.isEmpty(inputLink)) {
                                                    AppUtils.showToast(getActivity(), "No ingreso enlace de su lista");
                                                } else {
                                                    boolean link = inputLink.startsWith("http://") | inputLink.startsWith("https://");
                                                    if (link) {
                                                        DatabaseReference globalPostRef = database.child("save-lists").child(model.uid).child(postId);
                                                        updateList(globalPostRef, inputName, inputLink);
                                                    } else {
                                                        DatabaseReference globalPostRef = database.child("save-lists").child(model.uid).child(postId);
                                                        updateList(globalPostRef, inputName, "http://" + inputLink);
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .setCancelable(true)
                                    .show();
                        } else {
                            AppUtils.showToast(getActivity(), "No puede editar esta lista");
                        }
                        return true;
                    case R.id.action_delete:
                        // setCancelable(false) means only the two buttons close this dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("¿Está seguro de que desea eliminar esta lista?");
                        builder.setMessage("Si elimina su lista, no podrá recuperarlo.")
                                .setCancelable(false)
                                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletion runs as a transaction on the same save-lists
                                        // path that edits and default changes use.
                                        DatabaseReference globalPostRef = database.child("save-lists").child(model.uid).child(postId);
                                        deleteList(globalPostRef);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Inflates dialog_add_list without a parent, so the AlertDialog can host it, and fills the two
     * fields from the model.
     */
    private View buildEditView(Playlist model) {
        View dialogView = View.inflate(getActivity(), R.layout.dialog_add_list, null);
        TextInputLayout txtName = (TextInputLayout) dialogView.findViewById(R.id.editTextName);
        TextInputLayout txtUrl = (TextInputLayout) dialogView.findViewById(R.id.editTextUrl);
        txtName.getEditText().setText(model.title);
        txtUrl.getEditText().setText(model.link);
        return dialogView;
    }

    /**
     * Returns the name and then the link, read from the same field ids that buildEditView filled.
     */
    private String[] readDialogInputs(View dialogView) {
        TextInputLayout txtUrl = (TextInputLayout) dialogView.findViewById(R.id.editTextUrl);
        TextInputLayout txtName = (TextInputLayout) dialogView.findViewById(R.id.editTextName);
        return new String[]{
                txtName.getEditText().getText().toString(),
                txtUrl.getEditText().getText().toString()
        };
    }

    /**
     * Transaction that overwrites only the title and link of the stored playlist and keeps every
     * other field as read.
     */
    private void updateList(DatabaseReference postRef, final String name, final String link) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Playlist playlist = mutableData.getValue(Playlist.class);

                // A null value is committed unchanged. Firebase may first run the handler against
                // a local cache that has no value yet, then rerun it with the server value. If the
                // node is truly gone, nothing is created and onComplete reports failure.
                if (playlist == null) {
                    return Transaction.success(mutableData);
                } else {
                    playlist.title = name;
                    playlist.link = link;
                }

                mutableData.setValue(playlist);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // Success only when the edit was committed onto a list that still exists.
                if (databaseError == null && committed && currentData.getValue(Playlist.class) != null) {
                    AppUtils.showSnackbar(getActivity(), "Se actualizó su lista con éxito", R.color.white);
                } else {
                    AppUtils.showSnackbar(getActivity(), "No se pudo actualizar su lista", R.color.white);
                }
            }
        });
    }

    /**
     * Changes only isDefaultList on the node. Setting the flag (not clearing it) restarts
     * MainActivity when it completes.
     */
    private void setDefaultList(DatabaseReference postRef, final boolean isDefault) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Playlist playlist = mutableData.getValue(Playlist.class);

                // Same null handling as updateList, so a missing path is never created here.
                if (playlist == null) {
                    return Transaction.success(mutableData);
                } else {
                    playlist.isDefaultList = isDefault;
                }

                mutableData.setValue(playlist);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // The restart happens after completion whether the transaction committed or
                // failed.
                if (isDefault) MainActivity.restartMainActivity();
            }
        });
    }

    /**
     * Writing null removes the node; the query then drops the row and onDataChanged decides
     * whether to show the empty view.
     */
    private void deleteList(DatabaseReference postRef) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                mutableData.setValue(null);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Binds mNoMessages and mNoMessagesText; this has to happen before onActivityCreated calls
        // showEmptyMessage.
        ButterKnife.bind(this, rootView);

        preferences = new AppPreferences(getActivity());

        database = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        noMessagesView = (LinearLayout) rootView.findViewById(R.id.noMessages);
        // Tells the RecyclerView that item changes never alter its own size, so it can skip
        // relayout of itself when the data changes.
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listeners when the fragment is destroyed.
        if (adapter != null) {
            adapter.cleanup();
        }
    }

}
