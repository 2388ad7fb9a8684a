/*
 * Wraps one private preferences file that holds the app's settings. Strings default to the empty
 * string, numbers to zero and flags to false, except showAds. Each instance opens its own editor
 * once, so values from the setters stay invisible to the getters, and to other instances, until
 * save() commits them. The VPN service reads the server, user name and password from here each
 * time it starts a session.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Setters are kept until {@link #save()}; getters read what was last saved.
 */
public class UserDefaults {

    private final SharedPreferences prefs;
    /**
     * Made once per instance and reused, so save() commits every setter called since the instance
     * was made or last saved; values set but never saved are lost with the instance.
     */
    private final SharedPreferences.Editor editor;

    public UserDefaults(Context context) {
        prefs = context.getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void save() {
        // commit writes before it returns, so a screen or service that makes its own UserDefaults
        // right afterwards sees the new values.
        editor.commit();
    }

    public String getConfigURL() {
        return prefs.getString("configURL", "");
    }

    public void setConfigURL(String value) {
        editor.putString("configURL", value);
    }

    public String getResetUrl() {
        return prefs.getString("reseturl", "");
    }

    public void setResetUrl(String value) {
        editor.putString("reseturl", value);
    }

    public String getSni() {
        return prefs.getString("sni", "");
    }

    public void setSni(String value) {
        editor.putString("sni", value);
    }

    public String getDuServerList() {
        return prefs.getString("duServerList", "");
    }

    public void setDuServerList(String value) {
        editor.putString("duServerList", value);
    }

    public String getEtisalatServerList() {
        return prefs.getString("etisalatServerList", "");
    }

    public void setEtisalatServerList(String value) {
        editor.putString("etisalatServerList", value);
    }

    public String getDataValue() {
        return prefs.getString("dataValue", "");
    }

    public void setDataValue(String value) {
        editor.putString("dataValue", value);
    }

    public String getPushUrl() {
        return prefs.getString("pushUrl", "");
    }

    public void setPushUrl(String value) {
        editor.putString("pushUrl", value);
    }

    public String getPrivacyUrl() {
        return prefs.getString("privacyUrl", "");
    }

    public void setPrivacyUrl(String value) {
        editor.putString("privacyUrl", value);
    }

    public String getAboutUrl() {
        return prefs.getString("aboutUrl", "");
    }

    public void setAboutUrl(String value) {
        editor.putString("aboutUrl", value);
    }

    public String getTermUrl() {
        return prefs.getString("termUrl", "");
    }

    public void setTermUrl(String value) {
        editor.putString("termUrl", value);
    }

    public String getFaqUrl() {
        return prefs.getString("faqUrl", "");
    }

    public void setFaqUrl(String value) {
        editor.putString("faqUrl", value);
    }

    public String getDisclaimerUrl() {
        return prefs.getString("disclaimerUrl", "");
    }

    public void setDisclaimerUrl(String value) {
        editor.putString("disclaimerUrl", value);
    }

    public String getOneSignalID() {
        return prefs.getString("oneSignalID", "");
    }

    public void setOneSignalID(String value) {
        editor.putString("oneSignalID", value);
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public void setUserName(String value) {
        editor.putString("userName", value);
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String value) {
        editor.putString("password", value);
    }

    public String getUdid() {
        return prefs.getString("udid", "");
    }

    public void setUdid(String value) {
        editor.putString("udid", value);
    }

    public String getValidity() {
        return prefs.getString("validity", "");
    }

    public void setValidity(String value) {
        editor.putString("validity", value);
    }

    public String getRemainingDays() {
        return prefs.getString("remainingDays", "");
    }

    public void setRemainingDays(String value) {
        editor.putString("remainingDays", value);
    }

    public String getServer() {
        return prefs.getString("server", "");
    }

    public void setServer(String value) {
        editor.putString("server", value);
    }

    public String getDuServer() {
        return prefs.getString("duServer", "");
    }

    public void setDuServer(String value) {
        editor.putString("duServer", value);
    }

    public String getAnyConnectServer() {
        return prefs.getString("anyConnectServer", "");
    }

    public void setAnyConnectServer(String value) {
        editor.putString("anyConnectServer", value);
    }

    /** The loopback address on which the local SSL tunnel listens. */
    public String getEncServer() {
        return prefs.getString("encServer", "127.0.0.1");
    }

    public int getNetwork() {
        // Zero when never set; in HomeTest, 0 takes the route through the local SSL tunnel and 1
        // connects straight to a Du server.
        return prefs.getInt("network", 0);
    }

    public void setNetwork(int network) {
        editor.putInt("network", network);
    }

    public int getSelectedServerPosition() {
        return prefs.getInt("selectedServerPosition", 0);
    }

    public void setSelectedServerPosition(int position) {
        editor.putInt("selectedServerPosition", position);
    }

    public long getNextRefreshTime() {
        return prefs.getLong("nextRefreshTime", 0);
    }

    public void setNextRefreshTime(long time) {
        editor.putLong("nextRefreshTime", time);
    }

    public long getNextAdTime() {
        // Zero when never set, and HomeTest shows that zero lets an interstitial appear on resume;
        // LoadInterstitialAd moves it to thirty minutes after an ad loads.
        return prefs.getLong("nextAdTime", 0);
    }

    public void setNextAdTime(long time) {
        editor.putLong("nextAdTime", time);
    }

    public boolean isLoggedIn() {
        // The terms screen treats the user as logged in only when this flag is set and the user
        // name, password and both server lists are non-empty.
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("loggedIn", loggedIn);
    }

    public boolean isTos() {
        return prefs.getBoolean("tos", false);
    }

    public void setTos(boolean accepted) {
        editor.putBoolean("tos", accepted);
    }

    public boolean isShowAds() {
        // Nothing in this class writes this key, so it reads true unless the file already holds
        // another value.
        return prefs.getBoolean("showAds", true);
    }
}
