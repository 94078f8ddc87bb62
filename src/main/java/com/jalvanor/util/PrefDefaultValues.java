/*
 * Fallback values for preference reads, grouped by value type, passed as the default argument of
 * PrefHelper getters, as PackageRemovedReceiver does for the failed-uninstall list.
 */
package com.jalvanor.util;

/**
 * Class for all preference default values
 */
public class PrefDefaultValues {

    // Preference String Default Values
    public static final String PREF_UID_DEFAULT = "";
    public static final String PREF_AUTHTOKEN_DEFAULT = "";
    public static final String PREF_BALANCE_DEFAULT = "0.0";
    public static final String PREF_EMAIL_DEFAULT = "";
    /**
     * Null, so TextUtils.isEmpty treats a missing list and this default alike, and storing it
     * through setString removes the key.
     */
    public static final String PREF_FAILED_TO_SEND_PACKAGES_DEFAULT =  null;

    // Preference int Default Values
    public static final int PREF_NEED_TO_SEND_PACKAGES_DEFAULT = 0;
    public static final int PREF_POINTS_DEFALUT = 0;
    public static final int PREF_NEED_GET_INVITE_LINK_DEFAULT = 0;
    public static final int PREF_SHOW_INSTALL_DIALOG_DEFAULT = 0;
    public static final int PREF_NEED_TO_SEND_PARSE_STATUS_DEFAULT = 0;

    // Preference Boolean Default Values
    public static final boolean PREF_IS_VERIFY_DEFAULT = false;
    public static final boolean PREF_IS_REGISTER_DEFAULT = false;


    //Profile Preference Default Values
    public static final boolean PREF_PROFILE_MOBILE_VERIFIED_DEFAULT = false;
    /**
     * Evaluated once when the class loads: 31556952000 ms is 365.2425 days, so the default is ten
     * such years before that moment.
     */
    public static final long PREF_PROFILE_DOB_DEFAULT = System.currentTimeMillis() - 31556952000l * 10;
    public static final int PREF_PROFILE_GENDER_DEFAULT = 1;
    public static final int PREF_PROFILE_INCOME_DEFAULT = 3;
    public static final int PREF_PROFILE_OCCUPATION_DEFAULT = 1;
}
