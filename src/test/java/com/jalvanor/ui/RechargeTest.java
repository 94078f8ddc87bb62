/*
 * Robolectric tests for the recharge and transfer tabs of the main screen, run against a
 * BackendServer whose account state the tests read and change directly. open registers a number,
 * builds BaseActivity on a tab and waits until a balance is stored in preferences. Only then does
 * it hand back the tab's fragment, which the tests drive through its public fields. Screens that
 * return results (plans, operator list, contact picker) are built from the started intent, and
 * their result is fed back to BaseActivity. assertRefused and assertRefusedByServer tell local
 * refusals apart from server ones by counting progress dialogs.
 */
package com.jalvanor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvanor.AppTestSupport;
import com.jalvanor.R;
import com.jalvanor.util.OperatorVO;
import com.jalvanor.util.PrefHelper;
import com.jalvanor.util.RechargePlanVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.BackendServer;

/** Jobs 8 and 9: recharge / bill pay and the Paytm transfer on the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	/**
	 * Replaced for each test by setUp.
	 */
	private BackendServer server;
	/**
	 * base and pref are set by open, so page and balance checks need open first.
	 */
	private BaseActivity base;
	private PrefHelper pref;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(server);
	}

	/** The main screen of a registered user on the given tab, once 106 has stored the balance. */
	private <T extends Fragment> T open(String mobile, int tab, Class<T> type) throws Exception {
		// Number 9876543210 is account 1001 starting at 150, and 9123456789 is account 1002
		// starting at 50, as the balance asserts show.
		AppTestSupport.registerAs(server, mobile);
		base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.navigateTo(tab);
		pref = new PrefHelper(base);
		// Waiting for a stored balance makes sure the local balance checks on send have a figure
		// to compare with.
		AppTestSupport.waitFor(() -> !pref.getString("balance", "").isEmpty());
		return page(type);
	}

	private <T extends Fragment> T page(Class<T> type) {
		// Returns the first fragment of the type, or fails the test.
		for (Fragment f : base.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView plans(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.listViewMessages);
	}

	/** Taps send with this amount: the message shows and no request goes out (no progress dialog). */
	private static void assertRefused(View send, EditText amount, String value, String message) {
		// The dialog count before the tap: an equal count after it proves no progress dialog
		// opened, so the form refused the input before any request.
		int dialogs = ShadowDialog.getShownDialogs().size();
		amount.setText(value);
		send.performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** Taps send: the request goes out (a progress dialog) and the stand-in's refusal is shown. */
	private static void assertRefusedByServer(View send) throws Exception {
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Clears earlier toasts so an old "Insufficient balance." cannot satisfy the wait below.
		ShadowToast.reset();
		send.performClick();
		// Exactly one new dialog shows the request went out despite the refusal that follows.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		AppTestSupport.waitFor(() -> "Insufficient balance.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rechargeFindsOperatorAndPlansThenPays() throws Exception {
		FragmentRecharge f = open("9876543210", 1, FragmentRecharge.class);
		f.mobile_number.setText("9876543210");
		// Entering a 10-digit number makes the fragment look up the operator and then start the
		// plans screen, read next.
		AppTestSupport.waitFor(() -> "Airtel".equals(f.operators.getText().toString()));

		IntentForResult plans = shadowOf(base).getNextStartedActivityForResult();
		assertEquals(RechargePlansActivity.class.getName(), plans.intent.getComponent().getClassName());
		RechargePlansActivity screen = Robolectric.buildActivity(RechargePlansActivity.class, plans.intent).setup().get();
		assertEquals(8, screen.getSupportActionBar().getTabCount());
		Fragment[] page = new Fragment[8];
		for (Fragment p : screen.getSupportFragmentManager().getFragments()) {
			// Each plan page is placed by its "section" argument, so array index equals tab index.
			page[p.getArguments().getInt("section")] = p;
		}
		// Tab n shows the stand-in's plans of type n + 1; type 8 has none.
		AppTestSupport.waitFor(() -> plans(page[6]).getCount() == 1
				&& page[7].getView().findViewById(R.id.tvNoMessages).getVisibility() == View.VISIBLE);
		// The first plan's price on each of tabs 0 to 6.
		String[] first = {"` 99", "` 29", "` 98", "` 155", "` 35", "` 45", "` 150"};
		for (int s = 0; s < first.length; s++) {
			assertEquals(first[s], ((RechargePlanVO) plans(page[s]).getAdapter().getItem(0)).getPrice());
		}

		ListView topup = plans(page[0]);
		topup.performItemClick(topup.getAdapter().getView(0, null, topup), 0, 0);
		// The plans screen's result goes back through BaseActivity to the fragment, which puts the
		// plan price into the amount as 99.
		shadowOf(base).receiveResult(plans.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("99", f.recharge_amount.getText().toString());

		f.btnRecharge.performClick();
		AppTestSupport.waitFor(() -> "Recharge of Rs 99 for 9876543210 is successful.".equals(ShadowToast.getTextOfLatestToast()));
		// Balance 150 less 99 leaves 51, shown with one decimal here.
		assertEquals("Wallet balance: Rs.51.0", f.wallet_bal.getText().toString());
		assertEquals(51.0, server.state().balance("1001"), 0);
		// The 106 that follows stores the stand-in's own figure.
		AppTestSupport.waitFor(() -> "51".equals(pref.getString("balance", "")));
		// A refusal by the stand-in, here for a balance spent elsewhere since, is shown.
		server.state().recharge(Map.of("key10", "1001", "key1", "40", "key2", "9876543210", "key3", "AT"));
		f.recharge_amount.setText("20");
		assertRefusedByServer(f.btnRecharge);
		// The refused request leaves 11 on the server.
		assertEquals(11.0, server.state().balance("1001"), 0);
		// The Paytm page, made when the user switches to it, shows what the recharge left.
		base.navigateTo(3);
		// Shows 51 without a decimal, from the stored figure, not the server's 11.
		assertEquals("Wallet balance: Rs.51", page(FragmentPaytm.class).wallet_bal.getText().toString());
	}

	@Test
	public void operatorListAndContactPickerFillTheForm() throws Exception {
		FragmentRecharge f = open("9876543210", 1, FragmentRecharge.class);
		String[][] names = {{"Airtel", "Vodafone", "Idea"}, {"Airtel Postpaid", "Vodafone Postpaid"}};
		String[] values = {"VF", "VFP"};
		// which 1 is prepaid and 2 is postpaid; the list screen gets it as the "which" extra and
		// loads that list.
		for (int which = 1; which <= 2; which++) {
			f.radioPostpaid.setChecked(which == 2);
			f.operators.performClick();
			IntentForResult list = shadowOf(base).getNextStartedActivityForResult();
			assertEquals(which, list.intent.getIntExtra("which", 0));
			OperatorListActivity screen = Robolectric.buildActivity(OperatorListActivity.class, list.intent).setup().get();
			ListView rows = (ListView) screen.findViewById(R.id.operatorList);
			String[] expected = names[which - 1];
			AppTestSupport.waitFor(() -> rows.getCount() == expected.length);
			for (int i = 0; i < expected.length; i++) {
				assertEquals(expected[i], ((OperatorVO) rows.getAdapter().getItem(i)).getKey());
			}
			// Picking the second row fills the form with that row's key as text and its value as
			// the selected operator.
			rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
			shadowOf(base).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
			assertEquals(expected[1], f.operators.getText().toString());
			assertEquals(values[which - 1], f.selected_operator_value);
		}

		// A tap on the number's contact icon opens the picker; the picked number keeps its last 10 digits.
		shadowOf(base.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// An ACTION_UP at the field's right edge is taken as a tap on the contact icon and starts
		// ACTION_PICK.
		f.mobile_number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, f.mobile_number.getRight(), 0, 0));
		IntentForResult pick = shadowOf(base).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri contact = Uri.parse("content://com.android.contacts/data/7");
		// A cursor that has one row and gives column 0 and the same string for any column name.
		shadowOf(base.getContentResolver()).setCursor(contact, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return "+91 98765-43210";
			}

			@Override
			public void close() {
			}
		});
		shadowOf(base).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// The string has digits 919876543210, and only the last ten, 9876543210, remain.
		assertEquals("9876543210", f.mobile_number.getText().toString());
	}

	@Test
	public void rechargeRefusesBadInput() throws Exception {
		FragmentRecharge f = open("9876543210", 1, FragmentRecharge.class);
		Intent airtel = new Intent().putExtra("key", "Airtel").putExtra("value", "AT");
		assertRefused(f.btnRecharge, f.recharge_amount, "50", "Please enter mobile number");
		// A 9-digit number fails the 10-digit check before any operator check.
		f.mobile_number.setText("987654321");
		assertRefused(f.btnRecharge, f.recharge_amount, "50", "Mobile number is not valid. It should be 10 digits.");
		// The stand-in knows no operator for this number.
		f.mobile_number.setText("8000000000");
		AppTestSupport.settle();
		assertRefused(f.btnRecharge, f.recharge_amount, "50", "Please select operator");
		// Request code 100 stands for the operator list result, so the form gets an operator
		// without opening that screen.
		f.onActivityResult(100, Activity.RESULT_OK, airtel);
		assertRefused(f.btnRecharge, f.recharge_amount, "5", "Please enter valid recharge amount. Minimum recharge amount is Rs.10");
		// 500 is above the stored balance of 150, so it is refused locally.
		assertRefused(f.btnRecharge, f.recharge_amount, "500", "Insufficient balance.");
		f.radioPostpaid.setChecked(true);
		AppTestSupport.settle();
		// The operator is given again after the postpaid switch has settled, so the refusal
		// reached is the 100 minimum for bills.
		f.onActivityResult(100, Activity.RESULT_OK, airtel);
		assertRefused(f.btnRecharge, f.recharge_amount, "50", "Please enter valid bill amount. Minimum bill pay amount is Rs.100");
		// No refused tap reached the server, so the balance is still 150.
		assertEquals(150.0, server.state().balance("1001"), 0);
	}

	@Test
	public void paytmTransferLowersTheBalance() throws Exception {
		FragmentPaytm f = open("9123456789", 3, FragmentPaytm.class);
		f.mobile_number.setText("9876543210");
		f.recharge_amount.setText("20");
		f.btnRecharge.performClick();
		// The stand-in words it as a Paytm transfer only for operator "paytm".
		AppTestSupport.waitFor(() -> "Paytm transfer of Rs 20 for 9876543210 is successful.".equals(ShadowToast.getTextOfLatestToast()));
		// Balance 50 less 20 leaves 30.
		assertEquals("Wallet balance: Rs.30.0", f.wallet_bal.getText().toString());
		assertEquals(30.0, server.state().balance("1002"), 0);
		// Debits 25 directly on the server, leaving 5, so the app's next transfer of 20, still in
		// the field, is refused there.
		server.state().recharge(Map.of("key10", "1002", "key1", "25", "key2", "9876543210", "key3", "paytm"));
		assertRefusedByServer(f.btnRecharge);
		assertEquals(5.0, server.state().balance("1002"), 0);
	}

	@Test
	public void paytmRefusesBadInput() throws Exception {
		FragmentPaytm f = open("9123456789", 3, FragmentPaytm.class);
		assertRefused(f.btnRecharge, f.recharge_amount, "20", "Please enter mobile number");
		f.mobile_number.setText("987654321");
		assertRefused(f.btnRecharge, f.recharge_amount, "20", "Mobile number is not valid. It should be 10 digits.");
		f.mobile_number.setText("9876543210");
		assertRefused(f.btnRecharge, f.recharge_amount, "5", "Please enter valid amount. Minimum transfer amount is Rs.10");
		// 60 is above the balance of 50, so it is refused locally and the balance stays 50.
		assertRefused(f.btnRecharge, f.recharge_amount, "60", "Insufficient balance.");
		assertEquals(50.0, server.state().balance("1002"), 0);
	}
}
