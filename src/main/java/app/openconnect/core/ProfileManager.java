/*
 * Keeps the saved VPN profiles in memory, mirrored from a private preferences file where each key
 * is a profile's UUID string and each value is its name. init loads the file and must run before
 * create, because create writes through prefs. get looks a profile up by the UUID string that a
 * start intent carries.
 */
package app.openconnect.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.openconnect.VpnProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The saved VPN profiles, kept in preferences as UUID -> name. */
public class ProfileManager {

    private static SharedPreferences prefs;
    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized void init(Context context) {
        prefs = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        profiles.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Every key in the file must parse as a UUID; any other key makes UUID.fromString
            // throw and stops the load part way.
            profiles.put(entry.getKey(), new VpnProfile(UUID.fromString(entry.getKey()), String.valueOf(entry.getValue())));
        }
    }

    public static synchronized Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public static synchronized VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(UUID.randomUUID(), name);
        profiles.put(profile.getUUID().toString(), profile);
        prefs.edit().putString(profile.getUUID().toString(), name).commit();
        return profile;
    }

    public static synchronized VpnProfile get(String uuid) {
        // A null UUID gives null here instead of reaching the map, and an unknown UUID gives null
        // too.
        return uuid == null ? null : profiles.get(uuid);
    }
}
