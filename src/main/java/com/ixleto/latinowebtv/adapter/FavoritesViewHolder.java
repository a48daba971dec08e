package com.ixleto.latinowebtv.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.e_2;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.model.Favorite;

import a.a.a.a_2;

public class FavoritesViewHolder extends RecyclerView.ViewHolder {

	private TextView titleView;
	private TextView timestampView;
	private ImageView menuView;
	private ImageView imgView;
	private ImageView alertView;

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
		// timestamp holds epoch milliseconds as text, and parseLong throws on null or non-numeric
		// input. The minimum resolution is one second; a value 90 000 ms old reads like "1 minute
		// ago" in an English locale.
		CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(favorites.timestamp),
				System.currentTimeMillis(), 1000);
		timestampView.setText("Añadido "+timeAgo);
		menuView.setOnClickListener(menuListener);

		// A null img, or one containing ".", only makes imgView visible. Any other value is handed
		// to e_2 together with imgView.
		if (favorites.img != null) {
			if (favorites.img.contains(".")) {
				imgView.setVisibility(View.VISIBLE);
			} else {
				e_2.b(itemView.getContext())
						.a(favorites.img)
						.a(imgView);
			}

		} else imgView.setVisibility(View.VISIBLE);

		// Holders are recycled, so both branches set the icon and the visibility on every bind.
		// Only the visibility differs.
		if (favorites.isNotAvailable) {
			Drawable alertIcon = a_2.a(itemView.getContext())
					.a(a_2.b_2.ALERT_CIRCLE)
					.c(ContextCompat.getColor(itemView.getContext(), R.color.color_alert))
					.b().a();
			alertView.setImageDrawable(alertIcon);

			alertView.setVisibility(View.VISIBLE);
		} else {
			Drawable alertIcon = a_2.a(itemView.getContext())
					.a(a_2.b_2.ALERT_CIRCLE)
					.c(ContextCompat.getColor(itemView.getContext(), R.color.color_alert))
					.b().a();
			alertView.setImageDrawable(alertIcon);
			alertView.setVisibility(View.GONE);
		}

		Drawable menuIcon = a_2.a(itemView.getContext())
				.a(a_2.b_2.DOTS_VERTICAL)
				.c(ContextCompat.getColor(itemView.getContext(), R.color.colorMainBackground))
				.b().a();
		menuView.setImageDrawable(menuIcon);
	}

}
