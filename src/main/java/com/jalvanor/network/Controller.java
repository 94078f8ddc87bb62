package com.jalvanor.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.jalvanor.ui.MainApplication;

import java.util.List;

/**
 * Runs each server call on its own new thread and reports the result to the caller's Handler.
 * Every public request method follows the same order: fill the shared request object, send it,
 * then post the response. The int code given to handleRequestData is reused as Message.what, and
 * the handler tells replies apart by it. Changing one without the other breaks that dispatch.
 */
public class Controller {

	private HttpSender mJaxtrPost;
	private Request mJaxtrRequest;
	private Response mJaxtrResponse;
	private Thread requestThread;

	/**
	 * One sender, one request and one response object per controller, reused by every call it
	 * makes.
	 */
	public Controller() {
		mJaxtrPost = new HttpSender();
		mJaxtrRequest = new Request();
		mJaxtrResponse = new Response();
	}

	public void sendLoginEmail(final Handler handler, final String email,
			final String password, final int signwith) {
		// Nothing waits for an earlier request to finish. requestThread is overwritten on each
		// call, so it always points at the newest thread only.
		requestThread = new Thread() {
			@Override
			public void run() {
				// Must come before handleRequestData, because the sender reads whatever this call
				// just wrote into the request object.
				mJaxtrRequest.sendLoginEmail(email, password, signwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						103, mJaxtrRequest);
				// Built and sent from the worker thread. The callback runs on the Handler's own
				// thread, so UI code can react there. m.obj carries whatever handleRequestData
				// returned, with no check here.
				Message m = new Message();
				m.what = 103;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		// start() returns at once. The caller gets no result from this method, only the later
		// message with what set to 103.
		requestThread.start();
	}

	public void sendSocialogin(final Handler handler, final String name,
			final String email, final String fb_id, final int gender,
			final int signedwith) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendSocialogin(name, email, fb_id, gender,
						signedwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						105, mJaxtrRequest);
				Message m = new Message();
				m.what = 105;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void sendMobileLogin(final Handler handler, final String name,
			final String email, final String fb_id, final int gender,
			final int signedwith) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// Builds the same request body as sendSocialogin. Only the code 160, sent to the
				// sender and posted back, tells the two apart.
				mJaxtrRequest.sendSocialogin(name, email, fb_id, gender,
						signedwith);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						160, mJaxtrRequest);
				Message m = new Message();
				m.what = 160;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void sendMobileLoginExisting(final Handler handler,final String mobile_number,final String code) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendMobileLoginExisting(mobile_number,code);
				  // The message is created before the call here. The order does not matter,
				  // because it is filled only after the response arrives.
				  Message m = new Message();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						161, mJaxtrRequest);
				m.what = 161;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void sendSignupEmail(final Handler handler, final String username,
			final int gender, final String email, final String password) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendSignupEmail(username, gender, email, password);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						104, mJaxtrRequest);
				Message m = new Message();
				m.what = 104;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getBalance(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getBalance();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						106, mJaxtrRequest);
				Message m = new Message();
				m.what = 106;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void resendVerificationEmail(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.resendVerificationEmail();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						113, mJaxtrRequest);
				Message m = new Message();
				m.what = 113;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getRecharge(final Handler handler, final int number,
			final String phone_number, final String which_operator) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getRecharge(number, phone_number, which_operator);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(109,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 109;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getPrepaidOperator(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrepaidOperator();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(110,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 110;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getPostpaidOperator(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrepaidOperator();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(111,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 111;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	
	public void getVaviaOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getVaviaOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(108,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 108;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getThirdPartySDKOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// Fills the request the same way as getVaviaOffers. The code 163 alone separates
				// the two, both for the sender and in the handler.
				mJaxtrRequest.getVaviaOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(163,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 163;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getThirdPartyOffers(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getThirdPartyOffers( page);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(162,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 162;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getFirstPageOffer(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// getPackages is called here, on the worker thread, so the package scan stays off
				// the caller's thread.
				mJaxtrRequest.getFirstPageOffer ( getPackages());
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(138,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 138;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getForgotPassword(final Handler handler,final String email) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getForgotPassword(email);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(156,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 156;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getRedeemOffers(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getRedeemOffers();
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(136,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 136;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void redeemOffer(final Handler handler, final String offer_id,
			final String item_info) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.redeemOffer(offer_id, item_info);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(137,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 137;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getVaviaClickOffers(final Handler handler, final int page,
			final String offer_id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getVaviaClickOffers(page, offer_id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						129, mJaxtrRequest);
				Message m = new Message();
				m.what = 129;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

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
						107, mJaxtrRequest);
				Message m = new Message();
				m.what = 107;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getHistory(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getHistory(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						112, mJaxtrRequest);
				Message m = new Message();
				m.what = 112;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getHistoryPoints(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getHistoryPoints(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						139, mJaxtrRequest);
				Message m = new Message();
				m.what = 139;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void sendInstalledPackages(final Handler handler,
			final String packages) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendInstalledPackages(packages);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						114, mJaxtrRequest);
				Message m = new Message();
				m.what = 114;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	public void sendUnInstalledPackages(final Handler handler,
			final String packages) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendUnInstalledPackages(packages);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						135, mJaxtrRequest);
				Message m = new Message();
				m.what = 135;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void updateAppVersion(final Handler handler,
			final String app_version, final String objectId) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.updateAppVersion(app_version, objectId);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(120,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 120;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void updatePushSettings(final Handler handler,
			final int setting_type, final int setting_value) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.updatePushSettings(setting_type, setting_value);
				mJaxtrResponse = mJaxtrPost
						.handleRequestData(122,
								mJaxtrRequest);
				Message m = new Message();
				m.what = 122;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getInstalledPackages(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getInstalledPackages();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						115, mJaxtrRequest);
				Message m = new Message();
				m.what = 115;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getOpFromNum(final Handler handler, final String phone_num,
			final int phone_view_type, final int plan) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getOpFromNum(phone_num, phone_view_type, plan);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						117, mJaxtrRequest);
				Message m = new Message();
				m.what = 117;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getDownloadHistory(final Handler handler, final int status,
			final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDownloadHistory(status, page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						121, mJaxtrRequest);
				Message m = new Message();
				m.what = 121;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getInviteLink(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getInviteLink();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						116, mJaxtrRequest);
				Message m = new Message();
				m.what = 116;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getInviteLabelLink(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				// Same request body as getInviteLink. Only the code 127 differs, so the handler
				// must switch on what to tell the replies apart.
				mJaxtrRequest.getInviteLink();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						127, mJaxtrRequest);
				Message m = new Message();
				m.what = 127;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getContestData(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getContestData(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						123, mJaxtrRequest);
				Message m = new Message();
				m.what = 123;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getFutureContest(final Handler handler, final int page,
			final int id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getFutureContest(page, id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						125, mJaxtrRequest);
				Message m = new Message();
				m.what = 125;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getPrevContest(final Handler handler, final int page,
			final int id) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getPrevContest(page, id);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						126, mJaxtrRequest);
				Message m = new Message();
				m.what = 126;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getCurrentContestData(final Handler handler,
			final String date, final int which_contest) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getCurrentContestData(date, which_contest);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						124, mJaxtrRequest);
				Message m = new Message();
				m.what = 124;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void getDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						132, mJaxtrRequest);
				Message m = new Message();
				m.what = 132;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getDailyBonusResult(final Handler handler, final int page) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getDailyBonusResult(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						157, mJaxtrRequest);
				Message m = new Message();
				m.what = 157;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	

	public void takePartInDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.takePartInDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						133, mJaxtrRequest);
				Message m = new Message();
				m.what = 133;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void endPartInDailyBonus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.endPartInDailyBonus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						134, mJaxtrRequest);
				Message m = new Message();
				m.what = 134;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void slotMachinestart(final Handler handler) {
		// Wraps a Runnable instead of subclassing Thread. It runs the same way as the other
		// requests and replaces requestThread just the same.
		requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mJaxtrRequest.slotmachinestart();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						141, mJaxtrRequest);
				Message m = new Message();
				m.what = 141;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		});
		requestThread.start();
	}
	
	public void slotMachineEnds(final Handler handler) {
		requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mJaxtrRequest.slotmachineends();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						142, mJaxtrRequest);
				Message m = new Message();
				m.what = 142;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		});
		requestThread.start();
	}

	public void sendParseStatus(final Handler handler,
			final String statusObjectID) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.sendParseStatus(statusObjectID);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						118, mJaxtrRequest);
				Message m = new Message();
				m.what = 118;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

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
			if (requestThread != null) {
				// Only the most recently started thread is held in requestThread, so only that one
				// is interrupted. interrupt() sets a flag and breaks blocking waits. Whether the
				// request then stops before the handler is reached depends on how the sender
				// reacts to being interrupted.
				requestThread.interrupt();
			}
			// Cleared after the interrupt, so a second release call skips the null check's body.
			requestThread = null;
		} catch (Exception e) {

		}
	}
	
	public void getGameCount(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getGameCount();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						128, mJaxtrRequest);
				Message m = new Message();
				m.what = 128;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getGameStatus(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getGameStatus();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						130, mJaxtrRequest);
				Message m = new Message();
				m.what = 130;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void submitBidAmount(final Handler handler,final int cardA_amt,final int cardB_amt,final int cardC_amt) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.submitBidAmount(cardA_amt,cardB_amt,cardC_amt);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						131, mJaxtrRequest);
				Message m = new Message();
				m.what = 131;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void getSlotMachineInfo(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.getSlotMachineInfo();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						140, mJaxtrRequest);
				Message m = new Message();
				m.what = 140;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	
	public void retriveProfile(final Handler handler) {
		requestThread = new Thread() {
			@Override
			public void run() {
				mJaxtrRequest.retriveProfile();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						144, mJaxtrRequest);
				Message m = new Message();
				m.what = 144;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}

	public void requestProfileVerificationCode(final Handler handler,final String mobilenumber){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.requestProfileVerificationCode(mobilenumber);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						145, mJaxtrRequest);
				Message m = new Message();
				m.what = 145;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void requestRegVerificationCode(final Handler handler,final String mobilenumber){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.requestRegVerificationCode(mobilenumber);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						158, mJaxtrRequest);
				Message m = new Message();
				m.what = 158;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void verifyCode(final Handler handler,final String code){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.verifyCode(code);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						146, mJaxtrRequest);
				Message m = new Message();
				m.what = 146;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void gettictacschedule(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.gettictacschedule();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						147, mJaxtrRequest);
				Message m = new Message();
				m.what = 147;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void playtictoe(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.playtictactoe();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						148, mJaxtrRequest);
				Message m = new Message();
				m.what = 148;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	public void sendresults(final Handler handller,final int results){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.sendresults(results);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						149, mJaxtrRequest);
				Message m = new Message();
				m.what = 149;
				m.obj = mJaxtrResponse;
				handller.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getDaillyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getDailyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						150, mJaxtrRequest);
				Message m = new Message();
				m.what = 150;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getWeeklyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getWeeklyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						151, mJaxtrRequest);
				Message m = new Message();
				m.what = 151;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getMonthlyLeaders(final Handler handler,final int page){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getMonthlyLeaders(page);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						152, mJaxtrRequest);
				Message m = new Message();
				m.what = 152;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getRedeemOffercnt(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getRedeemofferscnt();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						153, mJaxtrRequest);
				Message m = new Message();
				m.what = 153;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void getDailybonusIsparticipeted(final Handler handler){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.getDailybonusIsparticipeted();
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						154, mJaxtrRequest);
				Message m = new Message();
				m.what = 154;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	
	public void sendNetworkConnectivityChange(final Handler handler,final int sendtype){
		requestThread=new Thread(){
			@Override
			public void run() {
				mJaxtrRequest.sendNetworkConnectivityChange(sendtype);
				mJaxtrResponse = mJaxtrPost.handleRequestData(
						155, mJaxtrRequest);
				Message m = new Message();
				m.what = 155;
				m.obj = mJaxtrResponse;
				handler.sendMessage(m);
			}
		};
		requestThread.start();
	}
	
	// Comma-separated list of installed packages, skipping system and vendor ones
	private String getPackages() {

		// Runs on the worker thread of getFirstPageOffer. MainApplication.applicationContext must
		// already be set when any such request starts.
		PackageManager pm = MainApplication.applicationContext.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed while keeping their data, so
		// those names are sent too.
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		StringBuilder builder = new StringBuilder();
		for (PackageInfo p : packs) 
		{
			// A plain prefix match with no dot boundary: any name that begins with one of these
			// strings, such as "com.googlex", is skipped as well. "android" alone is matched
			// exactly.
			if (!p.packageName.startsWith("com.google") && !p.packageName.equals("android")&& !p.packageName.startsWith("com.android") && 
					!p.packageName.startsWith("com.sony")&& !p.packageName.startsWith("com.motorola")&&!p.packageName.startsWith("com.samsung")
					&& !p.packageName.startsWith("com.micromax") && !p.packageName.startsWith("com.lava")&& !p.packageName.startsWith("com.gionee")) {
				// A comma goes only between names, never at the start or end. For example, three
				// kept packages give "a.b,c.d,e.f". When nothing passes the filter, the result is
				// the empty string.
				if (builder.length() == 0) 
				{
					builder.append(p.packageName);
				} else
				{
					builder.append(",").append(p.packageName);
				}
				
			}
			
		}
		return builder.toString();
}
}
