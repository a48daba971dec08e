/*
 * Shows one list screen: onCreate reads a display name and a URL from the launching intent, styles
 * the toolbar with that name and the signed-in user's email, then hosts a CategoryTabListFragment
 * built from the URL in R.id.container. The boolean handed to the fragment depends only on whether
 * the URL contains one fixed host prefix.
 */
package com.ixleto.latinowebtv.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.fragment.CategoryTabListFragment;
import com.ixleto.latinowebtv.span.CustomTypefaceSpan;

public class UserListActivity extends BaseFirebaseActivity {

	CategoryTabListFragment listFragment;
	String title;
	String url;
	FirebaseRemoteConfig remoteConfig;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		//Get extras
		title = getIntent().getStringExtra("extra_name");
		// Both extras are read before setupToolbar, which needs title, and before the fragment is
		// built from url.
		url = getIntent().getStringExtra("extra_url");
		remoteConfig = FirebaseRemoteConfig.getInstance();

		setupToolbar();

		// After a configuration change the fragment manager restores the earlier fragment, so this
		// lookup finds it and the null check keeps a second copy from being added on top.
		listFragment = (CategoryTabListFragment) getSupportFragmentManager().findFragmentById(R.id.container);

		if (listFragment == null) {
			if (url.contains("http://channels.example")) {
				listFragment = CategoryTabListFragment.newInstance(url, true);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, listFragment)
						.commit();
			} else {
				listFragment = CategoryTabListFragment.newInstance(url, false);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, listFragment)
						.commit();

			}
		}

	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			assert getSupportActionBar() != null;
			setSupportActionBar(toolbar);
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorMainBackground));

			// Each span runs from 0 to the string's length, so the title and the subtitle are each
			// drawn entirely in one font.
			SpannableString s = new SpannableString(title);
			s.setSpan(new CustomTypefaceSpan(this, "Montserrat-Bold.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString ss = new SpannableString(getUserEmail());
			ss.setSpan(new CustomTypefaceSpan(this, "Montserrat-Regular.otf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			getSupportActionBar().setTitle(s);
			getSupportActionBar().setSubtitle(ss);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		boolean retVal = true;
		int id = item.getItemId();

		// Up finishes this activity directly; every other item is answered by the superclass.
		if (id == android.R.id.home) {
			finish();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
}
