/*
 * Shows a user's saved links from the Firebase Realtime Database in a RecyclerView that follows
 * the data live; each subclass decides which records appear through getFavoritesQuery.
 * onCreateView binds the views and takes the database root, then onActivityCreated builds a
 * FirebaseRecyclerAdapter over the subclass query. Tapping a row opens PlayerActivity with the
 * link's url and title, on every third tap only after an interstitial ad, and a row's menu deletes
 * the link after a confirmation dialog. The adapter is cleaned up in onDestroy.
 */
package com.ixleto.latinowebtv.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.adapter.FavoritesViewHolder;
import com.ixleto.latinowebtv.media.PlayerActivity;
import com.ixleto.latinowebtv.model.Favorite;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.span.Constants;

public abstract class FavoritesFragment extends Fragment {

    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Database root: handed to the subclass query and used to build the path of a link to delete.
     */
    private DatabaseReference databaseRef;

    private FirebaseRecyclerAdapter<Favorite, FavoritesViewHolder> adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;

    @BindView(R.id.noMessages)
    LinearLayout mNoMessages;
    @BindView(R.id.noMessagesText)
    TextView mNoMessagesText;

    InterstitialAd interstitialAd;
    private FirebaseRemoteConfig remoteConfig;
    AppPreferences prefs;
    /**
     * Taps since the last ad; it counts to 3 and is reset, and it starts again from 0 for each new
     * fragment instance.
     */
    private int adCounter = 0;

    public FavoritesFragment() {}

    public abstract Query getFavoritesQuery(DatabaseReference databaseRef);

    /**
     * Expects a signed-in user, because getCurrentUser is used directly.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Shows the row menu anchored at the tapped view, aligned to its end; only the delete item is
     * handled, and other items return false so they are not consumed.
     */
    private void showPopupMenu(View view, final Favorite favorite, final String key) {

        PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_favorites, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_delete:

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle("¿Está seguro de que desea eliminar el enlace?");

                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setMessage("Si elimina su enlace, no podrá recuperarlo.")
                                .setCancelable(false)
                                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The path is favorites, then the link owner's uid, then
                                        // the row key from getRef, so deletion targets exactly the
                                        // node the row was built from.
                                        DatabaseReference globalFavoriteRef = databaseRef.child("favorites").child(favorite.uid).child(key);

                                        removeFavorite(globalFavoriteRef);

                                        dialog.dismiss();

                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();

                        return true;
                    default:
                        return false;
                }
            }
        });

    }

    /**
     * The first and second taps open the player at once; the third creates and loads an ad and
     * resets the counter, and the player opens when that ad is closed or fails to load.
     */
    private void handleItemClick(final Favorite favorite) {

        adCounter++;

        if(adCounter==3){

            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(remoteConfig.getString(Constants.adIdKey));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it has loaded.
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Prepare to advance to the next Activity.
                    openPlayer(favorite);
                }

                @Override
                public void onAdClosed() {
                    // Prepare to advance to the next Activity.
                    openPlayer(favorite);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that covers
                    // the screen.
                }
            });
            // Loading starts only after the listener is set, so no callback is missed.
            loadAd();

            // The reset happens while the ad is still loading, so the next count begins at once.
            adCounter = 0;

        } else {

            openPlayer(favorite);

        }
    }

    /**
     * The transaction writes null to the node, which deletes it; the result is only logged, and
     * the adapter sees the removal through its query.
     */
    private void removeFavorite(DatabaseReference postRef) {

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                mutableData.setValue(null);
                return Transaction.success(mutableData);

            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "postTransaction:onComplete:" + databaseError);
            }
        });

    }

    /**
     * PlayerActivity receives the link under "extra_url" and its title under "extra_title".
     */
    private void openPlayer(Favorite favorite){

        Intent i = new Intent(getActivity(), PlayerActivity.class);
        i.putExtra("extra_url", favorite.url);
        i.putExtra("extra_title", favorite.title);

        startActivity(i);

    }

    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    public void showMessage(String message){
        mNoMessagesText.setText(message);
        mNoMessages.setVisibility(View.VISIBLE);
    }

    /**
     * Passing true shows emptyView and hides the list; false does the opposite.
     */
    public void setListVisible(boolean visible){
        recyclerView.setVisibility(visible? RecyclerView.GONE: RecyclerView.VISIBLE);
        emptyView.setVisibility(visible? LinearLayout.VISIBLE: LinearLayout.GONE);
    }

    public void hideMessage(){
        mNoMessages.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        // Rows are laid out in reverse of query order, so the last result sits at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Placeholder text until the first onDataChanged decides between list and message.
        showMessage("•••");

        // Set up FirebaseRecyclerAdapter with the Query
        final Class<Favorite> modelClass = Favorite.class;
        final int modelLayout = R.layout.item_favorite;
        final Class<FavoritesViewHolder> viewHolderClass = FavoritesViewHolder.class;
        // The subclass query decides which favorites are shown.
        final Query query = getFavoritesQuery(databaseRef);

        // A recreated view gets a new adapter; the previous one stops listening first.
        if (adapter != null) adapter.cleanup();
        adapter = new FirebaseRecyclerAdapter<Favorite, FavoritesViewHolder>(modelClass, modelLayout, viewHolderClass, query) {
            @Override
            protected void populateViewHolder(final FavoritesViewHolder viewHolder, final Favorite model, final int position) {
                // The reference of the row's snapshot; its key identifies the record for deletion.
                final DatabaseReference favoriteRef = getRef(position);

                // Get key
                final String favoriteKey = favoriteRef.getKey();

                // Set click listener for the whole post view
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        handleItemClick(model);

                    }
                });

                // Bind Favorite to ViewHolder, setting OnClickListener for the title button
                viewHolder.bindTofavorites(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {

                        // The first listener opens the row menu for this record and key.
                        showPopupMenu(starView, model, favoriteKey);

                    }
                }, new View.OnClickListener() {
                    // The second listener is empty, so that click does nothing.
                    @Override
                    public void onClick(View starView) {

                    }
                });

            }

            @Override
            public void onDataChanged() {
                if(adapter.getItemCount()>0){
                    setListVisible(false);
                    hideMessage();
                } else {
                    showMessage(getString(R.string.loading_favorites));
                    setListVisible(true);
                }
            }
        };

        recyclerView.setAdapter(adapter);

        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        ButterKnife.bind(this, view);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Local preferences
        prefs = new AppPreferences(getActivity());
        // Initialize Database
        databaseRef = FirebaseDatabase.getInstance().getReference();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The same view as mNoMessages, so showMessage and setListVisible both control it.
        emptyView = (LinearLayout) view.findViewById(R.id.noMessages);

        // Item changes never resize the RecyclerView itself, so the layout is not redone for them.
        recyclerView.setHasFixedSize(true);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter listening to the query once the fragment is destroyed.
        if (adapter != null) {
            adapter.cleanup();
        }
    }

}
