/*
 * A bottom sheet for one channel that offers two actions: saving the channel as a favorite in the
 * Firebase Realtime Database, or opening an email chooser to report a problem. newInstance stores
 * the id and the channel in static fields, so each call overwrites the values that every instance
 * reads. onCreateDialog builds the sheet, expands it when shown, sets the icons and wires both
 * buttons. A favorite click reads the user's node once, and saveFavorite writes an entry only if
 * that node converts to a SavedList; the sheet is dismissed on every branch.
 */
package com.ixleto.latinowebtv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.activity.BaseFirebaseActivity;
import com.ixleto.latinowebtv.channel.Channel;
import com.ixleto.latinowebtv.model.Favorite;
import com.ixleto.latinowebtv.model.SavedList;
import com.ixleto.latinowebtv.span.AppUtils;

import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class FavoriteDialogFragment extends AppCompatDialogFragment {

    RelativeLayout favoriteButton;
    RelativeLayout reportButton;

    ImageView favoriteIcon;
    ImageView reportIcon;

    /**
     * Root reference, assigned in onCreateDialog; saveFavorite is reached only from the favorite
     * click listener, so the reference is set before it is used.
     */
    private DatabaseReference databaseRef;
    /**
     * Static, so these are shared by all instances rather than stored per fragment; the channel
     * read by both click listeners is the one from the latest newInstance call.
     */
    static String channelId;
    static Channel channel;

    public static FavoriteDialogFragment newInstance(String id, Channel mchannel) {

        FavoriteDialogFragment fragment = new FavoriteDialogFragment();
        channelId = id;
        channel = mchannel;

        return fragment;

    }

    /**
     * Writes one entry at "/favorites/<uid>/<key>", for example "/favorites/u1/k9" for user "u1"
     * and new key "k9". The timestamp is taken at save time.
     */
    private void saveFavorite(String uid, String tag, String url, String logo) {

        String timestamp = AppUtils.getTimestamp();

        // push() only generates a unique key on the client and writes nothing; the key is then
        // used under the user's own node in the path below.
        String key = databaseRef.child("favorites").push().getKey();

        Favorite favorite = new Favorite(uid, tag, url, logo, timestamp);
        Map<String, Object> favoriteValues = favorite.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/favorites/" + uid + "/" + key, favoriteValues);

        // Paths in the map are relative to the root reference. No completion listener is attached,
        // so a failed write is not reported to the user.
        databaseRef.updateChildren(childUpdates);

    }

    /**
     * ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email addresses.
     */
    public void sendReport(Activity activity, String channelName) {
        String appVersion = "1.3";
        // Uri.encode percent-encodes the subject and body, so spaces and the colon in "Reporte
        // problema: Canal 5" do not break the query string.
        Uri uri = Uri.parse("mailto:reports@mail.example?subject=" + Uri.encode("Latino Web IPTV Player v." + appVersion) +
                "&body=" + Uri.encode("Reporte problema: " + channelName));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        activity.startActivity(Intent.createChooser(intent, "Reportar problema"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        // Once the sheet is shown, it is forced to the expanded state so the whole layout is
        // visible instead of only the peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the support library's container view for the sheet
                // content, which BottomSheetBehavior.from needs.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The content view must be set before the findViewById calls below; otherwise they find no
        // views.
        dialog.setContentView(R.layout.sheet_favorite);

        databaseRef = FirebaseDatabase.getInstance().getReference();

        favoriteButton = (RelativeLayout) dialog.findViewById(R.id.favorite_button);
        reportButton = (RelativeLayout) dialog.findViewById(R.id.report_button);

        favoriteIcon = (ImageView) dialog.findViewById(R.id.favorite_icon);
        reportIcon = (ImageView) dialog.findViewById(R.id.report_icon);

        // Heart icon in the favorite colour, sized for an action bar.
        Drawable favIcon =
                MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.HEART)
                        .setColor(ContextCompat.getColor(getActivity(), R.color.color_favorite))
                        .setToActionbarSize()
                        .build();

        Drawable retIcon =
                MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.ALERT)
                        .setColor(ContextCompat.getColor(getActivity(), R.color.colorMainBackground))
                        .setToActionbarSize()
                        .build();

        favoriteIcon.setImageDrawable(favIcon);
        reportIcon.setImageDrawable(retIcon);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read is keyed by "users", then the signed-in user's id.
                final Query userRef =
                        databaseRef.child("users")
                                .child(BaseFirebaseActivity.currentUserId());

                // A favorite is saved only when the snapshot converts to a non-null SavedList.
                // Otherwise the sheet closes with no message. The DatabaseError callback shows a connection
                // toast and closes the sheet.
                userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        AppUtils.showToast(getActivity(), "No se ha podido añadir el canal a sus favoritos. Compruebe su conexión. ");
                        dismiss();
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        SavedList user = dataSnapshot.getValue(SavedList.class);

                        if (user != null) {

                            // The favorite is built from the static channel's name, URL and logo,
                            // with the current user's id as owner.
                            saveFavorite(BaseFirebaseActivity.currentUserId(), channel.getName(), channel.getUrl(), channel.getLogo());
                            AppUtils.showSnackbar(getActivity(), "Se añadio " + channel.getName() + " sus favoritos", R.color.white);
                            dismiss();
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the report for the static channel, then closes the sheet; the email app
                // opens on top of the activity.
                sendReport(getActivity(), channel.getName());
                dismiss();
            }
        });

        return dialog;
    }
}
