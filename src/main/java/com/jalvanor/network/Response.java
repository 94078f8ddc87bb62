/*
 * Holds the parsed result of a server call as public fields. Each field has a default, so a reader
 * can check it even when the reply never set it. status and httpStatus start at -1 until something
 * assigns them, and balance starts as the text "0". Every list starts empty rather than null, so
 * callers can iterate without a null check. The profile fields start from PrefDefaultValues
 * constants. There are no methods, and one object shape serves every call, so most fields stay at
 * their defaults for any one reply.
 */
package com.jalvanor.network;

import com.jalvanor.util.DBResultVO;
import com.jalvanor.util.DownloadHistoryVO;
import com.jalvanor.util.HistoryVO;
import com.jalvanor.util.LeaderBoardVO;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.OperatorVO;
import com.jalvanor.util.PrefDefaultValues;
import com.jalvanor.util.RechargePlanVO;
import com.jalvanor.util.RedeemOfferVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Response {
	/**
	 * rank has no initializer and so starts at 0, unlike the two -1 fields beside it.
	 */
	public int status = -1, rank, httpStatus = -1;
	public String httpMessage = "";
	public String errorMessage = "";
	public String code = "", message = "";
	public ArrayList<String> lis_install_packages = new ArrayList<String>();
	public int count = 0;
	public long random = 0;
	public int pages = 0;
	public String virtual_currency = "";
	public String support_url = "";

	public String authtoken = "";
	public boolean verifystatus = false;
	public String uid = "";
	public String email = "";
	/**
	 * Defaults to 0, while balance is kept as text.
	 */
	public long points;

	public ArrayList<OfferVO> offerList = new ArrayList<OfferVO>();
	public ArrayList<RedeemOfferVO> redeemOfferList = new ArrayList<RedeemOfferVO>();
	public ArrayList<OperatorVO> operatorList = new ArrayList<OperatorVO>();

	public String balance = "0";
	public String display = "";
	public String offer_id = "";

	public boolean isOfferSkip = false;

	public ArrayList<HistoryVO> historyList = new ArrayList<HistoryVO>();

	public ArrayList<RechargePlanVO> planList = new ArrayList<RechargePlanVO>();
	public ArrayList<DownloadHistoryVO> downloadHistoryList = new ArrayList<DownloadHistoryVO>();

	/**
	 * HashMap entries have no defined key order.
	 */
	public ArrayList<HashMap<String, String>> futureContestList = new ArrayList<HashMap<String,String>>();
	/**
	 * LinkedHashMap keeps keys in the order they were put, unlike futureContestList above.
	 */
	public ArrayList<LinkedHashMap<String, String>> ContestList = new ArrayList<LinkedHashMap<String, String>>();

	public String operator_key = "", operator_value = "";
	public String price = "", validity = "", benefit = "", talktime = "";
	public String personal_link = "";
	public String invite_text = "", share_text = "", invite_btn_text = "", invite_id= "";

	public String current_contest_msg = "";
	public String current_contest_rank="";
	public String current_contest_reward="";
	public String current_contest_top="";
	public String current_contest_install="";
	public String current_contest_invite = "";
	/**
	 * Start and end default to 0; this class does not fix their time unit.
	 */
	public long current_contest_start = 0;
	public long current_contest_end = 0;
	public String slot_results = "";
	public boolean isRefresh = false;
	public String contestid = "";
	public String invite_title = "";
	public String msg = "";
	public String daily_bonus_participants = "";
	public int daily_bonus_period = 0;
	public String game_count = "";

	public int view = 0;
	public String desc = "", total_count = "";
	public int mycard1 = 0, mycard2 = 0, mycard3 = 0;
	public int totalcard1 = 0, totalcard2 = 0, totalcard3 = 0;

	/**
	 * Matches the defaults the profile preferences use, so an unset reply leaves stored values
	 * unchanged in form.
	 */
	public int gender = PrefDefaultValues.PREF_PROFILE_GENDER_DEFAULT;
	public long dob = PrefDefaultValues.PREF_PROFILE_DOB_DEFAULT;
	public int occupation = PrefDefaultValues.PREF_PROFILE_OCCUPATION_DEFAULT;
	public int income = PrefDefaultValues.PREF_PROFILE_INCOME_DEFAULT;
	public String hobbies = "";
	public String name = "";
	public String mobile = "";
	public String city = "";
	public boolean verified = false;
	public String game_plate = "";

	public ArrayList<LeaderBoardVO> leader_list = new ArrayList<LeaderBoardVO>();
	public ArrayList<DBResultVO> db_result_list= new ArrayList<DBResultVO>();
	public String daily_bonus_show = "";
	/**
	 * Starts at 0, so a missing count reads as no offers.
	 */
	public int redeem_offer_cnt = 0;
	public String daily_bonus_is_participated = "";
	public String package_name = "";
	public boolean first_page_event = false;
	public boolean show = false;
	public boolean new_user = false;
}
