package com.jalvanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

/**
 * Shares the offer named by the extras (title, teaser, message, offer_link) as text through the
 * chooser, then closes.
 */
public class ShareActivity extends AppCompatActivity {

    private final String TAG = "FreeTalktime_" + ShareActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Teaser, message and link each go on their own line; empty or "null" parts are left out.
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {intent.getStringExtra("teaser"), intent.getStringExtra("message"), intent.getStringExtra("offer_link")}) {
            if (!TextUtils.isEmpty(part) && !"null".equalsIgnoreCase(part)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(part);
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(shareIntent, "Share with"));
        finish();
    }
}
