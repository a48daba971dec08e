package com.ixleto.latinowebtv.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class BaseFirebaseActivity extends AppCompatActivity {

	DatabaseReference databaseRef;
	public ProgressDialog progressDialog;

	/**
	 * Returns null when getCurrentUser() yields no user.
	 */
	public static String currentUserId() {
		String uid = null;
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

		if (user != null) uid = user.getUid();
		return uid;
	}

	public String getUserEmail() {

		String email = null;

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

		if (user != null) {
			// Each profile overwrites email, so the last entry wins. The result is null when
			// there is no user or the list is empty.
			for (UserInfo profile : user.getProviderData()) email = profile.getEmail();
		}

		return email;
	}

	public DatabaseReference getDatabaseRef() {
		databaseRef = FirebaseDatabase.getInstance().getReference();
		return databaseRef;
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any showing progress dialog is closed when the activity stops, so it is not left over a
	 * hidden window.
	 */
	@Override
	public void onStop() {
		super.onStop();

		dismissProgress();
	}

}
