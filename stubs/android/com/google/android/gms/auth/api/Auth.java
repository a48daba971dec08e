/**
 * Stand-in for Google Sign-In. The device's account is the e-mail that the setting stub.google.account
 * names; the chooser intent carries it, and an account chosen once is kept in the app's data and signs in silently after.
 */
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
            String email = System.getProperty("stub.google.account");
            if (email != null && !email.isEmpty()) {
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (email != null) {
                // Kept in the app's own preferences, so clearing app data signs the user out,
                // unlike real sign-in, which Google Play services keeps.
                store().edit().putString("account", email).apply();
            }
            return result(email);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            final GoogleSignInResult result = result(store().getString("account", null));
            return new OptionalPendingResult<GoogleSignInResult>() {
                @Override
                public boolean isDone() {
                    // A stored account counts as done at once, so get() can be read right away;
                    // with none it reports not done yet still hands the failed result to the
                    // callback.
                    return result.isSuccess();
                }

                @Override
                public GoogleSignInResult get() {
                    return result;
                }

                @Override
                public void setResultCallback(final ResultCallback<? super GoogleSignInResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }

        private static SharedPreferences store() {
            return ActivityThread.currentApplication().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        }

        private static GoogleSignInResult result(String email) {
            return email == null
                    ? new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED))
                    : new GoogleSignInResult(new GoogleSignInAccount(email), Status.RESULT_SUCCESS);
        }
    }
}
