package com.jalvanor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvanor.ui.MainApplication;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefHelper;
import com.parse.ParseTestReset;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import stub.backend.BackendServer;

/** Each request family sent through Controller and HttpSender to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControllerBackendTest {

	private static final String MOBILE = "9876543210";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		ParseTestReset.reset();
	}

	/** One request through a new Controller, as the screens send it; waits for the posted reply. */
	private Response send(BiConsumer<Controller, Handler> request) throws InterruptedException {
		final Response[] reply = new Response[1];
		request.accept(new Controller(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = (Response) msg.obj;
			}
		});
		for (int i = 0; i < 500 && reply[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply", reply[0]);
		return reply[0];
	}

	/** 158, then 160 with the code the stand-in printed; the uid is stored as the login screen does. */
	private Response login() throws InterruptedException {
		send((c, h) -> c.requestRegVerificationCode(h, MOBILE));
		Response r = send((c, h) -> c.sendMobileLogin(h, "Asha", MOBILE, server.state().codeFor(MOBILE), 1, 4));
		new PrefHelper(MainApplication.applicationContext).setString("uid", r.uid);
		return r;
	}

	@Test
	public void mobileLoginGivesUidAndBalanceComesFromThatUser() throws Exception {
		Response sent = send((c, h) -> c.requestRegVerificationCode(h, MOBILE));
		assertEquals(200, sent.status);
		Response wrong = send((c, h) -> c.sendMobileLogin(h, "Asha", MOBILE, "0000", 1, 4));
		assertEquals(401, wrong.status);
		assertEquals("", wrong.uid);

		Response ok = send((c, h) -> c.sendMobileLogin(h, "Asha", MOBILE, server.state().codeFor(MOBILE), 1, 4));
		assertEquals(200, ok.status);
		assertEquals(server.state().uidOf(MOBILE), ok.uid);
		assertFalse(ok.authtoken.isEmpty());
		new PrefHelper(MainApplication.applicationContext).setString("uid", ok.uid);

		assertEquals("150", send((c, h) -> c.getBalance(h)).balance);
	}

	@Test
	public void rechargeFindsOperatorAndPlansAndSpendsOnlyWhatTheWalletHolds() throws Exception {
		String uid = login().uid;
		Response tooMuch = send((c, h) -> c.getRecharge(h, 200, MOBILE, "AT"));
		assertEquals(400, tooMuch.status);
		assertEquals("Insufficient balance.", tooMuch.message);
		assertEquals(150, server.state().balance(uid), 0);

		Response lookup = send((c, h) -> c.getOpFromNum(h, MOBILE, 0, 1));
		assertEquals("Airtel", lookup.operator_key);
		assertEquals("AT", lookup.operator_value);
		assertEquals("` 99", lookup.planList.get(0).getPrice());
		assertEquals("Vodafone", send((c, h) -> c.getPrepaidOperator(h)).operatorList.get(1).getKey());

		Response done = send((c, h) -> c.getRecharge(h, 99, MOBILE, "AT"));
		assertEquals(200, done.status);
		assertEquals(51, server.state().balance(uid), 0);
		Response history = send((c, h) -> c.getHistory(h, 1));
		assertEquals("Recharge " + MOBILE, history.historyList.get(0).getTitle());
		assertEquals("-99", history.historyList.get(0).getAmount());
	}

	private static List<String> providers(Response r) {
		List<String> providers = new ArrayList<String>();
		for (OfferVO o : r.offerList) {
			providers.add(o.getProvider());
		}
		return providers;
	}

	@Test
	public void offerSourcesPageUntilEmptyAndFirstPageOfferSkipsInstalledApps() throws Exception {
		login();
		Response own = send((c, h) -> c.getVaviaOffers(h, 1));
		assertEquals(Arrays.asList("app", "share", "invite", "click", "video"), providers(own));
		assertEquals(1, own.offerList.get(0).getFrom());
		assertTrue(send((c, h) -> c.getVaviaOffers(h, 2)).offerList.isEmpty());

		Response third = send((c, h) -> c.getThirdPartyOffers(h, 1));
		assertEquals(Arrays.asList("3Party", "3Party"), providers(third));
		assertEquals("Example Bank", third.offerList.get(1).getTitle());
		assertEquals(2, third.offerList.get(0).getFrom());
		assertEquals(Arrays.asList("fyber", "woobi", "supersonic", "trialpay"),
				providers(send((c, h) -> c.getThirdPartySDKOffers(h, 1))));

		Response click = send((c, h) -> c.getVaviaClickOffers(h, 1, "o6"));
		assertEquals("OK", click.code);
		assertEquals(2, click.offerList.size());

		assertEquals("o1", send((c, h) -> c.getFirstPageOffer(h)).offerList.get(0).getOffer_id());
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(MainApplication.applicationContext.getPackageManager()).installPackage(game);
		assertTrue(send((c, h) -> c.getFirstPageOffer(h)).offerList.isEmpty());
	}

	@Test
	public void reportedInstallIsCreditedOnceAndEntersDownloadHistory() throws Exception {
		String uid = login().uid;
		assertEquals(200, send((c, h) -> c.sendInstalledPackages(h, "com.example.game")).status);
		assertEquals(160, server.state().balance(uid), 0);
		send((c, h) -> c.sendInstalledPackages(h, "com.example.game,com.other.app"));
		assertEquals(160, server.state().balance(uid), 0);
		assertEquals("Example Game", send((c, h) -> c.getDownloadHistory(h, 1, 1)).downloadHistoryList.get(0).getAppName());

		assertEquals(200, send((c, h) -> c.sendUnInstalledPackages(h, "com.example.game:1700000000")).status);
		assertFalse(server.state().packages(uid).contains("com.example.game"));
		assertEquals(200, send((c, h) -> c.sendNetworkConnectivityChange(h, 1)).status);
		assertEquals(Arrays.asList(1), server.state().networkReports(uid));
	}

	@Test
	public void inviteRepliesCarryTheUsersCode() throws Exception {
		String uid = login().uid;
		Response invite = send((c, h) -> c.getInviteLink(h));
		assertEquals("FT" + uid, invite.invite_id);
		assertTrue(invite.personal_link.endsWith("FT" + uid));
		assertTrue(send((c, h) -> c.getInviteLabelLink(h)).invite_text.contains("FT" + uid));
	}

	@Test
	public void contestsGiveCurrentNextAndPreviousRows() throws Exception {
		login();
		Response current = send((c, h) -> c.getContestData(h, 0));
		assertTrue(current.isRefresh);
		assertEquals(Arrays.asList("Contest", "Starts", "Ends", "Status", "Your rank", "Your installs"),
				new ArrayList<String>(current.ContestList.get(0).keySet()));
		assertEquals("Ongoing", current.ContestList.get(0).get("Status"));
		Response refreshed = send((c, h) -> c.getCurrentContestData(h, current.contestid, 0));
		assertEquals(current.contestid, refreshed.contestid);
		assertEquals(404, send((c, h) -> c.getCurrentContestData(h, "", 0)).status);

		Response next = send((c, h) -> c.getFutureContest(h, 1, 0));
		assertEquals(3, next.ContestList.size());
		assertEquals("Top 3", next.ContestList.get(0).get("Winners"));
		Response previous = send((c, h) -> c.getPrevContest(h, 1, 1));
		assertTrue(previous.ContestList.get(previous.ContestList.size() - 1).get("Status").startsWith("Won"));
	}

	@Test
	public void unknownUserIsRefusedByStatus() throws Exception {
		new PrefHelper(MainApplication.applicationContext).setString("uid", "nobody");
		Response r = send((c, h) -> c.getBalance(h));
		assertEquals(200, r.httpStatus);
		assertEquals(401, r.status);
		assertEquals("Unknown user.", r.message);
	}

	@Test
	public void transportFailuresBecomeHttpStatusOrErrorMessage() throws Exception {
		Response notServed = send((c, h) -> c.resendVerificationEmail(h));
		assertEquals(404, notServed.httpStatus);
		assertEquals("", notServed.errorMessage);

		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>sign in to the network</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/v1/method5?key10=1001";
		assertEquals("Invalid response.", new HttpSender().requestWebService(url, "GET", 106).errorMessage);
		page.stop(0);

		server.stop();
		assertEquals("Unable to connect, Please check internet connectivity and try again.",
				send((c, h) -> c.getBalance(h)).errorMessage);
	}
}
