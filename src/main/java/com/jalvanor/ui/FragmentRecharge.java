/*
 * Runs a mobile recharge and bill-payment screen: the user enters a 10-character number, picks an
 * operator and an amount, and the request goes out through Controller only after local checks
 * against the wallet balance saved in PrefHelper. Replies come back to ResponseHandler, keyed by
 * request code. Typing a 10-character number or switching between prepaid and postpaid starts an
 * operator lookup; a good lookup fills the operator and opens the plans screen. Child screens
 * report back through onActivityResult: 100 for the operator list, 101 for the contact picker and
 * 102 for the plans screen, whose price fills the amount.
 */
package com.jalvanor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;
import com.jalvanor.util.RechargePlanVO;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragmentRecharge extends Fragment implements TextWatcher,
		OnClickListener, OnTouchListener, OnCheckedChangeListener {

	EditText recharge_amount;
	EditText mobile_number;
	Button operators, btnRecharge;
	RadioGroup radioGroup;
	RadioButton radioPrepaid, radioPostpaid;
	TextView min_amt, wallet_bal;

	/**
	 * Placeholder label for the operator button; validation treats this text, in any case, as no
	 * operator chosen, and every reset writes it back.
	 */
	private final String default_operator = "Select Operator";
	private final String TAG = "FreeTalktime_"
			+ FragmentRecharge.class.getSimpleName();
	/**
	 * Created once in the constructor and passed to every Controller call, so each reply is routed
	 * by its message code to the same handler.
	 */
	ResponseHandler handler;

	/**
	 * Passed with each READ_CONTACTS request made through the host activity.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	private Tracker mTracker;

	/**
	 * Plans from the last good operator lookup, handed to the plans screen; cleared when the
	 * operator is picked by hand or the number stops being 10 characters.
	 */
	private ArrayList<RechargePlanVO> plan_list;

	public static FragmentRecharge newInstance() {

		FragmentRecharge fragment = new FragmentRecharge();
		fragment.setHasOptionsMenu(true);

		return fragment;

	}

	public FragmentRecharge() {
		handler = new ResponseHandler();
	}

	/**
	 * Key is the label shown on the operator button; value is what getRecharge sends.
	 */
	String selected_operator_key = "";
	String selected_operator_value = "";

	/**
	 * Kept as fields because the response handler subtracts the sent amount from the parsed
	 * balance after a good recharge.
	 */
	int amount = 0;
	float balFloat = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_recharge, null);

		operators = (Button) view.findViewById(R.id.edtOperator);
		operators.setOnClickListener(this);

		mobile_number = (EditText) view.findViewById(R.id.edtRcrgMo);
		mobile_number.addTextChangedListener(this);
		mobile_number.setOnTouchListener(this);

		recharge_amount = (EditText) view.findViewById(R.id.edtRcrgAmnt);
		recharge_amount.setOnTouchListener(this);

		btnRecharge = (Button) view.findViewById(R.id.buttonRecharge);
		btnRecharge.setOnClickListener(this);

		radioGroup = (RadioGroup) view.findViewById(R.id.radiogrp);
		radioGroup.setOnCheckedChangeListener(this);

		radioPrepaid = (RadioButton) view.findViewById(R.id.radioBtnPrepaid);
		radioPostpaid = (RadioButton) view.findViewById(R.id.radioBtnPostpaid);

		wallet_bal = (TextView) view.findViewById(R.id.textView3);
		min_amt = (TextView) view.findViewById(R.id.textView2);
		min_amt.setText(R.string.min_rcrg_amt);

		// The cast needs the application class to be MainApplication.
		mTracker = ((MainApplication) getActivity().getApplication())
				.getDefaultTracker();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read again on every resume, so a balance saved while away is shown on return.
		PrefHelper pref = new PrefHelper(getActivity());
		String balance = pref.getString("balance", "0.0");

		wallet_bal.setText(String.format(
				getResources().getString(R.string.wallet_ballance), balance));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edtOperator:

			// The operator list is told 1 for prepaid and 2 for postpaid; with neither checked,
			// nothing opens.
			if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPrepaid) {
				Intent intent = new Intent(getActivity(),
						OperatorListActivity.class);
				intent.putExtra("which", 1);
				startActivityForResult(intent, 100);
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPostpaid) {
				Intent intent = new Intent(getActivity(),
						OperatorListActivity.class);
				intent.putExtra("which", 2);
				startActivityForResult(intent, 100);

			}

			break;

		case R.id.buttonRecharge:

			PrefHelper pref = new PrefHelper(getActivity());
			String balance = pref.getString("balance", "0.0");

			String mobile = mobile_number.getText().toString().trim();
			String operator = operators.getText().toString().trim();

			// Empty or non-numeric input becomes 0, which then fails the prepaid or postpaid
			// minimum.
			try {
				amount = Integer.parseInt(recharge_amount.getText().toString()
						.trim());
			} catch (Exception e) {
				amount = 0;
			}

			// An unparseable balance leaves balFloat at its previous value, 0 at first.
			try {
				balFloat = Float.parseFloat(balance);
			} catch (Exception e) {
			}

			// The checks run in order and stop at the first failure.
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(getActivity(), "Please enter mobile number",
						Toast.LENGTH_LONG).show();
				return;

			} else if ((mobile.length() != 10)) {
				Toast.makeText(getActivity(),
						"Mobile number is not valid. It should be 10 digits.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (TextUtils.isEmpty(operator)
					|| operator.equalsIgnoreCase(default_operator)) {
				Toast.makeText(getActivity(), "Please select operator",
						Toast.LENGTH_LONG).show();
				return;
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPrepaid
					&& (amount < 10)) {
				Toast.makeText(
						getActivity(),
						"Please enter valid recharge amount. Minimum recharge amount is Rs.10",
						Toast.LENGTH_LONG).show();
				return;
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPostpaid
					&& (amount < 100)) {
				Toast.makeText(
						getActivity(),
						"Please enter valid bill amount. Minimum bill pay amount is Rs.100",
						Toast.LENGTH_LONG).show();
				return;
			}

			// Example: balance "50.0" and amount 100 gives 50.0 < 100, so the request is not sent.
			if (balFloat < amount) {
				Toast.makeText(getActivity(), "Insufficient balance.",
						Toast.LENGTH_LONG).show();
				return;
			}

			// The dialog cannot be cancelled; ResponseHandler dismisses it when any reply arrives.
			showProgress();
			// Sends the operator value, not the label on the button.
			new Controller().getRecharge(handler, amount, mobile,
					selected_operator_value);

			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
					.setAction("Recharge").build());

			break;
		}
	}

	ProgressDialog progress;

	void showProgress() {
		// Any exception while showing is swallowed and progress keeps its old value.
		try {
			progress = ProgressDialog.show(getActivity(), null,
					"Please wait...");
			progress.setCancelable(false);

		} catch (Exception e) {
		}
	}

	void dismissProgress() {
		try {
			// Setting progress to null makes a second dismiss do nothing.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Operator lists differ between prepaid and postpaid, so the choice is reset. The lookup's
		// third argument is 1 for postpaid and 0 for prepaid.
		operators.setText(default_operator);
		if (checkedId == R.id.radioBtnPostpaid) {

			btnRecharge.setText("PAY BILL");
			min_amt.setText(R.string.min_bill_amt);

			String mobile = mobile_number.getText().toString().trim();

			if (mobile.length() == 10) {
				new Controller().getOpFromNum(handler, mobile, 1, 1);

			}

		} else if (checkedId == R.id.radioBtnPrepaid) {
			btnRecharge.setText("RECHARGE");
			min_amt.setText(R.string.min_rcrg_amt);

			String mobile = mobile_number.getText().toString().trim();

			if (mobile.length() == 10) {
				new Controller().getOpFromNum(handler, mobile, 0, 1);

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves the fields as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				selected_operator_key = data.getStringExtra("key");
				selected_operator_value = data.getStringExtra("value");

				operators.setText(selected_operator_key);

				if (plan_list != null) {
					// Plans belonged to the earlier operator, so they are dropped.
					plan_list.clear();
				}

			} else if (requestCode == 102) {

				recharge_amount.setText(data.getStringExtra("price"));

			} else if (requestCode == 101) {

				// Clearing first means a bad contact leaves the field empty; the change also fires
				// onTextChanged, which resets the operator.
				mobile_number.setText("");
				// Get the URI and query the content provider for the phone
				// number
				Uri contactUri = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(
						contactUri, null, null, null, null);
				// If the cursor returned is valid, get the phone number

				if (cursor != null && cursor.moveToFirst()) {
					try {
						int numberIndex = cursor
								.getColumnIndex(CommonDataKinds.Phone.DATA1);
						String number = cursor.getString(numberIndex);
						cursor.close();

						// Keeps only digits and commas. Example: "+91 12345 67890" becomes
						// "911234567890", 12 characters, and the last 10 give "1234567890".
						number = number.replaceAll("[^0-9,]+", "");

						if (number.length() >= 10 && number.length() <= 12) {
							number = number.substring(number.length() - 10);
							// Setting 10 characters fires onTextChanged, which starts an operator
							// lookup.
							mobile_number.setText(number);
						} else {
							Toast.makeText(getActivity(),
									"Number is not valid.", Toast.LENGTH_LONG)
									.show();
						}

					} catch (Exception e) {
					}
				}
			}
		}
	}

	void startContactPicker() {
		Intent i = new Intent(Intent.ACTION_PICK,
				CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(i, 101);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only the finger lift is handled; returning false in every other case lets the field
		// handle the touch as usual.
		if (MotionEvent.ACTION_UP == event.getAction()) {

			switch (v.getId()) {
			case R.id.edtRcrgMo:

				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
				// right-hand icon.
				final int DRAWABLE_RIGHT = 2;

				Drawable rightD = mobile_number.getCompoundDrawables()[DRAWABLE_RIGHT];

				// A tap counts when it lands within the icon's width plus 20 pixels from the right
				// edge. Example: width 600 and icon width 48 give x >= 532.
				if (rightD != null
						&& event.getX() >= (mobile_number.getWidth()
								- rightD.getBounds().width() - 20)) {

					checkContactPermission();
					return true;
				}

				break;

			case R.id.edtRcrgAmnt:

				final int DRAWABLE_RIGHT2 = 2;

				Drawable rightD2 = recharge_amount.getCompoundDrawables()[DRAWABLE_RIGHT2];

				if (rightD2 != null
						&& event.getX() >= (recharge_amount.getWidth()
								- rightD2.getBounds().width() - 20)) {

					String mobile = mobile_number.getText().toString().trim();
					// The plans screen is opened only with a 10-character number.
					if (mobile.length() == 10) {
						startRechargePlans();
					} else {
						Toast.makeText(getActivity(),
								"Please enter valid mobile number.",
								Toast.LENGTH_LONG).show();
					}

					return true;
				}

				break;

			default:
				break;
			}
		}
		return false;
	}

	private void checkContactPermission() {

		int hasReadContactsPermission = ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.READ_CONTACTS);

		// When the permission is already granted, the picker opens at once; otherwise a request is
		// made and the picker is not opened here.
		if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {

			// When no rationale is called for, a dialog is shown first and only its OK button
			// makes the request.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					getActivity(), Manifest.permission.READ_CONTACTS)) {

				showMessageOKCancel("You need to allow access to Contacts",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								ActivityCompat
										.requestPermissions(
												getActivity(),
												new String[] { Manifest.permission.READ_CONTACTS },
												REQUEST_CODE_ASK_PERMISSIONS);
							}
						});
				return;
			}

			// When a rationale is called for, the request is made directly, with no dialog.
			ActivityCompat.requestPermissions(getActivity(),
					new String[] { Manifest.permission.READ_CONTACTS },
					REQUEST_CODE_ASK_PERMISSIONS);
			return;
		}

		startContactPicker();
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * msg.what is the request code and msg.obj the Response. The progress dialog is dismissed for
	 * every message, lookups included.
	 */
	private class ResponseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int responseFor = msg.what;

			Response res = (Response) msg.obj;

			dismissProgress();

			switch (responseFor) {

			// recharge / bill payment result
			case Request_Code.GET_RECHARGE:

				// A non-empty error message takes priority over any status.
				if (!TextUtils.isEmpty(res.errorMessage)) {
					Toast.makeText(MainApplication.applicationContext,
							res.errorMessage, Toast.LENGTH_LONG).show();
				} else if (200 == res.httpStatus) {
					// httpStatus is the transport status; status is the status inside the reply
					// body, and both must be 200.
					if (200 == res.status) {

						Toast.makeText(MainApplication.applicationContext,
								res.message, Toast.LENGTH_LONG).show();

						PrefHelper prefs = new PrefHelper(
								MainApplication.applicationContext);
						prefs.setBoolean("isverify", res.verifystatus);

						// A token that is empty or the text "false" is not stored, so the earlier
						// token is kept.
						if (!TextUtils.isEmpty(res.authtoken)
								&& !res.authtoken.equalsIgnoreCase("false")) {
							prefs.setString("authtoken", res.authtoken);
						}

						// The balance is updated locally. Example: 250.0 - 100 is stored as
						// "150.0".
						balFloat = balFloat - amount;
						prefs.setString("balance", balFloat + "");
						// Exceptions from refreshing the UI or the host activity are swallowed, so
						// the stored balance stands even when the refresh fails.
						try {
							BaseActivity.updateBalanceItem();
							wallet_bal.setText(String.format(
									MainApplication.applicationContext
											.getResources().getString(
													R.string.wallet_ballance),
									balFloat + ""));
							((BaseActivity) getActivity()).getBalance();
						} catch (Exception e) {
						}

					} else {
						Toast.makeText(MainApplication.applicationContext,
								res.message, Toast.LENGTH_LONG).show();
					}
				} else {

					Toast.makeText(
							MainApplication.applicationContext,
							res.httpStatus + ": " + res.httpMessage,
							Toast.LENGTH_LONG).show();
				}
				break;

			// operator lookup from mobile number
			case Request_Code.GET_OP_FROM_NUM:

				// A failed lookup shows nothing and leaves the operator as it was.
				if (TextUtils.isEmpty(res.errorMessage)
						&& 200 == res.httpStatus && 200 == res.status) {

					PrefHelper prefs = new PrefHelper(
							MainApplication.applicationContext);
					prefs.setBoolean("isverify", res.verifystatus);

					if (!TextUtils.isEmpty(res.authtoken)
							&& !res.authtoken.equalsIgnoreCase("false")) {
						prefs.setString("authtoken", res.authtoken);
					}

					// The text "null" is treated the same as a missing key.
					if (!TextUtils.isEmpty(res.operator_key)
							&& !"null".equalsIgnoreCase(res.operator_key)) {

						selected_operator_key = res.operator_key;
						selected_operator_value = res.operator_value;

						operators.setText(selected_operator_key);
						plan_list = res.planList;

						// A good lookup opens the plans screen straight away.
						startRechargePlans();

					} else {

						operators.setText(default_operator);
					}
				}
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit. Length counts characters, so any text of length 10 starts a lookup;
		// every other length resets the operator and the plans.
		if (s.length() == 10) {
			Controller controller = new Controller();
			if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPrepaid) {
				controller.getOpFromNum(handler, s.toString(), 0, 1);
			} else {
				controller.getOpFromNum(handler, s.toString(), 1, 1);
			}
		} else {
			operators.setText(default_operator);
			if (plan_list != null) {
				plan_list.clear();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void startRechargePlans() {
		// getActivity can be null when the handler runs after the fragment is detached, so nothing
		// opens then.
		if (getActivity() != null) {
			Intent plans_intent = new Intent(getActivity(),
					RechargePlansActivity.class);
			plans_intent.putParcelableArrayListExtra("plan_list", plan_list);

			plans_intent.putExtra("mobile", mobile_number.getText().toString()
					.trim());
			// pre_post is 1 for postpaid and 0 for prepaid; with neither checked, the extra is
			// left out.
			if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPostpaid) {
				plans_intent.putExtra("pre_post", 1);
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtnPrepaid) {
				plans_intent.putExtra("pre_post", 0);
			}
			// The chosen price comes back under code 102 and fills the amount field.
			startActivityForResult(plans_intent, 102);
		}
	}
}
