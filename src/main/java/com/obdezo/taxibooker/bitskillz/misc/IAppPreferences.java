/*
 * Contract for the app's stored preferences; AppPreferences implements it and GuiceUtils binds it,
 * so callers can depend on the interface alone.
 */
package com.obdezo.taxibooker.bitskillz.misc;

public interface IAppPreferences {
    void removeAccount();

    boolean acceptedTnCs();

    boolean acceptedDisclaimer();

    void setTermsAndConditionsAccepted(boolean isAccepted);

    void setDisclaimerAccepted(boolean isAccepted);

    boolean hasAccount();

    String getString(String key, String defaultValue);

    void saveToSharedPrefs(String username, String password);

    void closeApp();

    void openApp();

    boolean appClosed();


    /**
     * Interface fields are implicitly public static final, so all three key names are constants,
     * and AppPreferences uses them as SharedPreferences keys.
     */
    public static final String USERNAME = "username";
    static final String PASSWORD = "password";
    public static final String EXIT = "exit";

}
