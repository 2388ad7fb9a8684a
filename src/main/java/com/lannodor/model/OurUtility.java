package com.lannodor.model;

import android.content.Context;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OurUtility {

    /** The script the engine runs when the tunnel goes up or down, shipped in the assets. */
    public static final String VPNC_SCRIPT = "vpnc-script";

    /** Extracts the engine's script from the assets into the files folder unless it is there. */
    public static void checkAndExtract(Context context) throws Exception {
        File script = new File(context.getFilesDir(), VPNC_SCRIPT);
        if (script.isFile()) return;
        try (InputStream in = context.getAssets().open(VPNC_SCRIPT); OutputStream out = new FileOutputStream(script)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        script.setExecutable(true);
    }

    /** Stops the local SSL tunnel. */
    public static void stop() throws Exception {
        SSLHelper.stop();
    }
}
