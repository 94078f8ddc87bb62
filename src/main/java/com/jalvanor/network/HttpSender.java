/*
 * Sends one request to a remote JSON backend and collects the outcome in a Response object.
 * handleRequestData picks an endpoint from an integer request code, appends that code's fields to
 * a shared query-string builder and passes the full URL to requestWebService. requestWebService
 * sends the request with a stored auth token, reads the body (gunzipping it when the server says
 * so) and hands it to JsonHelper, which fills the same Response. Errors are turned into a readable
 * errorMessage instead of being thrown. The builder and the parser are cleared after the first
 * request, so each instance handles exactly one request: create it, call handleRequestData once,
 * then read the returned Response.
 */
package com.jalvanor.network;

import android.net.Uri;
import android.os.Build;

import com.jalvanor.ui.MainApplication;
import com.jalvanor.util.PrefHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

public class HttpSender {
    //REQ_CODES
    public interface Request_Code {
        int SEND_SIGNIN_EMAILLINK = 103;
        int SEND_SIGNUP_EMAILLINK = 104;
        int SEND_SIGNIN_SOCIALLLINK = 105;
        int GET_BALANCE = 106;
        int UPDATE_PROFILE = 107;
        int GET_VAVIA_OFFERS = 108;
        int GET_RECHARGE = 109;
        int GET_PREPAID = 110;
        int GET_POSTPAID = 111;
        int GET_HISTORY = 112;
        int RESEND_VERIFICATION_EMAIL = 113;
        int SEND_INSTALLED_PACKAGES = 114;
        int GET_INSTALLED_PACKAGES = 115;
        int GET_INVITE_LINK = 116;
        int GET_OP_FROM_NUM = 117;
        int SEND_PARSE_STATUS = 118;
        int SEND_APP_VERSION = 120;
        int GET_APP_DOWNLOAD_HISTORY = 121;
        int UPDATE_PUSH_SETTINGS = 122;
        int GET_CONTEST_DATA = 123;
        int GET_CURRENT_CONTEST_DATA = 124;
        int GET_FUTURE_CONTEST = 125;
        int GET_PREV_CONTEST = 126;
        int GET_INVITE_LABLE_LINK = 127;
        int GET_GAME_COUNT = 128;
        int GET_VAVIA_CLICK_OFFERS = 129;
        int GET_CARD_GAME_STATUS = 130;
        int SEND_BID_AMOUNT = 131;
        int GET_DAILY_BONUS = 132;
        int TAKE_PART_IN_DAILY_BONUS = 133;
        int END_PART_IN_DAILY_BONUS = 134;
        int SEND_UNINSTALLED_PACKAGES = 135;
        int GET_REDDEM_OFFERS = 136;
        int REDDEM_OFFER = 137;
        int GET_FIRST_PAGE_OFFER = 138;
        int GET_HISTORY_POINTS = 139;
        int GET_SLOT_MACHINE = 140;
        int GET_SLOT_MACHINE_START = 141;
        int GET_SLOT_MACHINE_END = 142;
        int SEND_FLIP_CODE = 143;
        int RETRIVE_PROFILE = 144;
        int PROFILE_VERIFICATION_CODE = 145;
        int VERIFY_CODE = 146;
        int GET_TICTACTOE_SCHEDULE = 147;
        int PLAY_TIC_TAC_TOE = 148;
        int SEND_TICTACTOE_RESULTS = 149;
        int GET_DAILY_LEADERS=150;
        int GET_WEEKLY_LEADERS=151;
        int GET_MONTHLY_LEADERS=152;
        int GET_REDEEM_OFFER_CNT = 153;
        int GET_DAILY_BONUS_IS_PARTICIPATED = 154;
        int SEND_NETWORK_CHANGES = 155;
        int GET_FORGOT_PASSWORD = 156;
        int GET_DAILY_BONUS_RESULT = 157;
        int REGISTRATION_VERIFICATION_CODE = 158;
        int SEND_LOGIN_MOBILE = 160;
        int SEND_LOGIN_MOBILE_EXISTING = 161;
        int GET_THIRD_PARTY_OFFERS = 162;
        int GET_THIRD_PARTY_SDK_OFFERS = 163;



    }

