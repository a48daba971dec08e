/*
 * Binds one Playlist to a reused list row: title, link, relative added time, a menu icon with the
 * caller's listener, and a radio button whose clicks go to starListener. bindToList attaches only
 * the radio's click listener and never sets its checked state.
 */
package com.ixleto.latinowebtv.adapter;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.model.Playlist;

public class ListViewHolder extends RecyclerView.ViewHolder {

	private TextView titleView;
	private TextView urlView;
	private TextView timestampView;
	/**
	 * Public, so code outside the holder can read or change the checked state.
	 */
	public RadioButton defaultList;
	private ImageView menuView;
	private ImageView imgView;

	public ListViewHolder(View itemView) {
		super(itemView);

		imgView = (ImageView) itemView.findViewById(R.id.img);

		urlView = (TextView) itemView.findViewById(R.id.list_url);
		titleView = (TextView) itemView.findViewById(R.id.title);
		timestampView = (TextView) itemView.findViewById(R.id.timestamp);
		defaultList = (RadioButton) itemView.findViewById(R.id.default_list);
		menuView = (ImageView) itemView.findViewById(R.id.menu);
	}

	public void bindToList(Playlist list, View.OnClickListener menuListener, View.OnClickListener starListener) {
		titleView.setText(list.title);
		urlView.setText(list.link);
		// As in the favorites row, timestamp must parse as epoch milliseconds or parseLong throws.
		CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(list.timestamp),
				System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		timestampView.setText("Añadido "+timeAgo);

		menuView.setOnClickListener(menuListener);
		defaultList.setOnClickListener(starListener);

		Drawable menuIcon = MaterialDrawableBuilder.with(itemView.getContext())
				.setIcon(MaterialDrawableBuilder.IconValue.DOTS_VERTICAL)
				.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMainBackground))
				.setToActionbarSize().build();
		menuView.setImageDrawable(menuIcon);
	}

}
