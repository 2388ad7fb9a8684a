package com.lannodor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannodor.service.OpenVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stubs.AccountServer;
import stubs.VpnGateway;

/**
 * Android's part in the tests and the start: starts the activities and the service that the app
 * asks for, binds the service, and runs the main looper while the stand-in servers work.
 */
public class Host {

    public static AccountServer accounts;
    public static VpnGateway gateway;
    public static final File CONFIG = new File(System.getProperty("firestore.dir"), "lannodor/s9diZPXkDfffaM0GasCc.json");
    public final OpenVpnService service;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    public Host() throws Exception {
        if (accounts == null) {
            accounts = new AccountServer(Integer.getInteger("account.port", 18089));
            gateway = new VpnGateway(Integer.getInteger("gateway.port", 14430), Integer.getInteger("gateway.tls.port", 14431));
        }
        CONFIG.getParentFile().mkdirs();
        Files.copy(new File("stubs/firestore/lannodor/s9diZPXkDfffaM0GasCc.json").toPath(), CONFIG.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Application.isConnected = Application.isConnectAttempted = Application.isAdsShown = Application.isOpenConnect = false;
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN permission
        service = Robolectric.setupService(OpenVpnService.class);
        app.setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVpnService.class), service.onBind(new Intent()));
    }

    public <T extends Activity> T launch(Class<T> type) {
        stack.push(Robolectric.buildActivity(type).setup());
        return type.cast(current());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app for the given time, as Android would. */
    public Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // in real time too, for the servers and the app's worker threads
            // Android draws each frame, and drawing moves the views' slides (the drawer's)
            if (current() != null) current().getWindow().getDecorView().draw(new Canvas());
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                // bindService is recorded as a start too; only real starts carry the profile
                if (intent.getExtras() != null) service.onStartCommand(intent, 0, 0);
            }
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.lannodor")) {
                if (!stack.isEmpty()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            while (stack.size() > 1 && stack.peekLast().get().isFinishing()) stack.removeLast().destroy();
        }
        return current();
    }

    public static app.utils.UserDefaults prefs() {
        return new app.utils.UserDefaults(RuntimeEnvironment.getApplication());
    }

    /** The visible texts of the current screen. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collect(current().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
