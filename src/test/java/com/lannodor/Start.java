package com.lannodor;

import com.lannodor.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): Application, then the launcher, then where the splash routes. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch(SplashActivity.class);
        host.run(Long.getLong("start.millis", 3000));
        System.out.println("Screen: " + host.current().getClass().getSimpleName() + "\n" + host.texts());
    }
}
