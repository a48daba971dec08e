package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import com.android.volley.VolleyLog;
import com.connectsdk.discovery.DiscoveryManager;
import com.ixleto.latinowebtv.span.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartTurnsVolleyLoggingOffAndStartsDiscovery() {
        VolleyLog.DEBUG = true;
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(VolleyLog.DEBUG);
        assertNotNull(DiscoveryManager.getInstance());
    }

    @Test
    public void mainStoresTheLookedUpAddressInFlag() {
        Constants.flag = null;
        signIn(ACCOUNT);
        Robolectric.buildActivity(MainActivity.class).setup();
        String ip = Constants.flag;
        for (int i = 0; i < 3; i++) ip = new String(Base64.decode(ip, Base64.DEFAULT)).trim();
        assertEquals("127.0.0.1", ip);
    }
}
