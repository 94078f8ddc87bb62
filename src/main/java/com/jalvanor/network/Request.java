/*
 * Collects the parameters for one server call as plain fields: each public method sets only the
 * fields its call needs, and none of them sends, returns or clears anything. Most methods read the
 * stored "uid" from PrefHelper. The login and signup methods also gather build, device, location
 * and app-version data. Text bound for a query string is URL-encoded as UTF-8, while email and
 * password go through CommonUtilities.getBase64EncodedString. Values set by an earlier call on the
 * same instance stay in place, so reusing one instance carries them into the next request.
 */
package com.jalvanor.network;

import android.provider.Settings;

import com.jalvanor.ui.MainApplication;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.PrefHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class Request {
	
	/**
	 * Final, so it is the same for every instance and no method can change it.
	 */
	final String site_id = "YOUR_SITE_ID";
	String ip = "";
	String wifi_mac_addr = "";
    /**
     * Read once when the instance is built, e.g. "en_US" from Locale.toString(); a later change of
     * default locale does not reach an existing instance.
     */
    String locale = Locale.getDefault().toString();
	
	String android_id = "", imei = "";
	/**
	 * Epoch milliseconds at construction; no method refreshes it, so an instance kept for a while
	 * reports its creation time.
	 */
	long ps_time = System.currentTimeMillis();
	String pub0 = "", device_id = "", device_type = "", network = "";
	long timestamp = 0;

	int offer_types = 101;
	String os_version = "";
	int which_contest = 0;
	/**
	 * Stays at page 1 unless a paging method overwrites it, and it keeps the last page set on this
	 * instance.
	 */
	int paging = 1;
	String brand = "";// uri encoder required
	String model = "";// uri encoder required
	String product = "";// uri encoder required
	String device = "phone";// uri encoder required
	String manufacturer = "";// uri encoder required

	String email = "";
	String password = "";
	String appver = "";
	String latitude = "";
	String longitude = "";
	String key10 = "";
	String key11 = "";
	String key12 = "";
	int signwith = 0;

	String uid = "";
	/**
	 * -1 until sendSignupEmail, sendSocialogin or updateProfile stores a real value.
	 */
	int gender = -1;
	/**
	 * Holds seconds, not milliseconds, once updateProfile has run.
	 */
	long dob;
	int occupation;
	int income;
	String hobbies;
	String name = "";
	String city = "";
	String state = "";
	String country = "";
	String contest_number = "";
	String mobile = "";
	String verification_code = "";
	int amount;
	String operator;
	int network_type;

	String installedPackages = "";
	String unInstalledPackages = "";
	String provider = "";
	String offer_id = "";
	String payout = "";
	String offer_name = "";
	String package_name = "";
	/**
	 * tab starts at 1 and is replaced by the type passed to getDownloadHistory; settings and
	 * settings_value start at 0 until updatePushSettings sets them.
	 */
	int tab = 1,settings,settings_value;
	/**
	 * Both start at 1 and change only through getOpFromNum.
	 */
	int pre_post=1,plan=1;
	String operator_name = "";
	String gmail_ids = "";
	String parse_obj_id = "";
	String referrer_id = "";
	String event_id = "";
	int evt_code;
	int tictactoe_result;
	int cardA_amt,cardB_amt,cardC_amt;
	boolean new_offer;
	boolean contest;

	boolean google_ad_id_limited_tracking_enabled;

	public static final String FYBER_APPID = "YOUR_FYBER_APP_ID";
	public static final String FYBER_API_KEY = "YOUR_FYBER_API_KEY";

	/**
	 * Fills the login fields: URL-encoded Build strings, Base64 credentials, ANDROID_ID, IMEI, IP,
	 * Wi-Fi MAC, OS release and app version, then location from preferences; uid is not read here.
	 */
	public void sendLoginEmail(String email, String password, int signwith) {
		// UTF-8 support is required on every Java platform, so the empty catch blocks here and
		// below are not reached in practice.
		try {
			brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
			product = URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8");
			model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			device = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
			manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER,
					"UTF-8");

		} catch (UnsupportedEncodingException e1) {
		}

		this.email = CommonUtilities.getBase64EncodedString(email);
		this.password = CommonUtilities.getBase64EncodedString(password);

		android_id = Settings.Secure.getString(MainApplication.applicationContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		imei = CommonUtilities.getDeviceID();
		ip = CommonUtilities.getLocalIpAddress();
		wifi_mac_addr = CommonUtilities.getWifiMacAddr();
		os_version = android.os.Build.VERSION.RELEASE;
		appver = CommonUtilities.getVersion(MainApplication.applicationContext);
		this.signwith = signwith;

		// A new PrefHelper over the application context; it fails if
		// MainApplication.applicationContext has not been set yet.
		PrefHelper prefHelper = new PrefHelper(
				MainApplication.applicationContext);

		// Latitude and longitude are stored as they are, unencoded, and become "" when no value
		// has been saved.
		latitude = prefHelper.getString("latitude", "");
		longitude = prefHelper.getString("longitude", "");

		// City comes from the "profilecity" key, while state and country use keys of their own
		// names; each is encoded, so "New York" becomes "New+York".
		try {
			city = URLEncoder
					.encode(prefHelper.getString("profilecity", ""),
							"UTF-8");
			state = URLEncoder.encode(prefHelper.getString("state", ""), "UTF-8");
			country = URLEncoder
					.encode(prefHelper.getString("country", ""),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Same device and location gathering as sendLoginEmail, plus an encoded name and the gender;
	 * signwith is forced to 0 for this path.
	 */
	public void sendSignupEmail(String name, int gender, String email,
			String password) {
		try {
			// A null name makes URLEncoder.encode throw NullPointerException, which this catch
			// does not handle, so it escapes before any Build field is set.
			this.name = URLEncoder.encode(name, "UTF-8");
			brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
			product = URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8");
			model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			device = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
			manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER,
					"UTF-8");

		} catch (UnsupportedEncodingException e1) {
		}

		this.email = CommonUtilities.getBase64EncodedString(email);
		this.password = CommonUtilities.getBase64EncodedString(password);
		this.gender = gender;

		android_id = Settings.Secure.getString(MainApplication.applicationContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		imei = CommonUtilities.getDeviceID();
		ip = CommonUtilities.getLocalIpAddress();
		wifi_mac_addr = CommonUtilities.getWifiMacAddr();
		os_version = android.os.Build.VERSION.RELEASE;
		appver = CommonUtilities.getVersion(MainApplication.applicationContext);
		// Set explicitly rather than left alone, so a value stored by an earlier social login on
		// this instance does not leak into the signup.
		signwith = 0;

		PrefHelper prefHelper = new PrefHelper(
				MainApplication.applicationContext);

		latitude = prefHelper.getString("latitude", "");
		longitude = prefHelper.getString("longitude", "");

		try {
			city = URLEncoder
					.encode(prefHelper.getString("profilecity", ""),
							"UTF-8");
			state = URLEncoder.encode(prefHelper.getString("state", ""), "UTF-8");
			country = URLEncoder
					.encode(prefHelper.getString("country", ""),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Like sendSignupEmail, but the caller's signwith is stored and also decides whether the
	 * credentials are encoded.
	 */
	public void sendSocialogin(String name, String email, String password,
			int gender, int signwith) {
		try {
			this.name = URLEncoder.encode(name, "UTF-8");
			brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
			product = URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8");
			model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			device = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
			manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER,
					"UTF-8");

		} catch (UnsupportedEncodingException e1) {
		}
		// signwith 4 sends the credentials as given, the rest Base64 encoded
		if (signwith == 4) {
			this.email = email;
			this.password = password;
		} else {
			this.email = CommonUtilities.getBase64EncodedString(email);
			this.password = CommonUtilities.getBase64EncodedString(password);
		}
		this.gender = gender;

		android_id = Settings.Secure.getString(MainApplication.applicationContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		imei = CommonUtilities.getDeviceID();
		ip = CommonUtilities.getLocalIpAddress();
		wifi_mac_addr = CommonUtilities.getWifiMacAddr();
		os_version = android.os.Build.VERSION.RELEASE;
		appver = CommonUtilities.getVersion(MainApplication.applicationContext);
		// The same value that chose the credential encoding above is sent along with them.
		this.signwith = signwith;

		PrefHelper prefHelper = new PrefHelper(
				MainApplication.applicationContext);
		
		latitude = prefHelper.getString("latitude", "");
		longitude = prefHelper.getString("longitude", "");

		try {
			city = URLEncoder
					.encode(prefHelper.getString("profilecity", ""),
							"UTF-8");
			state = URLEncoder.encode(prefHelper.getString("state", ""), "UTF-8");
			country = URLEncoder
					.encode(prefHelper.getString("country", ""),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Mobile number and code are stored raw, without URL encoding; uid becomes "" when none is
	 * saved.
	 */
	public void sendMobileLoginExisting(String mobile, String verification_code) {
		this.mobile = mobile;
		this.verification_code = verification_code;
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	/**
	 * Many methods below only load uid; for them the call's identity is the only parameter this
	 * class adds.
	 */
	public void getBalance() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	public void resendVerificationEmail() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	/**
	 * Amount, mobile and operator go in unencoded.
	 */
	public void getRecharge(int amount, String mobile, String operator) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.amount = amount;
		this.mobile = mobile;
		this.operator = operator;
	}

	public void getPrepaidOperator() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void getPostpaidOperator() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	/**
	 * Fills the offer-list fields: page, uid, encoded carrier name and the same location fields as
	 * the login methods.
	 */
	public void getVaviaOffers(int page) {
		paging = page;
		PrefHelper prefHelper = new PrefHelper(
				MainApplication.applicationContext);
		uid = prefHelper.getString(
				"uid", "");
		
		try {
			operator_name = URLEncoder.encode(
					CommonUtilities.getOperatorName(MainApplication.applicationContext), "UTF-8");
		} catch (Exception e) {
			operator_name = "";
		}

		latitude = prefHelper.getString("latitude", "");
		longitude = prefHelper.getString("longitude", "");

		try {
			city = URLEncoder
					.encode(prefHelper.getString("profilecity", ""),
							"UTF-8");
			state = URLEncoder.encode(prefHelper.getString("state", ""), "UTF-8");
			country = URLEncoder
					.encode(prefHelper.getString("country", ""),
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Sets only the page; uid keeps whatever an earlier call on this instance left, or "" on a new
	 * one.
	 */
	public void getThirdPartyOffers(int page) {
		paging = page;
	}

	public void getRedeemOffers() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	/**
	 * Neither uid nor any other field is loaded; only the package name is stored, unencoded.
	 */
	public void getFirstPageOffer(String package_name) {
		this.package_name=package_name;
	}
	
	/**
	 * The only field set is the Base64 email; no uid is read.
	 */
	public void getForgotPassword(String email) {
		this.email=CommonUtilities.getBase64EncodedString(email);
	}
	/**
	 * offer_id and payout are kept as the given strings, unencoded.
	 */
	public void redeemOffer(String offer_id, String payout) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.offer_id = offer_id;
		this.payout = payout;
	}

	public void getVaviaClickOffers(int paging, String offer_id) {
		this.paging = paging;
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.offer_id = offer_id;
	}

	/**
	 * Integer division truncates the birth date, e.g. 946684801999 ms gives 946684801 s; state and
	 * country are left untouched here.
	 */
	public void updateProfile(String name, String mobile, int gender,
			long dob, int occupation, int income, String hobbies, String city) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");

		this.gender = gender;
		// milliseconds to seconds
		this.dob = dob / 1000;
		this.occupation = occupation;
		this.income = income;
		// A null hobbies, name or city throws NullPointerException out of the method, leaving the
		// later of these three fields and mobile unset.
		try {
			this.hobbies = URLEncoder.encode(hobbies, "UTF-8");
			this.name = URLEncoder.encode(name, "UTF-8");
			this.city = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Stored without URL encoding, unlike the three text fields above.
		this.mobile = mobile;
	}

	public void getHistory(int paging) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging = paging;
	}

	/**
	 * Sets the same two fields as getHistory.
	 */
	public void getHistoryPoints(int paging) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging = paging;
	}
	public void sendInstalledPackages(String packages) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		
		// The packages string is stored as passed, with no encoding.
		installedPackages = packages;

	}

	public void sendUnInstalledPackages(String packages) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		
		unInstalledPackages = packages;

	}
	/**
	 * Refreshes build strings, the account list from CommonUtilities.getGmailList and the encoded
	 * place fields; appver comes from the argument, and latitude and longitude are not read.
	 */
	public void updateAppVersion(String version,String parse_obj_id) {
		PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
		uid = prefHelper.getString(
				"uid", "");
		
		appver = version;
		
		try {
			this.brand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
			this.product = URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8");
			this.model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
			this.device = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
			this.manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		gmail_ids=CommonUtilities.getGmailList(MainApplication.applicationContext);
		this.parse_obj_id=parse_obj_id;
		try {
			city = URLEncoder.encode(prefHelper.getString("profilecity", ""),"UTF-8");
			state = URLEncoder.encode(prefHelper.getString("state", ""), "UTF-8");
			country = URLEncoder.encode(prefHelper.getString("country", ""),"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

	}
	/**
	 * The setting number and its value are stored as given.
	 */
	public void updatePushSettings(int settings,int value){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.settings=settings;
		this.settings_value = value;
	}
	public void getInstalledPackages() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		
	}

	/**
	 * Mobile is stored raw; pre_post and plan replace their defaults of 1.
	 */
	public void getOpFromNum(String mobile, int pre_post,int plan) {
		this.mobile = mobile;
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		
		this.pre_post=pre_post;
		this.plan=plan;
	}
	/**
	 * The type argument lands in tab, which starts at 1.
	 */
	public void getDownloadHistory(int type, int paging) {
		tab=type;
		this.paging=paging;
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void getInviteLink() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	/**
	 * Only the contest selector and uid change; paging keeps its previous value.
	 */
	public void getContestData(int which_contest) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.which_contest=which_contest;
	}
	public void getFutureContest(int paging, int which_contest) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging = paging;
		this.which_contest = which_contest;
	}
	public void getPrevContest(int paging, int which_contest) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging = paging;
		this.which_contest = which_contest;
	}
	/**
	 * contest_number is stored as given, unencoded.
	 */
	public void getCurrentContestData(String contest_number,
			int which_contest) {
		this.contest_number = contest_number;
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.which_contest = which_contest;
	}

	/**
	 * Stores the given id in the same field updateAppVersion fills.
	 */
	public void sendParseStatus(String parse_id) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.parse_obj_id=parse_id;
	}

	public void getDailyBonus() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	public void getDailyBonusResult(int paging) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging = paging;
	}
	public void takePartInDailyBonus() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void endPartInDailyBonus() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void slotmachinestart() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void slotmachineends() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	public void getGameCount() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	public void retriveProfile() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	public void requestProfileVerificationCode(String mobile) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.mobile=mobile;
		
	}
	
	/**
	 * Reads ANDROID_ID instead of the stored uid, so it works before any uid has been saved.
	 */
	public void requestRegVerificationCode(String mobile) {
		this.mobile=mobile;
		this.android_id = Settings.Secure.getString(MainApplication.applicationContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
	}
	
	public void verifyCode(String v_code) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.verification_code=v_code;
		
	}
	public void gettictacschedule() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void playtictactoe() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	/**
	 * The result code is stored unchecked; this class gives its values no range.
	 */
	public void sendresults(int result) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.tictactoe_result=result;
	}
	public void getDailyLeaders(int paging){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging=paging;
	}
	
	public void getWeeklyLeaders(int paging){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging=paging;
	}
	
	public void getMonthlyLeaders(int paging){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.paging=paging;
	}
	
	public void getRedeemofferscnt() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	public void getDailybonusIsparticipeted() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	/**
	 * The network type is stored as given.
	 */
	public void sendNetworkConnectivityChange(int network_type){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.network_type=network_type;
	}
	public void getGameStatus(){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}

	/**
	 * The three amounts are stored as given, with no check on sign or total.
	 */
	public void submitBidAmount(int cardA_amt, int cardB_amt, int cardC_amt) {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.cardA_amt = cardA_amt;
		this.cardB_amt = cardB_amt;
		this.cardC_amt = cardC_amt;
	}

	public void getSlotMachineInfo() {
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
	}
	
	/**
	 * Of the text arguments only offer_name is URL-encoded; provider, offer_id and package_name go
	 * in raw.
	 */
	public void sendEvents(int evt_code,String provider,String offer_id,String offer_name,String package_name){
		uid = new PrefHelper(MainApplication.applicationContext).getString(
				"uid", "");
		this.evt_code=evt_code;
		this.provider=provider;
		this.offer_id=offer_id;
		this.package_name=package_name;
		// A null offer_name throws NullPointerException here, which this catch does not handle.
		try {
			this.offer_name = URLEncoder.encode(offer_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
	}
}
