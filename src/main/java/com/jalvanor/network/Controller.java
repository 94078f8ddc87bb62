/*
 * Runs each server call on its own background thread and returns the result through an Android
 * Handler. Every public request method follows the same steps. It starts a new thread, which fills
 * the shared Request object through a matching builder method and passes it to
 * HttpSender.handleRequestData with a Request_Code. The thread then stores the returned Response
 * and sends a Message whose what is that code and whose obj is the Response, so one Handler can
 * sort replies from several calls. The constructor creates the three helper objects once, and
 * every thread uses them. requestThread holds only the most recently started thread, which
 * releaseController checks before it clears the helpers.
 */
package com.jalvanor.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.ui.MainApplication;

import java.util.List;

/**
 * Every request method returns as soon as its thread starts, and results arrive only through the
 * handler it was given. Callers create one instance, issue requests on it, and finish with
 * releaseController.
 */
public class Controller {

	/**
	 * Performs the post and returns a Response. Each worker thread calls it, and it stays in use
	 * until releaseController clears it.
	 */
	private HttpSender mJaxtrPost;
	/**
	 * A single Request object that each method's thread fills through a builder call just before
	 * posting it. It is reused for every call, not created per request.
	 */
	private Request mJaxtrRequest;
	/**
	 * Holds the most recent response. Each thread assigns it and then copies the reference into
	 * its Message.
	 */
	private Response mJaxtrResponse;
	/**
	 * Refers only to the thread started last, because each request method overwrites it.
	 * releaseController decides from this thread alone whether to clear the helpers.
	 */
	private Thread requestThread;

	/**
	 * The helpers are created here and never again, so a controller whose helpers were cleared by
	 * releaseController cannot issue new requests.
	 */
	public Controller() {
		mJaxtrPost = new HttpSender();
		mJaxtrRequest = new Request();
		mJaxtrResponse = new Response();
	}

