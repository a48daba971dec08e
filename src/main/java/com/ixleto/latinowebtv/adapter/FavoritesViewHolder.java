/*
 * Binds one Favorite to a reused list row: it fills the title and an "added ... ago" line, loads
 * the image by URL, shows or hides an alert icon from isNotAvailable, and attaches the caller's
 * menu listener. Because RecyclerView reuses holders, bindTofavorites runs again on each rebind
 * and rewrites the row's texts, listener and icons.
 */
package com.ixleto.latinowebtv.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.model.Favorite;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class FavoritesViewHolder extends RecyclerView.ViewHolder {

	private TextView titleView;
	private TextView timestampView;
	private ImageView menuView;
	private ImageView imgView;
	private ImageView alertView;

	/**
	 * View lookups happen once per holder, so each bind only writes to the cached views.
	 */
	public FavoritesViewHolder(View itemView) {
		super(itemView);

		imgView = (ImageView) itemView.findViewById(R.id.img);
		titleView = (TextView) itemView.findViewById(R.id.title);
		timestampView = (TextView) itemView.findViewById(R.id.timestamp);
		menuView = (ImageView) itemView.findViewById(R.id.menu);
		alertView = (ImageView) itemView.findViewById(R.id.alert);
	}

	public void bindTofavorites(Favorite  favorites, View.OnClickListener menuListener,
						   View.OnClickListener alertListener) {
		titleView.setText(favorites.title);
		// timestamp is a string of epoch milliseconds; a value that isn't a decimal long makes
		// parseLong throw. With SECOND_IN_MILLIS as the minimum resolution, an item added 30
		// seconds ago is reported in seconds rather than rounded to minutes.
		CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(favorites.timestamp),
				System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		timestampView.setText("Añadido "+timeAgo);
		menuView.setOnClickListener(menuListener);

		// A null img, or one without a ".", only makes imgView visible. A link (which always holds
		// a ".") is handed to Glide together with imgView.
		if (favorites.img != null) {
			if (!favorites.img.contains(".")) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				Glide.with(itemView.getContext())
						.load(favorites.img)
						.into(imgView);
			}

		} else imgView.setVisibility(View.VISIBLE);

		// Both branches set the same alert drawable and differ only in visibility, VISIBLE for
		// unavailable items and GONE otherwise, so a recycled row never keeps the previous item's
		// alert.
		if (favorites.isNotAvailable) {
			Drawable alertIcon = MaterialDrawableBuilder.with(itemView.getContext())
					.setIcon(MaterialDrawableBuilder.IconValue.ALERT_CIRCLE)
					.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_alert))
					.setToActionbarSize().build();
			alertView.setImageDrawable(alertIcon);

			alertView.setVisibility(View.VISIBLE);
		} else {
			Drawable alertIcon = MaterialDrawableBuilder.with(itemView.getContext())
					.setIcon(MaterialDrawableBuilder.IconValue.ALERT_CIRCLE)
					.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_alert))
					.setToActionbarSize().build();
			alertView.setImageDrawable(alertIcon);
			alertView.setVisibility(View.GONE);
		}

		Drawable menuIcon = MaterialDrawableBuilder.with(itemView.getContext())
				.setIcon(MaterialDrawableBuilder.IconValue.DOTS_VERTICAL)
				.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMainBackground))
				.setToActionbarSize().build();
		menuView.setImageDrawable(menuIcon);
	}

}