    private final String TAG = "FreeTalktime_" + HttpSender.class.getSimpleName();
    /**
     * Parser that turns the response body into fields of response, selected by request code;
     * requestWebService sets it to null in its finally block.
     */
    private JsonHelper jsonHelper = null;
    /**
     * The one Response this instance fills; requestWebService writes status, message or error into
     * it, and both public methods return this same object.
     */
    private Response response = null;
    /**
     * Collects the query string for this instance's single request. Each case appends to it while
     * it is still empty, which is why most cases start their first pair without a leading '&'.
     */
    private StringBuilder params = null;

    private String fyber_offer_url = "http://api.sponsorpay.com/feed/v1/offers.json?";
    /**
     * Base for almost every endpoint field below. Field initializers run in declaration order, so
     * it must stay above them; changing it moves every endpoint built from it but not the
     * separately written standalone ones.
     */
    private String url = "http://api.rewards.example/";
    private String get_first_page_offer_url = url + "front_page_offer?";
    private String signup_url = url + "v1/method1?";
    private String login_url = url + "v1/method2a?";
    private String login_with_mobile_url = url + "v1/method2c?";
    private String login_with_mobile_exsting_user_url = url + "v1/method2d?";
    private String update_profile_url = url + "v1/method3?";
    private String balance_url = url + "v1/method5?";
    private String vavia_offer_url = url + "v1/method6v2?";
    private String third_party_sdk_offer_url = url + "v1/method6v3live?";
    /**
     * Standalone base used only by GET_THIRD_PARTY_OFFERS, which appends nothing but a page
     * number.
     */
    private String third_party_offer_url = "http://publisher.appdrive.mobi/api/YOUR_PUBLISHER_KEY/fetch_campaigns?";
    private String vavia_click_offer_url = url + "v1/method6v2click?";
    private String history_url = url + "v1/method7?";
    private String history_points_url = url + "v1/method7points?";
    private String vavia_recharge_url = url + "v1/method9?";
    private String vavia_prepaid_operator_url = url + "v1/method10?";
    private String vavia_postpaid_operator_url= url + "v1/method11?";
    private String resend_verification_email_url= url + "v1/method16?";
    private String send_installed_packages_url= url + "v1/method19?";
    private String get_installed_packages_url= url + "v1/method20?";
    private String get_op_from_num = url + "v1/method25?";
    private String get_invite_link = url + "v1/method26?";
    private String send_parse_status = url + "v1/method27?";
    private String send_event_to_vavia = url + "v1/method28?";
    private String send_app_version_to_vavia = url + "v1/method34?";
    private String app_download_history_url = url + "v1/method37?";
    private String get_contest_data_url = url + "v1/method39?";
    private String get_current_contest_data_url = url + "v1/method40?";
    private String get_future_contest_url = url + "v1/method41?";
    private String get_prev_contest_url = url + "v1/method43?";
    private String get_daily_contest_data_url = url + "v1/method39d?";
    private String get_current_daily_contest_data_url = url + "v1/method40d?";
    private String get_future_daily_contest_url = url + "v1/method41d?";
    private String get_prev_daily_contest_url = url + "v1/method43d?";
    private String update_settings_url = url + "v1/method44?";
    private String get_invite_label_link = url + "v1/method45?";
    private String get_daily_bonus_link = url + "v1/method46?";
    private String take_part_daily_bonus_link = url + "v1/method47?";
    private String end_part_daily_bonus_link = url + "v1/method48?";
    private String send_uninstalled_packages_url = url + "v1/method49?";
    private String get_redeem_offer_url = url + "v1/method50?";
    private String send_redeem_offer_url = url + "v1/method51?";
    private String retrieve_profile_url = url + "v1/method52?";
    private String get_verfication_code_url = url + "v1/method53?";
    private String verify_code_url = url + "v1/method54?";
    private String get_daily_leaders_url = url + "v1/method55?";
    private String get_weekly_leaders_url = url + "v1/method56?";
    private String get_monthly_leaders_url = url + "v1/method57?";
    private String get_redeem_offer_cnt_url = url + "v1/method58?";
    private String get_daily_bonus_is_participated_url = url + "v1/method59?";
    private String send_network_change_url = url + "v1/method60?";
    private String get_daily_bonus_result_url = url + "v1/method61?";
    private String get_forgot_password_url = url + "forget_password_code?";
    private String get_verfication_code_for_reg_url = url+"v1/method2code?";
    private String get_game_url=url+"v1/game1?";
    private String get_card_game_status_url=url+ "v1/game2?";
    private String send_bid_amount_url = url + "v1/game3?";
    private String get_slot_machine_url =url+"v1/game4?";
    private String get_slot_machine_start_url =url+"v1/game5?";
    private String get_slot_machine_end_url =url+"v1/game6?";
    private String get_tictactoe_schedule_url=url+"v1/game11?";
    private String play_tictactoe_url=url+"v1/game12?";
    private String send_tictactoe_results=url+"v1/game13?";

