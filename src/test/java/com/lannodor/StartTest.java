package com.lannodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.utils.UserDefaults;

import com.lannodor.activity.LoginActivity;
import com.lannodor.activity.SplashActivity;
import com.lannodor.activity.TOSActivity;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Start and routing, terms, push, remote config. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartStoresConfigAndGoesThroughTermsToLogin() throws Exception {
        Host host = new Host();
        // a splash left within its two seconds routes nowhere
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        assertNull(host.run(3000));
        host.launch(SplashActivity.class);
        assertTrue(host.run(3000) instanceof TOSActivity);
        assertEquals("http://127.0.0.1:18089/login", Host.prefs().getConfigURL());
        assertEquals("http://127.0.0.1:18089/push", Host.prefs().getPushUrl());

        host.current().findViewById(R.id.btn_accept).performClick();
        assertTrue(host.run(500) instanceof LoginActivity);
        assertTrue(Host.prefs().isTos());

        // Next start: config known, terms accepted, no login -> Login directly.
        host.launch(SplashActivity.class);
        assertTrue(host.run(3000) instanceof LoginActivity);
    }

    @Test
    public void missingConfigDocumentShowsToast() throws Exception {
        Host host = new Host();
        Files.delete(Host.CONFIG.toPath());
        // the app's listener may have stored the document that the last test left; start without it
        host.run(600);
        UserDefaults prefs = Host.prefs();
        prefs.setConfigURL("");
        prefs.save();
        host.launch(SplashActivity.class);
        assertTrue(host.run(3000) instanceof SplashActivity);
        assertEquals("Something wrong with google.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedConfigDocumentUpdatesSettings() throws Exception {
        Host host = new Host();
        host.run(1000);
        String changed = new String(Files.readAllBytes(Host.CONFIG.toPath())).replace("sni.example.com", "new.example.com");
        Files.write(Host.CONFIG.toPath(), changed.getBytes());
        Host.CONFIG.setLastModified(System.currentTimeMillis() + 5000);
        host.run(1500);
        assertEquals("new.example.com", Host.prefs().getSni());
    }

    @Test
    public void newPushIdIsSentForTheUserAndNotificationsArrive() throws Exception {
        Host host = new Host();
        host.run(1000);
        UserDefaults prefs = Host.prefs();
        prefs.setUserName("demo2024");
        prefs.setOneSignalID("");
        prefs.save();
        RuntimeEnvironment.getApplication().onCreate();
        host.run(1500);
        String pushId = Host.prefs().getOneSignalID();
        assertTrue(!pushId.isEmpty());
        assertEquals(pushId, Host.accounts.pushIds.get("demo2024"));

        OneSignal.deliver("Offer", "New servers");
        assertTrue(ShadowLog.getLogsForTag("Notification").get(0).msg.contains("New servers"));
    }
}
