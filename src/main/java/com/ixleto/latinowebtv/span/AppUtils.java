/*
 * Stateless static helpers. They give a grid column count from screen width, a millisecond
 * timestamp string, styled Snackbar and Toast messages, and a public IP lookup. Each call works
 * only from its arguments and the platform.
 */
package com.ixleto.latinowebtv.span;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleto.latinowebtv.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

public class AppUtils {

    static final String UTF_8 = "UTF-8";

    /**
     * Converts pixel width to dp by dividing by density, then truncates. For example, 1080 px at
     * density 3.0 is 360 dp, giving 4 columns; a screen under 80 dp wide gives 0.
     */
    public static int getColumnCount(Context context) {
        float WIDTH = 80;
        // one column per 80dp of screen width
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float width = dm.widthPixels;
        float density = dm.density;
        float screenWidth = width / density;
        return (int) (screenWidth / WIDTH);
    }

    public static String getTimestamp() {
        Date today = new Date();
        // Milliseconds since the epoch as a decimal string.
        return Long.toString(today.getTime());
    }

    /**
     * Needs a view with id coordinatorLayout in the activity. The action text is always
     * colorAccent, while the message text uses colorRes.
     */
    public static void showSnackbar(Activity activity, String message, int colorRes) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, colorRes));
        snackbar.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the address from api.ipify.org over plain HTTP and keeps only the last line read, so
     * it returns null if the response is empty. It blocks on the network, so it must not run on
     * Android's main thread, and network or encoding errors are thrown to the caller.
     */
    public static String getPublicIp() throws Exception {
        String ip = null;
        String line = null;
        URL lookupUrl = new URL("http://api.ipify.org");
        BufferedReader in = new BufferedReader(new InputStreamReader(lookupUrl.openStream(), UTF_8));

        while ((line = in.readLine()) != null) {
            ip = line;
        }
        in.close();

        // the address is Base64-encoded three times over
        if (ip != null) {
            // Base64.DEFAULT appends a newline, so each later round also encodes the newline left
            // by the round before.
            String base64 = Base64.encodeToString(ip.getBytes(UTF_8), Base64.DEFAULT);
            String s = Base64.encodeToString(base64.getBytes(UTF_8), Base64.DEFAULT);
            ip = Base64.encodeToString(s.getBytes(UTF_8), Base64.DEFAULT);
        }

        return ip;
    }
}
