package com.jalvanor.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefDefaultValues;
import com.jalvanor.util.PrefHelper;
import com.jalvanor.util.PrefKeys;
import com.jalvanor.util.SMSListener;

import java.util.ArrayList;

/**
 * Registers the user by mobile number: asks the server for a code (158), takes it from the SMS
 * through SMSListener or as typed, and logs in with number and code (160). Then the offer the
 * user came from is started, or the main screen opens.
 */
public class LoginWithMobileActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "FreeTalktime_" + LoginWithMobileActivity.class.getSimpleName();
    private static final int REQUEST_CODE_SMS_PERMISSION = 124;

    EditText mobile_number, verification_code;
    View verifyLayout;
    ResponseHandler handler = new ResponseHandler();
    ProgressDialog progress;
    private SMSListener smsListener;
    /**
     * The number the last code was asked for; login is sent with it.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_mobile);

        mobile_number = (EditText) findViewById(R.id.edtMobileNumber);
        verification_code = (EditText) findViewById(R.id.edtVerificationCode);
        verifyLayout = findViewById(R.id.llVerifyCode);
        findViewById(R.id.buttonGetCode).setOnClickListener(this);
        findViewById(R.id.buttonVerify).setOnClickListener(this);

        // Without the permission no code SMS reaches the listener; the code can still be typed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECEIVE_SMS}, REQUEST_CODE_SMS_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        smsListener = new SMSListener(this);
        registerReceiver(smsListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsListener);
        smsListener = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonGetCode:
                String number = mobile_number.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                } else if (number.length() < 10) {
                    Toast.makeText(this, "Mobile number is not valid. It should be 10 digits.", Toast.LENGTH_LONG).show();
                } else {
                    mobile = number;
                    showProgress();
                    new Controller().requestRegVerificationCode(handler, mobile);
                }
                break;
            case R.id.buttonVerify:
                verify();
                break;
        }
    }

    /**
     * Called by SMSListener with the digits of the code SMS.
     */
    public void onSMSReceived(String otp) {
        verification_code.setText(otp);
        verify();
    }

    private void verify() {
        String code = verification_code.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "Please enter verification code", Toast.LENGTH_LONG).show();
        } else {
            showProgress();
            // With signwith 4 the number and the code go as given, as key2 and key3.
            new Controller().sendMobileLogin(handler, "", mobile, code, PrefDefaultValues.PREF_PROFILE_GENDER_DEFAULT, 4);
        }
    }

    /**
     * Opens the offer the user came from with from 2, which starts it at once, or the main screen.
     */
    private void startNextScreen() {
        ArrayList<OfferVO> offerList = getIntent().getParcelableArrayListExtra("offer_list");
        Intent intent;
        if (offerList != null && offerList.size() > 0) {
            intent = new Intent(this, OfferDetailActivity.class);
            intent.putParcelableArrayListExtra("offer_list", offerList);
            intent.putExtra("position", 0);
            intent.putExtra("from", 2);
        } else {
            intent = new Intent(this, BaseActivity.class);
        }
        startActivity(intent);
        finish();
    }

    void showProgress() {
        try {
            progress = ProgressDialog.show(this, null, "Please wait...");
            progress.setCancelable(false);
        } catch (Exception e) {
        }
    }

    void dismissProgress() {
        try {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            Response res = (Response) msg.obj;
            if (!TextUtils.isEmpty(res.errorMessage)) {
                Toast.makeText(MainApplication.applicationContext, res.errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            if (200 != res.httpStatus) {
                Toast.makeText(MainApplication.applicationContext, res.httpStatus + ": " + res.httpMessage, Toast.LENGTH_LONG).show();
                return;
            }
            switch (msg.what) {
                case Request_Code.REGISTRATION_VERIFICATION_CODE:
                    if (!TextUtils.isEmpty(res.message)) {
                        Toast.makeText(MainApplication.applicationContext, res.message, Toast.LENGTH_LONG).show();
                    }
                    if (200 == res.status) {
                        verifyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case Request_Code.SEND_LOGIN_MOBILE:
                    // A wrong code comes back with another status and the server's message.
                    if (200 == res.status && !TextUtils.isEmpty(res.uid)) {
                        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                        pref.setString(PrefKeys.PREF_UID_KEY, res.uid);
                        if (!TextUtils.isEmpty(res.authtoken) && !res.authtoken.equalsIgnoreCase("false")) {
                            pref.setString(PrefKeys.PREF_AUTHTOKEN_KEY, res.authtoken);
                        }
                        pref.setBoolean(PrefKeys.PREF_IS_VERIFY, res.verifystatus);
                        pref.setString(PrefKeys.PREF_REGISTER_MOBILE, mobile);
                        pref.setRegister(true);
                        startNextScreen();
                    } else {
                        Toast.makeText(MainApplication.applicationContext,
                                TextUtils.isEmpty(res.message) ? "Verification failed, Please try again." : res.message,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
