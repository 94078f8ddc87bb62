/*
 * Holds the string keys used to read and write JSON fields as public static final constants, so
 * callers share one spelling per key. The class has no methods and no state beyond these
 * constants. Most constant names equal their string values; the few that differ are noted where
 * they appear, since there the Java name is not the JSON key.
 */
package com.jalvanor.util;

public class JSONConstants {

	/**
	 * Keys that identify the caller: the user, the app name and the API key.
	 */
	public static final String user_id = "user_id";
	public static final String app_name = "app_name";
	public static final String api_key = "api_key";

	/**
	 * Key for the status value carried in a reply.
	 */
	public static final String status = "status";

	/**
	 * Keys for an offer listing and for each offer inside it; the thumbnail image comes in hires
	 * and lowres variants under separate keys.
	 */
	public static final String data = "data";
	public static final String offers = "offers";
	public static final String new_user = "new_user";
	public static final String offer_id = "offer_id";
	public static final String title = "title";
	public static final String link = "link";
	public static final String thumbnail = "thumbnail";
	public static final String hires = "hires";
	public static final String lowres = "lowres";
	public static final String amount = "amount";
	public static final String currency = "currency";
	public static final String time_to_payout = "time_to_payout";
	public static final String teaser = "teaser";
	public static final String teaser1 = "teaser1";
	public static final String payout = "payout";

	/**
	 * Keys for a message, a process step, button text, a code and a result.
	 */
	public static final String message = "message";
	public static final String process = "process";
	public static final String btn = "btn";
	public static final String code = "code";
	public static final String information = "information";
	public static final String result = "result";

	/**
	 * Capitalised keys such as NetworkId and Offer keep the exact case of their JSON names,
	 * because JSON key lookup is case-sensitive.
	 */
	public static final String response = "response";
	public static final String NetworkId = "NetworkId";
	public static final String Offer = "Offer";
	public static final String Service = "Service";
	public static final String Method = "Method";
	public static final String Target = "Target";
	public static final String Format = "Format";
	public static final String Version = "Version";
	public static final String desc = "desc";
	public static final String link1 = "link1";
	public static final String validity = "validity";
	public static final String value = "value";

	/**
	 * Keys for paging: a total count, a page count and a name.
	 */
	public static final String total_count = "total_count";
	public static final String pages = "pages";
	public static final String name = "name";

	/**
	 * Recharge keys. operator_value maps to the shorter "operator_val" and slot_results to the
	 * singular "slot_result".
	 */
	public static final String operator_key = "operator_key";
	public static final String operator_value = "operator_val";
	public static final String recharge_id = "recharge_id";
	public static final String mobile = "mobile";
	public static final String slot_results = "slot_result";
	public static final String count = "count";
	public static final String value10 = "value10";
	public static final String redeemtext = "redeemtext";

	public static final String wifi = "wifi";

	/**
	 * Keys for detailed offer fields: goals, payout type, approval, terms, expiry and the preview,
	 * click and support URLs.
	 */
	public static final String package_name = "package_name";
	public static final String errors = "errors";
	public static final String has_goals_enabled = "has_goals_enabled";
	public static final String default_goal_name = "default_goal_name";
	public static final String default_payout = "default_payout";
	public static final String description = "description";
	public static final String expiration_date = "expiration_date";
	public static final String payout_type = "payout_type";
	public static final String require_approval = "require_approval";
	public static final String terms_and_conditions = "terms_and_conditions";
	public static final String preview_url = "preview_url";
	public static final String click_url = "click_url";
	public static final String support_url = "support_url";
	public static final String featured = "featured";
	public static final String percent_payout = "percent_payout";

	public static final String is_expired = "is_expired";

	/**
	 * Flags for targeting and link types, and keys for a do-not-email list with its download and
	 * unsubscribe URLs.
	 */
	public static final String use_target_rules = "use_target_rules";
	public static final String show_custom_variables = "show_custom_variables";
	public static final String allow_direct_links = "allow_direct_links";
	public static final String allow_website_links = "allow_website_links";
	public static final String show_mail_list = "show_mail_list";
	public static final String dne_list_id = "dne_list_id";
	public static final String dne_download_url = "dne_download_url";
	public static final String dne_unsubscribe_url = "dne_unsubscribe_url";
	public static final String email_instructions = "email_instructions";
	public static final String email_instructions_from = "email_instructions_from";
	public static final String email_instructions_subject = "email_instructions_subject";
	public static final String require_terms_and_conditions = "require_terms_and_conditions";
	public static final String highlight = "highlight";
	public static final String impression_pixel = "impression_pixel";
	public static final String virtual_currency = "virtual_currency";

	/**
	 * Generic numbered keys; each constant's number matches the number in its string.
	 */
	public static final String value1 = "value1";
	public static final String value2 = "value2";
	public static final String value3 = "value3";
	public static final String value4 = "value4";
	public static final String value5 = "value5";
	public static final String value6 = "value6";
	public static final String value8 = "value8";
	public static final String value9 = "value9";

	/**
	 * Keys for creation and update timestamps.
	 */
	public static final String created_at = "created_at";
	public static final String updated_at = "updated_at";
	
	/**
	 * Keys for user profile fields.
	 */
	public static final String dob = "dob";
	public static final String occupation = "occupation";
	public static final String income = "income";
	public static final String hobbies = "hobbies";
	public static final String verified = "verified";
	public static final String city = "city";
	
	/**
	 * mycard1 maps to "card1" without the "my" prefix; mycard2 and mycard3 below follow the same
	 * pattern.
	 */
	public static final String mycard1 = "card1";
	public static final String total_card1 = "total_card1";
	public static final String current_pts = "current_pts";
	
	public static final String mycard2 = "card2";
	public static final String mycard3 = "card3";
	public static final String game_plate = "game_plate";
	public static final String total_card2 = "total_card2";
	public static final String total_card3 = "total_card3";
	
	/**
	 * leaderrank and leaderpoints map to the plain keys "rank" and "points".
	 */
	public static final String contest = "contest";
	public static final String talktime = "talktime";
	public static final String leaderrank = "rank";
	public static final String leaderpoints = "points";
	public static final String show = "show";
	public static final String plan = "plan";
	public static final String pack = "pack";
	public static final String down_txt = "down_txt";

	/**
	 * daily_bonus_msg and msg both hold "msg", so they name the same JSON field;
	 * daily_bonus_participants maps to "current_count" and daily_bonus_period to "period".
	 */
	public static final String affiliate_id = "affiliate_id";
	public static final String benefits = "benefits";
	public static final String daily_bonus_msg = "msg";
	public static final String daily_bonus_participants = "current_count";
	public static final String daily_bonus_period = "period";
	public static final String display = "display";
	public static final String errorMessage = "errorMessage";
	public static final String gender = "gender";
	public static final String httpStatus = "httpStatus";
	public static final String id = "id";
	public static final String msg = "msg";
	public static final String number = "number";
	public static final String price = "price";
	public static final String provider = "provider";
	public static final String readable = "readable";
	public static final String record = "record";
	public static final String request = "request";
	public static final String required_actions = "required_actions";
	public static final String selected = "selected";
	public static final String terms = "terms";
	public static final String view = "view";
}
