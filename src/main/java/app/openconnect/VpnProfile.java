package app.openconnect;

import java.util.UUID;

/** A saved VPN profile; the server it connects to is the one saved in the settings. */
public class VpnProfile {

    private final UUID uuid;
    private final String name;

    public VpnProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
