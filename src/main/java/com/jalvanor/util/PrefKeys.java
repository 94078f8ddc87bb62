/*
 * String names for stored settings. PREF_REG_STORE_NAME names the separate preferences file that
 * PrefHelper uses for the registration flag, and PREF_IS_REGISTER_KEY is the key inside that file,
 * so their equal text does not clash. Any other key given to PrefHelper's typed methods names an
 * entry in the default file, and the type written under a key must match every later read of it.
 */
package com.jalvanor.util;

/**
 * This class for all Preferences String Keys
 */
public class PrefKeys {

    // Common Preference Keys
    public static final String PREF_REG_STORE_NAME = "register";
    public static final String PREF_UID_KEY = "uid";
    /**
     * Written by the uninstall report handler when the server returns a token other than "false".
     */
    public static final String PREF_AUTHTOKEN_KEY = "authtoken";
    public static final String PREF_BALANCE_KEY = "balance";
    public static final String PREF_POINTS = "points";
    public static final String PREF_EMAIL_KEY = "email";
    public static final String PREF_IS_REGISTER_KEY = "register";
    /**
     * Holds the verify flag from a successful uninstall report.
     */
    public static final String PREF_IS_VERIFY = "isverify";
    public static final String PREF_IS_INSTALL_DIALOG_DISPLAYED = "showinstalldialog";
    public static final String PREF_IS_INSTALL_DIALOG_DISPLAYED_FYBER = "showinstalldialogfyber";
    /**
     * Paired with an int default of 0 in PrefDefaultValues.
     */
    public static final String PREF_NEED_TO_SEND_PACKAGES = "needtosendpackages";
    public static final String PREF_NEED_TO_SEND_PARSE_STATUS = "needtosendparsestatus";
    /**
     * Separate from the uninstalled list below, so the two retry lists are kept apart.
     */
    public static final String PREF_FAILED_TO_SEND_PACKAGES = "failedtosendpackages";
    /**
     * Holds comma-joined "package:seconds" entries whose uninstall report failed, and is absent
     * when none are pending.
     */
    public static final String PREF_FAILED_TO_SEND_UNINSTALLED_PACKAGES = "failedtosenduninstalledpackages";
    public static final String PREF_PROFILE_NAME = "profilename";
    public static final String PREF_PROFILE_MOBILE = "profilemobile";
    public static final String PREF_REGISTER_MOBILE = "registermobile";
    public static final String PREF_PROFILE_MOBILE_VERIFIED = "profilemobileverified";
    /**
     * Its default in PrefDefaultValues is a millisecond time ten years before class load, so a
     * long is expected here.
     */
    public static final String PREF_PROFILE_DOB = "profiledob";
    public static final String PREF_PROFILE_GENDER = "profilegender";
    public static final String PREF_PROFILE_CITY = "profilecity";
    public static final String PREF_STATE = "state";
    public static final String PREF_PROFILE_INCOME = "profileincome";
    public static final String PREF_PROFILE_OCCU = "profileoccupation";
    public static final String PREF_PROFILE_HOBBY1 = "profilehobby1";
    public static final String PREF_PROFILE_HOBBY2 = "profilehobby2";
    public static final String PREF_PROFILE_HOBBY3 = "profilehobby3";
    public static final String PREF_COUNTRY = "country";
    public static final String PREF_LOGIN_WITH_KEY = "loginwith";
    public static final String PREF_FACEBOOK_USER_ID_KEY = "facebookUserId";
    public static final String PREF_GOOGLE_USER_ID_KEY = "googleUserId";
    public static final String PREF_LATITUDE_KEY = "latitude";
    public static final String PREF_LONGITUDE_KEY = "longitude";
    public static final String PREF_APP_VERSION = "appversion";
    public static final String PREF_REFERRER_ID = "referrer_id";
    public static final String PREF_INVITE_LINK = "prefinvitelink";
    public static final String PREF_SHARE_TEXT = "prefsharetext";
    public static final String PREF_INVITE_LABEL_TEXT = "prefinvitelbltxt";
    public static final String PREF_INVITE_LABEL_BTN_TEXT = "prefinvitelblbtntxt";
    public static final String PREF_INVITE_TEXT = "prefinvitetext";
    public static final String PREF_INVITE_TITLE_TEXT = "prefinvitetitletext";
    public static final String PREF_INVITE_BTN_TEXT = "prefinvitebtntext";
    public static final String PREF_INVITE_ID = "prefinviteid";
    public static final String PREF_NEED_GET_INVITE_LINK = "needtogetinvitelink";
    public static final String PREF_REDEEMOFFERSCNT = "redeemofferscnt";
}
