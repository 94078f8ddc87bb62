/*
 * Reads a login code from incoming SMS for the LoginWithMobileActivity given at construction;
 * because the only constructor takes that activity, the receiver can only be registered at
 * runtime. Each PDU in the SMS_RECEIVED broadcast is decoded separately, and the first body
 * containing "Freetalktime" sends its first digit run to onSMSReceived.
 */
package com.jalvanor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.jalvanor.ui.LoginWithMobileActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS Receiver class to get auto read sms.
 */
public class SMSListener extends BroadcastReceiver {
    private final String TAG = "FreeTalktime_" + SMSListener.class.getSimpleName();

    private LoginWithMobileActivity loginActivity;

    public SMSListener(LoginWithMobileActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // Each entry is one raw PDU, so a message split across several PDUs is checked
                    // part by part, and the word and the code must fall in the same part.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String message = messages[i].getMessageBody();
                        // The match is case-sensitive, and with a null activity nothing is
                        // reported.
                        if (loginActivity != null && message.contains("Freetalktime")) {
                            // The first run of digits is the code. For example,
                            // "Freetalktime code 1234, valid 5 min" gives "1234".
                            Matcher digits = Pattern.compile("\\d+").matcher(message);
                            // A body with the word but no digits passes "".
                            String otp = digits.find() ? digits.group() : "";
                            loginActivity.onSMSReceived(otp);
                            // Stops after the first match, so one broadcast gives at most one
                            // callback.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A broadcast without "pdus" fails through a NullPointerException and is only
                    // logged.
                    Log.e(TAG, "Error Msg " + e.getMessage());
                }
            }
        }
    }
}
