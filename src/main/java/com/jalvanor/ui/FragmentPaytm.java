/*
 * Lets the user move wallet balance to a 10-digit mobile number through a "paytm" recharge
 * request. A tap on the Recharge button checks the number and amount against the balance stored in
 * PrefHelper, shows a blocking progress dialog and passes the request to Controller along with
 * handler. ResponseHandler then dismisses the dialog and, on success, lowers the stored balance by
 * the same amount. The fields amount and bal carry the values from the click to that reply.
 * Tapping the right-hand icon of the number field checks the contacts permission, opens the phone
 * picker and fills the field with the last ten digits of the chosen number.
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
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentPaytm extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private final String TAG = "FreeTalktime_" + FragmentPaytm.class.getSimpleName();

    EditText mobile_number, recharge_amount;
    Button btnRecharge;

    /**
     * Built when the fragment is built, so this no-argument Handler is bound to the looper of the
     * creating thread; Controller is given this instance and its replies arrive in handleMessage.
     */
    ResponseHandler handler = new ResponseHandler();
    ProgressDialog progress;

    /**
     * Set on each Recharge tap and read again by ResponseHandler, which subtracts it from bal once
     * the server confirms the transfer.
     */
    int amount = 0;
    /**
     * Balance parsed from preferences at the last Recharge tap; it keeps its previous value when
     * the stored text does not parse as a float.
     */
    float bal = 0.0f;

    /**
     * Request code passed with every READ_CONTACTS permission request made by
     * checkContactPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    TextView min_amt, wallet_bal;
    private Tracker mTracker;

    public FragmentPaytm() {

    }

    /**
     * Factory used in place of the constructor; it only turns on option menu callbacks for the
     * fragment.
     */
    public static FragmentPaytm newInstance() {
        FragmentPaytm fragmentPaytm = new FragmentPaytm();

        fragmentPaytm.setHasOptionsMenu(true);

        return fragmentPaytm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_paytm, null);

        mobile_number = (EditText) view.findViewById(R.id.edtRcrgMo);
        // The touch listener lets onTouch detect taps on the field's right-hand drawable, which
        // opens the contact picker.
        mobile_number.setOnTouchListener(this);
        recharge_amount = (EditText) view.findViewById(R.id.edtRcrgAmnt);

        btnRecharge = (Button) view.findViewById(R.id.buttonRecharge);
        btnRecharge.setOnClickListener(this);

        wallet_bal =(TextView)view.findViewById(R.id.textView3);
        min_amt = (TextView)view.findViewById(R.id.textView2);

        // Analytics tracker used when a transfer is sent; the application object must be a
        // MainApplication or this cast throws.
        mTracker = ((MainApplication) getActivity().getApplication()).getDefaultTracker();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shown balance each time the fragment resumes, so a value saved under
        // "balance" elsewhere appears here; "0.0" is shown when nothing is stored.
        PrefHelper pref = new PrefHelper(getActivity());
        String balance = pref.getString("balance", "0.0");
        wallet_bal.setText(String.format(getResources().getString(R.string.wallet_ballance), balance));
    }

    /**
     * Request code 101 is the value onActivityResult checks before reading the picked phone row.
     */
    void startContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 101);
    }

    /**
     * Opens the picker directly when READ_CONTACTS is granted. Otherwise, when the platform
     * reports no rationale is needed, an OK/Cancel dialog appears first and the permission is
     * requested only on OK; when a rationale is due, the permission is requested at once.
     */
    private void checkContactPermission() {
        int hasReadContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED) {
            startContactPicker();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                showMessageOKCancel("You need to allow access to Contacts",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[] {Manifest.permission.READ_CONTACTS},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
            } else ActivityCompat.requestPermissions(getActivity(),
                    new String[] {Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonRecharge:
                //Validations
                PrefHelper pref = new PrefHelper(getActivity());
                // Balance is read fresh from preferences on every tap, so the check uses the
                // latest stored value.
                String balance = pref.getString("balance", "0.0");

                String mobile = mobile_number.getText().toString().trim();
                try {
                    // Anything that is not a whole number, such as an empty field or "10.5",
                    // becomes 0 and is then rejected by the minimum-amount check.
                    amount = Integer.parseInt(recharge_amount.getText().toString().trim());
                } catch (Exception e) {
                    amount = 0;
                }
                try {
                    bal = Float.parseFloat(balance);
                } catch (Exception e) {

                }

                // Checks run in order and stop at the first failure: empty number, length other
                // than 10 characters, amount under 10, then balance below amount. For example a
                // stored balance of "25.5" with amount 30 gives 25.5 < 30 and shows "Insufficient
                // balance."
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_LONG).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(getActivity(), "Mobile number is not valid. It should be 10 digits.", Toast.LENGTH_LONG).show();
                } else if (amount < 10) {
                    Toast.makeText(getActivity(), "Please enter valid amount. Minimum transfer amount is Rs.10", Toast.LENGTH_LONG).show();
                } else if (bal < amount) {
                    Toast.makeText(getActivity(), "Insufficient balance.", Toast.LENGTH_LONG).show();
                } else {

                    // The dialog cannot be cancelled, so the button cannot be tapped again until
                    // ResponseHandler dismisses it on a reply.
                    showProgress();
                    new Controller().getRecharge(handler, amount, mobile, "paytm");
                    // The event is sent as soon as the request is handed off, before any reply, so
                    // it counts attempts and not confirmed transfers.
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("paytm_transfer").build());
                }
                break;
        }

    }

    /**
     * Exceptions, such as when the fragment has no activity, are swallowed; progress then stays
     * null and dismissProgress does nothing.
     */
    void showProgress() {
        try {
            progress = ProgressDialog.show(getActivity(), null, "Please wait...");
            progress.setCancelable(false);
        } catch (Exception e) {
        }
    }

    void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                // Clearing the reference stops a later call from dismissing the same dialog again.
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns without touching the field.
        if (resultCode == Activity.RESULT_OK) {

            // Check which request we're responding to
            if (requestCode == 101) {
                // The field is cleared before the lookup, so a picked number that fails the length
                // check leaves it empty.
                mobile_number.setText("");
                // Get the URI and query the content provider for the phone number
                Uri contactUri = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

                // If the cursor returned is valid, get the phone number
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                        String number = cursor.getString(numberIndex);
                        cursor.close();

                        // Keeps only digits and commas. For example "+91 12345-67890" becomes
                        // "911234567890", 12 characters, and the substring below keeps the last
                        // ten, "1234567890".
                        number = number.replaceAll("[^0-9,]+", "");

                        // Lengths 10 to 12 pass, so a number with a one- or two-digit prefix is
                        // accepted; anything shorter or longer shows a toast and the field stays
                        // empty.
                        if (number.length() < 10 || number.length() > 12) {
                            Toast.makeText(getActivity(), "Number is not valid.", Toast.LENGTH_LONG).show();
                        } else {
                            number = number.substring(number.length() - 10);

                            mobile_number.setText(number);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            // Only the finger-up event is checked, so the tap is judged where the touch ends.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.edtRcrgMo:
                        // index 2 is the right-hand compound drawable
                        Drawable editTextDrawable = this.mobile_number.getCompoundDrawables()[2];
                        // Counts as a tap on the icon when x lies within the drawable width plus
                        // 20 pixels of the right edge: for a 600-pixel field and a 48-pixel icon,
                        // any x >= 532.
                        if (null != editTextDrawable
                                && (motionEvent.getX() >= (mobile_number.getWidth() - (editTextDrawable.getBounds().width() + 20)))) {
                            //Open contact screen.

                            checkContactPermission();
                            return true;
                        }
                        break;
                }
                break;
        }
        // Returning false for every other touch lets the field keep its normal focus and text
        // handling.
        return false;
    }

    /**
     * OK runs okListener; Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Receives Controller's replies on the handler's thread and updates the screen and stored
     * preferences from them.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgCode = msg.what;
            Response res = (Response) msg.obj;
            // The dialog is dismissed for every message before its code is checked, so any reply
            // unblocks the screen.
            dismissProgress();
            switch (msgCode) {
                case Request_Code.GET_RECHARGE:
                {
                    // A non-empty errorMessage takes precedence over the HTTP and server status
                    // fields.
                    if (!TextUtils.isEmpty(res.errorMessage)) {
                        Toast.makeText(MainApplication.applicationContext, res.errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Success needs both the HTTP status and the server's own status to be 200; an
                    // HTTP 200 reply with any other status only shows res.message.
                    if (200 == res.httpStatus) {
                        if (200 == res.status) {
                            Toast.makeText(MainApplication.applicationContext, res.message, Toast.LENGTH_LONG).show();

                            PrefHelper pref = new PrefHelper(MainApplication.applicationContext);

                            // Each successful reply also refreshes the verification flag and,
                            // unless it is empty or the text "false", the stored auth token.
                            pref.setBoolean("isverify", res.verifystatus);

                            if (!TextUtils.isEmpty(res.authtoken) && !res.authtoken.equalsIgnoreCase("false")) {
                                pref.setString("authtoken", res.authtoken);
                            }

                            // The balance is lowered locally, not read from the reply: bal 50.0
                            // minus amount 20 stores "30.0".
                            bal = bal - amount;

                            pref.setString("balance", "" + bal);
                            // The preference write above has already happened, so an exception
                            // here, for example when the fragment is no longer attached, only
                            // skips the on-screen refresh.
                            try {
                                BaseActivity.updateBalanceItem();
                                wallet_bal.setText(String.format(MainApplication.applicationContext.getResources().getString(R.string.wallet_ballance), ""+ bal));
                                ((BaseActivity) getActivity()).getBalance();
                            } catch (Exception e) {

                            }
                        } else {
                            Toast.makeText(MainApplication.applicationContext, res.message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Non-200 HTTP replies show the code and message joined by a colon.
                        Toast.makeText(MainApplication.applicationContext, res.httpStatus + ": " + res.httpMessage, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
}
