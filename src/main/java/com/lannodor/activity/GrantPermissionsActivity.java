/*
 * Gets the user's consent to run a VPN, then starts OpenVpnService with the profile UUID taken
 * from the launching intent, and closes itself whatever the outcome.
 */
package com.lannodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lannodor.service.OpenVpnService;

/** Asks for the VPN permission when needed, then starts OpenVpnService with the profile UUID. */
public class GrantPermissionsActivity extends Activity {

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uuid = getIntent().getStringExtra(getPackageName() + ".UUID");
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            // VpnService.prepare returns a consent screen only when consent is missing; the user's
            // answer comes back through onActivityResult.
            startActivityForResult(prepare, 0);
        } else {
            // Consent is already held, so the start path runs at once, as if the consent screen
            // had returned OK.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or cancelled consent starts nothing.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(getPackageName() + ".UUID", uuid);
            startService(intent);
        }
        finish();
    }
}
