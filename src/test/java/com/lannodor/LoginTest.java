package com.lannodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.utils.UserDefaults;

import com.lannodor.activity.DemoActivity;
import com.lannodor.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Login against the account server, its server lists and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String login(Host host, String url, String input) throws Exception {
        UserDefaults prefs = Host.prefs();
        prefs.setConfigURL(url);
        prefs.setNextAdTime(Long.MAX_VALUE);
        prefs.save();
        LoginActivity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_password)).setText(input);
        login.findViewById(R.id.btn_login).performClick();
        host.run(1500);
        return ((TextView) login.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void loginStoresAccountAndServerListsThenOpensHome() throws Exception {
        Host host = new Host();
        login(host, "http://127.0.0.1:18089/login", "demo2024");
        assertTrue(host.current() instanceof DemoActivity);
        UserDefaults prefs = Host.prefs();
        assertTrue(prefs.isLoggedIn());
        assertEquals("demo2024", prefs.getPassword());
        assertEquals("31-Dec-2099", prefs.getValidity());
        // network 0 feeds both lists, 1 only Etisalat (its ssl_ip), 2 only du (its ip)
        assertEquals("127.0.0.1:14431,localhost:14431", prefs.getEtisalatServerList());
        assertEquals("127.0.0.1:14430,localhost:14430", prefs.getDuServerList());
    }

    @Test
    public void refusalsAndUnreachableServerShowTheirMessage() throws Exception {
        Host host = new Host();
        String url = "http://127.0.0.1:18089/login";
        assertEquals("Invalid username or password.", login(host, url, "nobody"));
        assertEquals("Your package has expired. Please renew it.", login(host, url, "old2020"));

        Host.accounts.devices.put("bound2024", "another-device");
        UserDefaults prefs = Host.prefs();
        prefs.setDuServerList("a:1");
        prefs.setEtisalatServerList("b:2");
        prefs.setLoggedIn(true);
        prefs.save();
        assertTrue(login(host, url, "bound2024").contains("cannot use"));
        assertEquals("", Host.prefs().getDuServerList());
        assertEquals("", Host.prefs().getEtisalatServerList());
        assertTrue(!Host.prefs().isLoggedIn());

        assertEquals("Could not connect to server.", login(host, "http://127.0.0.1:1/login", "demo2024"));
        assertTrue(host.current() instanceof LoginActivity);
        // the progress shown while waiting stops with each answer
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