	/**
	 * email, password and signwith are final so the anonymous thread can capture the values passed
	 * at call time. The handler later receives SEND_SIGNIN_EMAILLINK with the Response.
	 */
	public void sendLoginEmail(final Handler handler, final String email,
			final String password, final int signwith) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// The request must be filled before handleRequestData reads it, so the builder
				// call always comes first on the worker thread.
				mJaxtrRequest.sendLoginEmail(email, password, signwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_SIGNIN_EMAILLINK, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_SIGNIN_EMAILLINK;
				m.obj = mJaxtrResponse;
				// Posting through the handler moves the result onto the handler's looper thread,
				// for example the main thread when the handler was made there. The network call
				// itself never runs on the caller's thread.
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Same steps as sendLoginEmail with the social fields. The reply's what is
	 * SEND_SIGNIN_SOCIALLLINK.
	 */
	public void sendSocialogin(final Handler handler, final String name,
			final String email, final String fb_id, final int gender,
			final int signedwith) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendSocialogin(name, email, fb_id, gender,
						signedwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_SIGNIN_SOCIALLLINK, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_SIGNIN_SOCIALLLINK;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * Builds the request through the same sendSocialogin builder as the social login, so it takes
	 * the same five values. Only the code SEND_LOGIN_MOBILE differs, and that code is what the
	 * handler sees in what.
	 */
	public void sendMobileLogin(final Handler handler, final String name,
			final String email, final String fb_id, final int gender,
			final int signedwith) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendSocialogin(name, email, fb_id, gender,
						signedwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_LOGIN_MOBILE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_LOGIN_MOBILE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Sends the number and the code to the request builder. The reply comes back under
	 * SEND_LOGIN_MOBILE_EXISTING.
	 */
	public void sendMobileLoginExisting(final Handler handler,final String mobile_number,final String code) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendMobileLoginExisting(mobile_number,code);
				  // Creating the Message before the post changes nothing, because what and obj are
				  // set only after the response is back.
				  Message m = new Message();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_LOGIN_MOBILE_EXISTING, mJaxtrRequest);
				m.what = Request_Code.SEND_LOGIN_MOBILE_EXISTING;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * The four values go to Request.sendSignupEmail in this same order, with gender as an int
	 * between two strings. The reply code is SEND_SIGNUP_EMAILLINK.
	 */
	public void sendSignupEmail(final Handler handler, final String username,
			final int gender, final String email, final String password) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendSignupEmail(username, gender, email, password);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_SIGNUP_EMAILLINK, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_SIGNUP_EMAILLINK;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Takes no inputs of its own, so the request holds only what Request.getBalance puts in it.
	 * The reply code is GET_BALANCE.
	 */
	public void getBalance(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getBalance();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_BALANCE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_BALANCE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Has no arguments, so any account details in the request come from Request itself. The reply
	 * code is RESEND_VERIFICATION_EMAIL.
	 */
	public void resendVerificationEmail(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.resendVerificationEmail();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.RESEND_VERIFICATION_EMAIL, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.RESEND_VERIFICATION_EMAIL;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * number is an int and phone_number and which_operator are strings. All three reach
	 * Request.getRecharge unchanged, and the reply carries GET_RECHARGE.
	 */
	public void getRecharge(final Handler handler, final int number,
			final String phone_number, final String which_operator) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getRecharge(number, phone_number, which_operator);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_RECHARGE,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_RECHARGE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The reply code is GET_PREPAID.
	 */
	public void getPrepaidOperator(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrepaidOperator();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_PREPAID,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_PREPAID;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The reply arrives with GET_POSTPAID. That code is how a handler shared with
	 * getPrepaidOperator tells the two replies apart.
	 */
	public void getPostpaidOperator(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrepaidOperator();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_POSTPAID,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_POSTPAID;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	
	/**
	 * page is passed through as given, with no range check here. Paging bounds are left to Request
	 * and the server's answer.
	 */
	public void getVaviaOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getVaviaOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_VAVIA_OFFERS,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_VAVIA_OFFERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Fills the request with the same getVaviaOffers builder, so the handler can tell this reply
	 * apart only by GET_THIRD_PARTY_SDK_OFFERS in what.
	 */
	public void getThirdPartySDKOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getVaviaOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_THIRD_PARTY_SDK_OFFERS,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_THIRD_PARTY_SDK_OFFERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Has its own builder, getThirdPartyOffers, and its own code GET_THIRD_PARTY_OFFERS. page is
	 * forwarded unchanged.
	 */
	public void getThirdPartyOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getThirdPartyOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_THIRD_PARTY_OFFERS,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_THIRD_PARTY_OFFERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * Takes no list from the caller. It gathers the installed-package list itself through
	 * getPackages.
	 */
	public void getFirstPageOffer(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// getPackages runs here on the worker thread, so the package scan adds no work to
				// the caller's thread.
				mJaxtrRequest.getFirstPageOffer ( getPackages());
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_FIRST_PAGE_OFFER,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_FIRST_PAGE_OFFER;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The email string is forwarded without checks. The reply code is GET_FORGOT_PASSWORD.
	 */
	public void getForgotPassword(final Handler handler,final String email) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getForgotPassword(email);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_FORGOT_PASSWORD,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_FORGOT_PASSWORD;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The reply code is GET_REDDEM_OFFERS, spelled as it is in Request_Code.
	 */
	public void getRedeemOffers(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getRedeemOffers();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.GET_REDDEM_OFFERS,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_REDDEM_OFFERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * offer_id and item_info are strings forwarded unchanged. The reply code is REDDEM_OFFER.
	 */
	public void redeemOffer(final Handler handler, final String offer_id,
			final String item_info) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.redeemOffer(offer_id, item_info);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.REDDEM_OFFER,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.REDDEM_OFFER;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Sends page first and offer_id second to the builder. The reply comes back under
	 * GET_VAVIA_CLICK_OFFERS.
	 */
	public void getVaviaClickOffers(final Handler handler, final int page,
			final String offer_id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getVaviaClickOffers(page, offer_id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_VAVIA_CLICK_OFFERS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_VAVIA_CLICK_OFFERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * dob is a long and the other numbers are ints. All eight values go to Request.updateProfile
	 * in the order declared, so adding a field means changing both signatures together.
	 */
	public void updateProfile(final Handler handler, final String name,
			final String mobile, final int gender,
			final long dob, final int occupation, final int income,
			final String hobbies, final String city) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.updateProfile(name, mobile,
						gender, dob, occupation, income,
						hobbies, city);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.UPDATE_PROFILE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.UPDATE_PROFILE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Fetches one page of history under GET_HISTORY. getHistoryPoints uses a separate builder and
	 * code.
	 */
	public void getHistory(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getHistory(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_HISTORY, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_HISTORY;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Same shape as getHistory, but the handler sees GET_HISTORY_POINTS.
	 */
	public void getHistoryPoints(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getHistoryPoints(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_HISTORY_POINTS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_HISTORY_POINTS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * packages is a single string prepared by the caller. getFirstPageOffer, by contrast, builds
	 * its own list with getPackages.
	 */
	public void sendInstalledPackages(final Handler handler,
			final String packages) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendInstalledPackages(packages);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_INSTALLED_PACKAGES, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_INSTALLED_PACKAGES;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	/**
	 * Takes the same single string form as sendInstalledPackages. The reply code is
	 * SEND_UNINSTALLED_PACKAGES.
	 */
	public void sendUnInstalledPackages(final Handler handler,
			final String packages) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendUnInstalledPackages(packages);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_UNINSTALLED_PACKAGES, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_UNINSTALLED_PACKAGES;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * app_version and objectId are both forwarded as strings. The reply code is SEND_APP_VERSION.
	 */
	public void updateAppVersion(final Handler handler,
			final String app_version, final String objectId) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.updateAppVersion(app_version, objectId);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.SEND_APP_VERSION,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_APP_VERSION;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * setting_type and setting_value are ints passed through unchanged, so their meaning is set by
	 * Request and the server rather than here.
	 */
	public void updatePushSettings(final Handler handler,
			final int setting_type, final int setting_value) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.updatePushSettings(setting_type, setting_value);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(Request_Code.UPDATE_PUSH_SETTINGS,
								mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.UPDATE_PUSH_SETTINGS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Unlike getPackages, reads nothing from the device. It only posts what
	 * Request.getInstalledPackages puts in the request, with code GET_INSTALLED_PACKAGES.
	 */
	public void getInstalledPackages(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getInstalledPackages();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_INSTALLED_PACKAGES, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_INSTALLED_PACKAGES;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The phone number string and the two int selectors go to the builder in declared order. The
	 * reply code is GET_OP_FROM_NUM.
	 */
	public void getOpFromNum(final Handler handler, final String phone_num,
			final int phone_view_type, final int plan) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getOpFromNum(phone_num, phone_view_type, plan);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_OP_FROM_NUM, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_OP_FROM_NUM;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * status and page are forwarded in that order. The reply carries GET_APP_DOWNLOAD_HISTORY.
	 */
	public void getDownloadHistory(final Handler handler, final int status,
			final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDownloadHistory(status, page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_APP_DOWNLOAD_HISTORY, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_APP_DOWNLOAD_HISTORY;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The reply code is GET_INVITE_LINK.
	 */
	public void getInviteLink(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getInviteLink();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_INVITE_LINK, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_INVITE_LINK;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Also uses the getInviteLink builder, so only GET_INVITE_LABLE_LINK tells this reply apart
	 * from getInviteLink's.
	 */
	public void getInviteLabelLink(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getInviteLink();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_INVITE_LABLE_LINK, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_INVITE_LABLE_LINK;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Fetches one page of contest data under GET_CONTEST_DATA.
	 */
	public void getContestData(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getContestData(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_CONTEST_DATA, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_CONTEST_DATA;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Sends page and then id. getPrevContest takes the same pair and differs only in builder and
	 * code.
	 */
	public void getFutureContest(final Handler handler, final int page,
			final int id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getFutureContest(page, id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_FUTURE_CONTEST, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_FUTURE_CONTEST;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * The reply code is GET_PREV_CONTEST.
	 */
	public void getPrevContest(final Handler handler, final int page,
			final int id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrevContest(page, id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_PREV_CONTEST, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_PREV_CONTEST;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * date is a string forwarded without parsing, and which_contest is an int. The reply code is
	 * GET_CURRENT_CONTEST_DATA.
	 */
	public void getCurrentContestData(final Handler handler,
			final String date, final int which_contest) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getCurrentContestData(date, which_contest);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_CURRENT_CONTEST_DATA, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_CURRENT_CONTEST_DATA;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Each daily bonus step below has its own builder and code, so one handler can follow them
	 * through what.
	 */
	public void getDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_DAILY_BONUS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_DAILY_BONUS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Pages through results under GET_DAILY_BONUS_RESULT.
	 */
	public void getDailyBonusResult(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDailyBonusResult(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_DAILY_BONUS_RESULT, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_DAILY_BONUS_RESULT;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	

	/**
	 * The reply code is TAKE_PART_IN_DAILY_BONUS. endPartInDailyBonus sends the matching
	 * END_PART_IN_DAILY_BONUS.
	 */
	public void takePartInDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.takePartInDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.TAKE_PART_IN_DAILY_BONUS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.TAKE_PART_IN_DAILY_BONUS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Takes no arguments, so the request holds only what Request.endPartInDailyBonus adds.
	 */
	public void endPartInDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.endPartInDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.END_PART_IN_DAILY_BONUS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.END_PART_IN_DAILY_BONUS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Passes a Runnable to the Thread constructor instead of subclassing Thread as most methods
	 * here do. requestThread and start behave the same either way.
	 */
	public void slotMachinestart(final Handler handler) {
		requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mJaxtrRequest.slotmachinestart();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_SLOT_MACHINE_START, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_SLOT_MACHINE_START;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		});
		requestThread.start();
	}
	
	/**
	 * Built the same way as slotMachinestart, with code GET_SLOT_MACHINE_END.
	 */
	public void slotMachineEnds(final Handler handler) {
		requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mJaxtrRequest.slotmachineends();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_SLOT_MACHINE_END, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_SLOT_MACHINE_END;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		});
		requestThread.start();
	}

	/**
	 * statusObjectID is forwarded as a string. The reply code is SEND_PARSE_STATUS.
	 */
	public void sendParseStatus(final Handler handler,
			final String statusObjectID) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendParseStatus(statusObjectID);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_PARSE_STATUS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_PARSE_STATUS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Drops the reference to the latest request thread. When that thread is not running, it also
	 * drops the three helpers.
	 */
	public void releaseController() {
		try {
			// The fields are cleared, so the controller must not be used again afterwards: a later
			// call would start a thread that reads a null request object. A thread still running
			// reads these fields when it reaches them, so they are kept for it.
			if (requestThread == null || !requestThread.isAlive()) {
				mJaxtrRequest = null;
				mJaxtrPost = null;
				mJaxtrResponse = null;
			}
			// Only the thread held in requestThread is interrupted. Interrupting sets its flag and
			// wakes blocking calls that respond to it, but the run bodies here never check the
			// flag, so a reply can still reach the handler.
			if (requestThread != null) {
				requestThread.interrupt();
			}
			// Cleared on every path. A second call therefore finds null, takes the first branch,
			// and clears the helpers even if the first call kept them.
			requestThread = null;
		} catch (Exception e) {

		}
	}
	
	/**
	 * The reply code is GET_GAME_COUNT.
	 */
	public void getGameCount(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getGameCount();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_GAME_COUNT, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_GAME_COUNT;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The reply arrives under GET_CARD_GAME_STATUS, not a code named after the method.
	 */
	public void getGameStatus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getGameStatus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_CARD_GAME_STATUS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_CARD_GAME_STATUS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The three card amounts go to the builder in the order A, B, C. The reply code is
	 * SEND_BID_AMOUNT.
	 */
	public void submitBidAmount(final Handler handler,final int cardA_amt,final int cardB_amt,final int cardC_amt) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.submitBidAmount(cardA_amt,cardB_amt,cardC_amt);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_BID_AMOUNT, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_BID_AMOUNT;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The reply code is GET_SLOT_MACHINE. The start and end calls above use their own codes.
	 */
	public void getSlotMachineInfo(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getSlotMachineInfo();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_SLOT_MACHINE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_SLOT_MACHINE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	
	/**
	 * Takes no arguments. The reply code is RETRIVE_PROFILE.
	 */
	public void retriveProfile(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.retriveProfile();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.RETRIVE_PROFILE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.RETRIVE_PROFILE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	/**
	 * Sends the mobile number under PROFILE_VERIFICATION_CODE. requestRegVerificationCode sends
	 * the same kind of value under a different code.
	 */
	public void requestProfileVerificationCode(final Handler handler,final String mobilenumber){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.requestProfileVerificationCode(mobilenumber);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.PROFILE_VERIFICATION_CODE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.PROFILE_VERIFICATION_CODE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The reply code is REGISTRATION_VERIFICATION_CODE.
	 */
	public void requestRegVerificationCode(final Handler handler,final String mobilenumber){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.requestRegVerificationCode(mobilenumber);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.REGISTRATION_VERIFICATION_CODE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.REGISTRATION_VERIFICATION_CODE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * Sends only the code string. The reply comes back under VERIFY_CODE.
	 */
	public void verifyCode(final Handler handler,final String code){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.verifyCode(code);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.VERIFY_CODE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.VERIFY_CODE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * The reply code is GET_TICTACTOE_SCHEDULE.
	 */
	public void gettictacschedule(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.gettictacschedule();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_TICTACTOE_SCHEDULE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_TICTACTOE_SCHEDULE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * Calls the builder playtictactoe and replies under PLAY_TIC_TAC_TOE.
	 */
	public void playtictoe(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.playtictactoe();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.PLAY_TIC_TAC_TOE, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.PLAY_TIC_TAC_TOE;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	/**
	 * The handler parameter is named handller here, and the results int is forwarded unchanged.
	 * The reply code is SEND_TICTACTOE_RESULTS.
	 */
	public void sendresults(final Handler handller,final int results){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.sendresults(results);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_TICTACTOE_RESULTS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_TICTACTOE_RESULTS;
				m.obj = mJaxtrResponse;
				handller.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * The daily, weekly and monthly leader calls each take a page and differ only in builder and
	 * code.
	 */
	public void getDaillyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getDailyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_DAILY_LEADERS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_DAILY_LEADERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * The reply code is GET_WEEKLY_LEADERS.
	 */
	public void getWeeklyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getWeeklyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_WEEKLY_LEADERS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_WEEKLY_LEADERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * The reply code is GET_MONTHLY_LEADERS.
	 */
	public void getMonthlyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getMonthlyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_MONTHLY_LEADERS, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_MONTHLY_LEADERS;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * Calls the builder getRedeemofferscnt. The reply code is GET_REDEEM_OFFER_CNT.
	 */
	public void getRedeemOffercnt(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getRedeemofferscnt();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_REDEEM_OFFER_CNT, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_REDEEM_OFFER_CNT;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * Takes no arguments. The reply code is GET_DAILY_BONUS_IS_PARTICIPATED.
	 */
	public void getDailybonusIsparticipeted(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getDailybonusIsparticipeted();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.GET_DAILY_BONUS_IS_PARTICIPATED, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.GET_DAILY_BONUS_IS_PARTICIPATED;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	/**
	 * sendtype is forwarded unchanged. The reply code is SEND_NETWORK_CHANGES.
	 */
	public void sendNetworkConnectivityChange(final Handler handler,final int sendtype){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.sendNetworkConnectivityChange(sendtype);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						Request_Code.SEND_NETWORK_CHANGES, mJaxtrRequest);
				Message m = new Message();
				m.what = Request_Code.SEND_NETWORK_CHANGES;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	// Comma-separated list of installed packages, skipping system and vendor ones
	private String getPackages() {

		// Reads the static MainApplication.applicationContext on every call, so that field must be
		// set before getFirstPageOffer runs. The call happens on a worker thread.
		PackageManager pm = MainApplication.applicationContext.getPackageManager();
		// This flag also asks for packages that were removed but kept their data, so such entries
		// can appear in the list.
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		StringBuilder builder = new StringBuilder();
		for (PackageInfo p : packs) 
		{
			// Most of the tests are prefix checks, but "android" is an exact match. For the
			// packages org.sample.one, android and com.android.x, only org.sample.one passes.
			if (!p.packageName.startsWith("com.google") && !p.packageName.equals("android")&& !p.packageName.startsWith("com.android") && 
					!p.packageName.startsWith("com.sony")&& !p.packageName.startsWith("com.motorola")&&!p.packageName.startsWith("com.samsung")
					&& !p.packageName.startsWith("com.micromax") && !p.packageName.startsWith("com.lava")&& !p.packageName.startsWith("com.gionee")) {
				// The comma is added only before the second and later names. Accepting org.a and
				// then org.b gives "org.a,org.b", with no leading or trailing comma.
				if (builder.length() == 0) 
				{
					builder.append(p.packageName);
				} else
				{
					builder.append(",").append(p.packageName);
				}
				
			}
			
		}
		// Returns an empty string when no package passes the filter. The order follows the list
		// the PackageManager returned.
		return builder.toString();
}
}