    /**
     * Every instance gets its own parser, Response and builder. Because requestWebService clears
     * the parser and builder, the next request needs a new HttpSender.
     */
    public HttpSender() {
        jsonHelper = new JsonHelper();
        this.response = new Response();
        params = new StringBuilder();

    }

    /**
     * Builds the query string for reqCode from the matching fields of request and sends it through
     * requestWebService, which fills and returns the shared Response. The HTTP method is fixed per
     * case, not taken from request. Only the fields named in a case are read, so the others in
     * request may be left unset. A reqCode that matches no case returns the constructor's empty
     * Response without any network call.
     */
    public Response handleRequestData(int reqCode, Request request) {

        switch (reqCode) {
            case Request_Code.SEND_SIGNIN_EMAILLINK:
            case Request_Code.SEND_SIGNUP_EMAILLINK:
            case Request_Code.SEND_SIGNIN_SOCIALLLINK:
            case Request_Code.SEND_LOGIN_MOBILE:{
                // The four login-style codes share one parameter set and differ only in
                // destination: SEND_SIGNUP_EMAILLINK goes to signup_url, SEND_LOGIN_MOBILE to
                // login_with_mobile_url, and SEND_SIGNIN_EMAILLINK and SEND_SIGNIN_SOCIALLLINK
                // both keep login_url.
                String dest_url = login_url;
                if(reqCode == Request_Code.SEND_SIGNUP_EMAILLINK) {
                    dest_url = signup_url;
                }
                if(reqCode == Request_Code.SEND_LOGIN_MOBILE) {
                    dest_url = login_with_mobile_url;
                }
                // Only email and password go through Uri.encode here. Every other value is
                // appended as its toString form, and a null field appears as the literal text
                // null. Build.VERSION.SDK_INT adds the device API level as sdk_vcode.
                params.append("key1=").append(request.signwith)
                        .append("&key2=").append(Uri.encode(request.email))
                        .append("&key3=").append(Uri.encode(request.password))
                        .append("&key4=").append(request.os_version)
                        .append("&key5=").append(request.appver)
                        .append("&key6=").append(request.android_id)
                        .append("&key7=").append(request.latitude)
                        .append("&key8=").append(request.longitude)
                        .append("&key9=").append(request.name)
                        .append("&key10=").append(request.gender)
                        .append("&key11=").append(request.brand)
                        .append("&key12=").append(request.product)
                        .append("&key13=").append(request.model)
                        .append("&key14=").append(request.device)
                        .append("&key15=").append(request.manufacturer)
                        .append("&key16=").append(request.imei)
                        .append("&key17=").append(request.ip)
                        .append("&key18=").append(request.wifi_mac_addr)
                        .append("&key19=").append(request.city)
                        .append("&key20=").append(request.state)
                        .append("&key21=").append(request.country)
                        .append("&sdk_vcode=").append(Build.VERSION.SDK_INT);

                // Although the method is POST, the parameters travel in the URL query string;
                // requestWebService never writes a request body.
                response = requestWebService(dest_url + params, "POST", reqCode);
                break;
            }

            // Existing-user mobile login sends the mobile number with the verification code, plus
            // uid and country, again in the query string of a POST.
            case Request_Code.SEND_LOGIN_MOBILE_EXISTING:{
                params.append("key2=").append(request.mobile)
                        .append("&key3=").append(request.verification_code)
                        .append("&key10=").append(request.uid)
                        .append("&key21=").append(request.country)
                        .append("&sdk_vcode=").append(Build.VERSION.SDK_INT);
                response = requestWebService(login_with_mobile_exsting_user_url + params, "POST", reqCode);

                break;
            }

            // Profile fields are appended without encoding, so each value goes into the URL
            // exactly as its text stands.
            case Request_Code.UPDATE_PROFILE:{
                params.append("key1=").append(request.gender)
                        .append("&key2=").append(request.dob)
                        .append("&key3=").append(request.occupation)
                        .append("&key4=").append(request.income)
                        .append("&key5=").append(request.hobbies)
                        .append("&key6=").append(request.name)
                        .append("&key7=").append(request.mobile)
                        .append("&key8=").append(request.city)
                        .append("&key10=").append(request.uid);
                response = requestWebService(update_profile_url+params, "POST", reqCode);
                break;
            }
            // Example: with uid "42", params becomes "key10=42" and the GET goes to balance_url
            // followed by that text, since every base already ends in '?'.
            case Request_Code.GET_BALANCE:{
                params.append("key10=").append(request.uid);
                response = requestWebService(balance_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_VAVIA_OFFERS:
            // Both offer codes send the same paging, operator and location fields and differ only
            // in the base URL chosen below.
            case Request_Code.GET_THIRD_PARTY_SDK_OFFERS:{
                params.append("key10=").append(request.uid)
                      .append("&key1=").append(request.paging)
                        .append("&key2=").append(request.operator_name)
                        .append("&key3=").append(request.latitude)
                        .append("&key4=").append(request.longitude)
                        .append("&key5=").append(request.city)
                        .append("&key6=").append(request.state)
                        .append("&key7=").append(request.country)
                        .append("&sdk_vcode=").append(Build.VERSION.SDK_INT);
                if(reqCode == Request_Code.GET_VAVIA_OFFERS){
                    response = requestWebService(vavia_offer_url + params, "GET", reqCode);
                }else {
                    response = requestWebService(third_party_sdk_offer_url + params, "GET", reqCode);
                }
                break;
            }

            // Uses the standalone third-party base with a single "page" parameter instead of the
            // keyN naming used elsewhere.
            case Request_Code.GET_THIRD_PARTY_OFFERS:{
                params.append("page=").append(request.paging);
                response = requestWebService(third_party_offer_url+params, "GET", reqCode);
                break;
            }
            // Recharge sends amount, mobile number and operator with uid in the query string of a
            // POST.
            case Request_Code.GET_RECHARGE:{
                params.append("key1=").append(request.amount)
                       .append("&key2=").append(request.mobile)
                        .append("&key3=").append(request.operator)
                        .append("&key10=").append(request.uid);
                response = requestWebService(vavia_recharge_url+params, "POST", reqCode);
                break;
            }
            case Request_Code.GET_PREPAID:{
                params.append("key10=").append(request.uid);
                response = requestWebService(vavia_prepaid_operator_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_POSTPAID:{
                params.append("key10=").append(request.uid);
                response = requestWebService(vavia_postpaid_operator_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_HISTORY:{
                params.append("key1=").append(request.paging);
                params.append("&key10=").append(request.uid);
                response = requestWebService(history_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.RESEND_VERIFICATION_EMAIL:{
                params.append("key10=").append(request.uid);
                response = requestWebService(resend_verification_email_url+params, "GET", reqCode);
                break;
            }
            // key1 carries request.installedPackages as its toString form, so a long list makes
            // the URL itself long.
            case Request_Code.SEND_INSTALLED_PACKAGES:{
                params.append("key1=").append(request.installedPackages);
                params.append("&key10=").append(request.uid);
                response = requestWebService(send_installed_packages_url+params, "POST", reqCode);
                break;
            }

            case Request_Code.GET_INSTALLED_PACKAGES:{
                params.append("&key10=").append(request.uid);
                response = requestWebService(get_installed_packages_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_OP_FROM_NUM :{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.mobile)
                        .append("&key2=").append(request.pre_post)
                        .append("&key3=").append(request.plan);
                response = requestWebService(get_op_from_num+params, "GET", reqCode);
                break;
            }

            // The fixed key1 value is also sent by GET_INVITE_LABLE_LINK; only the base URL
            // differs between the two cases.
            case Request_Code.GET_INVITE_LINK:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append("9966");
                response = requestWebService(get_invite_link+params, "GET", reqCode);
                break;
            }

            case Request_Code.SEND_PARSE_STATUS:{
                params.append("key10=").append(request.uid)
                        .append("&key16=").append(request.parse_obj_id);
                response = requestWebService(send_parse_status+params, "GET", reqCode);
                break;
            }

            // Device details use the same key numbers as the login case (key11 to key15, key19 to
            // key21), plus gmail_ids in key2 and parse_obj_id in key16.
            case Request_Code.SEND_APP_VERSION:{
                params.append("key1=").append(request.appver)
                        .append("&key2=").append(request.gmail_ids)
                        .append("&key10=").append(request.uid)
                        .append("&key11=").append(request.brand)
                        .append("&key12=").append(request.product)
                        .append("&key13=").append(request.model)
                        .append("&key14=").append(request.device)
                        .append("&key15=").append(request.manufacturer)
                        .append("&key16=").append(request.parse_obj_id)
                        .append("&key19=").append(request.city)
                        .append("&key20=").append(request.state)
                        .append("&key21=").append(request.country);
                response = requestWebService(send_app_version_to_vavia+params, "POST", reqCode);
                break;
            }

            case Request_Code.GET_APP_DOWNLOAD_HISTORY:{
                params.append("key1=").append(request.tab);
                params.append("&key2=").append(request.paging);
                params.append("&key10=").append(request.uid);
                response = requestWebService(app_download_history_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.UPDATE_PUSH_SETTINGS:{
                params.append("key1=").append(request.settings);
                params.append("&key2=").append(request.settings_value);
                params.append("&key10=").append(request.uid);
                response = requestWebService(update_settings_url+params, "GET", reqCode);
                break;
            }

            // which_contest selects the endpoint family: 0 uses the regular contest URL and any
            // other value uses the daily variant. For example, 1 sends the request to
            // get_daily_contest_data_url. The same rule applies in the three contest cases that
            // follow.
            case Request_Code.GET_CONTEST_DATA:{
                params.append("key10=").append(request.uid);
                if(request.which_contest==0)
                    response = requestWebService(get_contest_data_url+params, "GET", reqCode);
                else
                    response = requestWebService(get_daily_contest_data_url+params, "GET", reqCode);
                break;
            }
            // contest_number in key1 picks which contest to fetch; uid follows as key10.
            case Request_Code.GET_CURRENT_CONTEST_DATA:{
                params.append("key1=").append(request.contest_number);
                params.append("&key10=").append(request.uid);
                if(request.which_contest==0)
                response = requestWebService(get_current_contest_data_url+params, "GET", reqCode);
                else
                    response = requestWebService(get_current_daily_contest_data_url+params, "GET", reqCode);
                break;
            }
            // key1 is the page number for the list of upcoming contests; the previous-contest case
            // below uses the same layout.
            case Request_Code.GET_FUTURE_CONTEST:{
                params.append("key1=").append(request.paging);
                params.append("&key10=").append(request.uid);
                if(request.which_contest==0)
                response = requestWebService(get_future_contest_url+params, "GET", reqCode);
                else
                    response = requestWebService(get_future_daily_contest_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_PREV_CONTEST:{
                params.append("key1=").append(request.paging);
                params.append("&key10=").append(request.uid);
                if(request.which_contest==0)
                response = requestWebService(get_prev_contest_url+params, "GET", reqCode);
                else
                    response = requestWebService(get_prev_daily_contest_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_INVITE_LABLE_LINK:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append("9966");
                response = requestWebService(get_invite_label_link+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_GAME_COUNT:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_game_url+params, "GET", reqCode);
                break;
            }

            // Adds offer_id as key2, on top of the uid and paging sent by the plain offer list.
            case Request_Code.GET_VAVIA_CLICK_OFFERS:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.paging)
                        .append("&key2=").append(request.offer_id);
                response = requestWebService(vavia_click_offer_url+params, "GET", reqCode);
                break;
            }

            case Request_Code.GET_CARD_GAME_STATUS:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_card_game_status_url+params, "GET", reqCode);
                break;
            }

            // Sends the three card amounts as key1 to key3 in a GET; the values are appended as
            // is, with no checks on range or sign.
            case Request_Code.SEND_BID_AMOUNT:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.cardA_amt)
                        .append("&key2=").append(request.cardB_amt)
                        .append("&key3=").append(request.cardC_amt);

                response = requestWebService(send_bid_amount_url + params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_DAILY_BONUS:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_daily_bonus_link + params, "GET", reqCode);
                break;
            }
            // Take-part and end-part daily bonus calls send only uid; the server decides the
            // outcome from which endpoint is called.
            case Request_Code.TAKE_PART_IN_DAILY_BONUS:{
                params.append("key10=").append(request.uid);
                response = requestWebService(take_part_daily_bonus_link + params, "GET", reqCode);
                break;
            }
            case Request_Code.END_PART_IN_DAILY_BONUS:{
                params.append("key10=").append(request.uid);
                response = requestWebService(end_part_daily_bonus_link + params, "GET", reqCode);
                break;
            }
            case Request_Code.SEND_UNINSTALLED_PACKAGES:{
                params.append("key1=").append(request.unInstalledPackages);
                params.append("&key10=").append(request.uid);
                response = requestWebService(send_uninstalled_packages_url+params, "GET", reqCode);
                break;
            }

            case Request_Code.GET_REDDEM_OFFERS:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_redeem_offer_url+params, "GET", reqCode);
                break;
            }

            // Redeeming sends the chosen offer_id and its payout along with uid.
            case Request_Code.REDDEM_OFFER:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.offer_id)
                        .append("&key2=").append(request.payout);
                response = requestWebService(send_redeem_offer_url+params, "GET", reqCode);
                break;
            }

            // Takes no uid; only package_name is sent as key1.
            case Request_Code.GET_FIRST_PAGE_OFFER:{
                params.append("key1=").append(request.package_name);
                response = requestWebService(get_first_page_offer_url + params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_HISTORY_POINTS:{
                params.append("key1=").append(request.paging);
                params.append("&key10=").append(request.uid);
                response = requestWebService(history_points_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_SLOT_MACHINE:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_slot_machine_url+params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_SLOT_MACHINE_START:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_slot_machine_start_url+params, "GET", reqCode);
                break;}
            case Request_Code.GET_SLOT_MACHINE_END:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_slot_machine_end_url+params, "GET", reqCode);
                break;}
            case Request_Code.RETRIVE_PROFILE:{
                params.append("key10=").append(request.uid);
                response = requestWebService(retrieve_profile_url +params, "GET", reqCode);
                break;
            }
            // Asks for a code for the given mobile number; VERIFY_CODE then sends the code the
            // user entered to a separate endpoint.
            case Request_Code.PROFILE_VERIFICATION_CODE:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.mobile);
                response = requestWebService(get_verfication_code_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.VERIFY_CODE:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.verification_code);
                response = requestWebService(verify_code_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_TICTACTOE_SCHEDULE:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_tictactoe_schedule_url+params, "GET", reqCode);
                break;}
            // This case and the next have no braces. That is safe only because neither declares a
            // local variable and each ends with break.
            case Request_Code.PLAY_TIC_TAC_TOE:
                params.append("key10=").append(request.uid);
                response = requestWebService(play_tictactoe_url+params, "GET", reqCode);
                break;
            case Request_Code.SEND_TICTACTOE_RESULTS:
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.tictactoe_result);
                response = requestWebService(send_tictactoe_results+params, "GET", reqCode);
                break;

            case Request_Code.GET_DAILY_LEADERS:{
                params.append("key1=").append(request.paging)
                        .append("&key10=").append(request.uid);
                response = requestWebService(get_daily_leaders_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_WEEKLY_LEADERS:{
                params.append("key1=").append(request.paging)
                        .append("&key10=").append(request.uid);
                response = requestWebService(get_weekly_leaders_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_MONTHLY_LEADERS:{
                params.append("key1=").append(request.paging)
                        .append("&key10=").append(request.uid);
                response = requestWebService(get_monthly_leaders_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_REDEEM_OFFER_CNT:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_redeem_offer_cnt_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_DAILY_BONUS_IS_PARTICIPATED:{
                params.append("key10=").append(request.uid);
                response = requestWebService(get_daily_bonus_is_participated_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.SEND_NETWORK_CHANGES:{
                params.append("key10=").append(request.uid)
                        .append("&key1=").append(request.network_type);
                response = requestWebService(send_network_change_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_FORGOT_PASSWORD:{
                params.append("key1=").append(Uri.encode(request.email));
                response = requestWebService(get_forgot_password_url +params, "GET", reqCode);
                break;
            }
            case Request_Code.GET_DAILY_BONUS_RESULT:{
                params.append("key1=").append(request.paging)
                        .append("&key10=").append(request.uid);
                response = requestWebService(get_daily_bonus_result_url +params, "GET", reqCode);
                break;
            }
            // Registration code request: mobile number and android_id sent in the query string of
            // a POST.
            case Request_Code.REGISTRATION_VERIFICATION_CODE:{
                params.append("key1=").append(request.mobile)
                        .append("&key2=").append(request.android_id);

                response = requestWebService(get_verfication_code_for_reg_url+params, "POST", reqCode);
                break;
            }



        }
        // Returns the Response that requestWebService filled, or the untouched one when no case
        // matched.
        return response;
    }

    /**
     * Sends one request to http_url and fills the shared response. On HTTP 200 the body is parsed
     * into it; on any other status only httpStatus and httpMessage are set; on an exception only
     * errorMessage is set. Nothing is thrown to the caller. It must run at most once per instance,
     * because the finally block clears jsonHelper and params.
     */
    public Response requestWebService(String http_url, String method, int req_code) {

        StringBuilder res_builder = null;

        HttpURLConnection httpUrlConnection = null;

        BufferedReader bufferedReader = null;

        try {
            // A badly formed http_url throws MalformedURLException here and is reported as
            // "Malformed url".
            URL url = new URL(http_url);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod(method);
            // Reads the stored token on every call, defaulting to an empty string, so with no
            // token saved the header is sent as "Token " with nothing after it.
            String authToken = new PrefHelper(MainApplication.applicationContext).getString("authtoken", "");
            httpUrlConnection.setRequestProperty("Authorization", "Token " + authToken);
            // Asking for gzip means the body may come back compressed; the Content-Encoding check
            // below decides whether to unwrap it.
            httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip");
            // getResponseCode sends the request and waits for the status line, so connection
            // failures and timeouts surface here as exceptions caught below.
            response.httpStatus = httpUrlConnection.getResponseCode();
            response.httpMessage = httpUrlConnection.getResponseMessage();
            // Only status 200 has its body read. A 404, for example, leaves httpStatus 404 and the
            // server's message in httpMessage, with no parse and no errorMessage.
            if (response.httpStatus == HttpURLConnection.HTTP_OK) {
                String responseString;
                res_builder = new StringBuilder();
                String contentEncoding = httpUrlConnection.getHeaderField("Content-Encoding");
                // The header may be absent, hence the null check; lowercasing lets values such as
                // "GZIP" match as well.
                boolean gzipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
                if (gzipped) {
                    bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(httpUrlConnection.getInputStream())));
                } else {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                }
                // readLine drops line terminators, so multi-line bodies are joined with no
                // separator. For example, the lines "{" and "\"ok\":1}" become "{\"ok\":1}", which
                // still parses as JSON.
                while ((responseString = bufferedReader.readLine()) != null) {
                    res_builder.append(responseString);
                }
                // JsonHelper chooses how to read the body from req_code and writes into response;
                // a body it cannot parse raises the JSONException handled below.
                jsonHelper.parseJSONResponse(req_code, res_builder.toString(), response);
            }
        } catch (JSONException jsonException) {
            // Each catch only sets errorMessage; any httpStatus already recorded stays, so callers
            // can see both the status and the error.
            response.errorMessage = "Invalid response.";
        } catch (MalformedURLException e) {
            response.errorMessage = "Malformed url";
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException are subclasses of IOException, so
            // they must be caught before the IOException handler to get their own messages.
            response.errorMessage = "Time out, Please try again.";
        } catch (IOException ioException) {
            response.errorMessage = "Unable to connect, Please check internet connectivity and try again.";
        } catch (Exception generalException) {
            // Catches anything else, such as runtime exceptions during parsing, and reports it
            // with the same connectivity message as an I/O failure.
            response.errorMessage = "Unable to connect, Please check internet connectivity and try again.";
        } finally {
            // Runs on every path, including after an exception, so the connection is released
            // whether or not a body was read.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            if (bufferedReader != null) {
                try {
                    // An error while closing is ignored, because the outcome is already in
                    // response.
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            // This sender is single-use: helper and params are released after one request
            if(jsonHelper != null) {
                jsonHelper = null;
            }
            if(params != null) {
                params = null;
            }
        }
        // Returns the same object handleRequestData stores and returns, so callers of either
        // method see identical results.
        return response;
    }
}
