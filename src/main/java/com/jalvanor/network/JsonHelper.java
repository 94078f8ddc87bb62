package com.jalvanor.network;

import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.DownloadHistoryVO;
import com.jalvanor.util.HistoryVO;
import com.jalvanor.util.JSONConstants;
import com.jalvanor.util.NextContestVo;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.OperatorVO;
import com.jalvanor.util.PrevContestVo;
import com.jalvanor.util.RechargePlanVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Turns a server reply into the Response fields that the screens read for its request code. Every
 * reply fills status, message, authtoken and verifystatus; a reply that is not a JSON object throws
 * JSONException, which HttpSender reports as "Invalid response.".
 */
public class JsonHelper {

	public void parseJSONResponse(int reqCode, String json, Response response) throws JSONException {
		JSONObject root = new JSONObject(json);
		response.status = root.optInt(JSONConstants.status, response.status);
		response.message = root.optString(JSONConstants.message);
		response.authtoken = root.optString("authtoken");
		response.verifystatus = root.optBoolean("verifystatus");

		switch (reqCode) {
		case Request_Code.GET_BALANCE:
			response.balance = root.optString("balance", response.balance);
			break;
		case Request_Code.GET_VAVIA_OFFERS:
		case Request_Code.GET_FIRST_PAGE_OFFER:
		case Request_Code.GET_THIRD_PARTY_SDK_OFFERS:
			addOffers(root.optJSONArray(JSONConstants.offers), response);
			break;
		case Request_Code.GET_VAVIA_CLICK_OFFERS:
			response.code = root.optString(JSONConstants.code);
			addOffers(root.optJSONArray(JSONConstants.offers), response);
			break;
		case Request_Code.GET_THIRD_PARTY_OFFERS: {
			// Third-party feed: expired offers are skipped; a page of only those asks for the next.
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				if (o.optBoolean(JSONConstants.is_expired)) {
					continue;
				}
				OfferVO vo = new OfferVO();
				vo.setOffer_id(o.optString(JSONConstants.id));
				vo.setTitle(o.optString(JSONConstants.name));
				vo.setTeaser(o.optString(JSONConstants.description, vo.getTeaser()));
				vo.setPayout(o.optString(JSONConstants.default_payout));
				vo.setLink(o.optString(JSONConstants.click_url));
				vo.setLowres(o.optString(JSONConstants.thumbnail));
				vo.setHires(o.optString(JSONConstants.thumbnail));
				vo.setPackage_name(o.optString(JSONConstants.package_name));
				vo.setProvider("3Party");
				vo.setFrom(2);
				response.offerList.add(vo);
			}
			response.isOfferSkip = list.length() > 0 && response.offerList.isEmpty();
			break;
		}
		case Request_Code.GET_PREPAID:
		case Request_Code.GET_POSTPAID: {
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				OperatorVO vo = new OperatorVO();
				vo.setKey(list.getJSONObject(i).optString(JSONConstants.operator_key));
				vo.setValue(list.getJSONObject(i).optString(JSONConstants.operator_value));
				response.operatorList.add(vo);
			}
			break;
		}
		case Request_Code.GET_HISTORY: {
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				HistoryVO vo = new HistoryVO();
				vo.setTitle(list.getJSONObject(i).optString(JSONConstants.title));
				vo.setAmount(list.getJSONObject(i).optString(JSONConstants.amount));
				vo.setDate(list.getJSONObject(i).optString("date"));
				response.historyList.add(vo);
			}
			break;
		}
		case Request_Code.GET_INVITE_LINK:
		case Request_Code.GET_INVITE_LABLE_LINK:
			response.personal_link = root.optString("personal_link");
			response.invite_text = root.optString("invite_text");
			response.share_text = root.optString("share_text");
			response.invite_btn_text = root.optString("invite_btn_text");
			response.invite_id = root.optString("invite_id");
			response.invite_title = root.optString("invite_title");
			break;
		case Request_Code.GET_OP_FROM_NUM: {
			response.operator_key = root.optString(JSONConstants.operator_key);
			response.operator_value = root.optString(JSONConstants.operator_value);
			JSONArray plans = root.optJSONArray(JSONConstants.plan);
			for (int i = 0; plans != null && i < plans.length(); i++) {
				JSONObject p = plans.getJSONObject(i);
				RechargePlanVO vo = new RechargePlanVO();
				vo.setPrice(p.optString(JSONConstants.price));
				vo.setValidity(p.optString(JSONConstants.validity));
				vo.setTalktime(p.optString(JSONConstants.talktime));
				vo.setBenefit(p.optString(JSONConstants.benefits));
				response.planList.add(vo);
			}
			break;
		}
		case Request_Code.GET_APP_DOWNLOAD_HISTORY: {
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				DownloadHistoryVO vo = new DownloadHistoryVO();
				vo.setAppName(list.getJSONObject(i).optString(JSONConstants.app_name));
				vo.setTime(list.getJSONObject(i).optString("time"));
				response.downloadHistoryList.add(vo);
			}
			break;
		}
		case Request_Code.GET_CONTEST_DATA:
		case Request_Code.GET_CURRENT_CONTEST_DATA: {
			JSONObject contest = root.optJSONObject(JSONConstants.contest);
			if (contest != null) {
				response.contestid = contest.optString(JSONConstants.id);
				response.isRefresh = contest.optBoolean("refresh");
				response.ContestList.add(standingRow(contest));
			}
			break;
		}
		case Request_Code.GET_FUTURE_CONTEST: {
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				NextContestVo vo = new NextContestVo();
				vo.setMsg(c.optString(JSONConstants.msg));
				vo.setStarttime(c.optLong("start"));
				vo.setEndtime(c.optLong("end"));
				vo.setReward(c.optString("reward"));
				vo.setTop(c.optString("top"));
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				row.put("Contest", vo.getMsg());
				row.put("Starts", vo.getStarttime());
				row.put("Ends", vo.getEndtime());
				row.put("Reward", vo.getReward());
				row.put("Winners", vo.getTop());
				response.ContestList.add(row);
			}
			break;
		}
		case Request_Code.GET_PREV_CONTEST: {
			JSONArray list = list(root);
			for (int i = 0; i < list.length(); i++) {
				response.ContestList.add(standingRow(list.getJSONObject(i)));
			}
			break;
		}
		case Request_Code.SEND_LOGIN_MOBILE:
			response.uid = root.optString("uid");
			response.mobile = root.optString(JSONConstants.mobile);
			response.new_user = root.optBoolean(JSONConstants.new_user);
			break;
		default:
			break;
		}
	}

	/** The reply's "data" list, empty when it has none. */
	private static JSONArray list(JSONObject root) {
		JSONArray list = root.optJSONArray(JSONConstants.data);
		return list == null ? new JSONArray() : list;
	}

	/** Offers of the app's own feed; "from" 1 makes the detail screen show payout time and terms. */
	private static void addOffers(JSONArray list, Response response) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			OfferVO vo = new OfferVO();
			vo.setOffer_id(o.optString(JSONConstants.offer_id));
			vo.setTitle(o.optString(JSONConstants.title));
			vo.setTeaser(o.optString(JSONConstants.teaser, vo.getTeaser()));
			vo.setTeaser1(o.optString(JSONConstants.teaser1));
			vo.setLink(o.optString(JSONConstants.link));
			vo.setLink1(o.optString(JSONConstants.link1));
			JSONObject thumbnail = o.optJSONObject(JSONConstants.thumbnail);
			if (thumbnail != null) {
				vo.setLowres(thumbnail.optString(JSONConstants.lowres));
				vo.setHires(thumbnail.optString(JSONConstants.hires));
			}
			vo.setPayout(o.optString(JSONConstants.payout));
			vo.setTime_to_payout(o.optString(JSONConstants.time_to_payout, vo.getTime_to_payout()));
			vo.setPackage_name(o.optString(JSONConstants.package_name));
			vo.setTerms(o.optString(JSONConstants.terms, vo.getTerms()));
			vo.setProvider(o.optString(JSONConstants.provider));
			vo.setAddParams(o.optInt("add_params"));
			vo.setShow(o.optBoolean(JSONConstants.show));
			vo.setBtnText(o.optString(JSONConstants.btn));
			vo.setFrom(1);
			response.offerList.add(vo);
		}
	}

	/** A contest row with the user's standing in it (current and previous contests). */
	private static LinkedHashMap<String, String> standingRow(JSONObject c) {
		PrevContestVo vo = new PrevContestVo();
		vo.setMsg(c.optString(JSONConstants.msg));
		vo.setStarttime(c.optLong("start"));
		vo.setEndtime(c.optLong("end"));
		vo.setStatus(c.optString(JSONConstants.status));
		vo.setRank(c.optString(JSONConstants.leaderrank));
		vo.setInstall(c.optString("install"));
		LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
		row.put("Contest", vo.getMsg());
		row.put("Starts", vo.getStarttime());
		row.put("Ends", vo.getEndtime());
		row.put("Status", vo.getStatus());
		row.put("Your rank", vo.getRank());
		row.put("Your installs", vo.getInstall());
		return row;
	}
}
