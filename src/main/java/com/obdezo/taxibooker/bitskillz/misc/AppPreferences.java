/*
 * Persists the app's login details, acceptance flags and an exit marker in one injected
 * SharedPreferences store, behind the IAppPreferences interface. Each writer opens an editor,
 * changes its keys and calls commit(), which writes synchronously before returning, so a read
 * right after a write sees the new value. The key names USERNAME, PASSWORD and EXIT come from
 * IAppPreferences; the others are private here.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AppPreferences implements IAppPreferences {

    /**
     * Filled by field injection after the constructor runs, so the constructor cannot touch the
     * store.
     */
    @Inject
    private SharedPreferences taxibookerPrefs;

    private static final String Tems_And_Conditions = "Tems_And_Conditions";
    private static final String USER_LOGGED_IN = "USER_LOGGED_IN";
    private static final String Disclaimer = "Disclaimer";

    @Inject
    public AppPreferences() {
    }

    @Override
    public void removeAccount() {
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        // Removes all three account keys in one commit; afterwards hasAccount returns false
        // because USERNAME is gone.
        editor.remove(USER_LOGGED_IN);
        editor.remove(USERNAME);
        editor.remove(PASSWORD);
        editor.commit();
    }

    @Override
    public void closeApp(){
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        // Only the key's presence matters. appClosed uses contains, so the stored true value is
        // never read back.
        editor.putBoolean(EXIT, true);
        editor.commit();
    }

    @Override
    public void openApp(){
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        // Removing the key, rather than writing false, is what makes appClosed return false.
        editor.remove(EXIT);
        editor.commit();
    }

    @Override
    public boolean appClosed(){
        return taxibookerPrefs.contains(EXIT);
    }

    @Override
    public boolean acceptedTnCs() {
        // Defaults to false, so a fresh install counts as not accepted until
        // setTermsAndConditionsAccepted(true) runs.
        return taxibookerPrefs.getBoolean(Tems_And_Conditions, false);
    }

    @Override
    public boolean acceptedDisclaimer() {
        return taxibookerPrefs.getBoolean(Disclaimer, false);
    }

    @Override
    public void setTermsAndConditionsAccepted(boolean isAccepted) {
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        editor.putBoolean(Tems_And_Conditions, isAccepted);
        editor.commit();
    }

     @Override
     public void setDisclaimerAccepted(boolean isAccepted) {
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        editor.putBoolean(Disclaimer, isAccepted);
        editor.commit();
    }

    @Override
    public boolean hasAccount() {
        // An account counts as present whenever a username is stored, whatever the password key
        // holds.
        return taxibookerPrefs.contains(USERNAME);
    }

    /**
     * Package-private; outside callers reach it through saveToSharedPrefs, which delegates here.
     */
    void saveDetails(String username, String password) {
        SharedPreferences.Editor editor = taxibookerPrefs.edit();
        editor.putString(USERNAME, username);
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return taxibookerPrefs.getString(key, defaultValue);
    }

    @Override
    public void saveToSharedPrefs(String username, String password) {
        saveDetails(username, password);
    }
}
