/*
 * Shows a credit message passed in by the caller and offers two actions: rating the app in the
 * store and sharing an invite text. The share text and invite link start from values cached in
 * preferences. A request for fresh invite data is sent in onCreate, and on success ResponseHandler
 * updates both the fields and the cache. The share message is built at click time, so a click
 * after the reply uses the new values and one before it uses the cached ones.
 */
package com.jalvanor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CreditRateActivity extends AppCompatActivity implements View.OnClickListener {
	
	TextView creditMsg;
	Button rateus, share;
	/**
	 * Bound to the main looper since the activity is built there; as an inner class it can write
	 * link and share_text directly.
	 */
	ResponseHandler handler = new ResponseHandler();
	/**
	 * Personal invite link; while it is null, shares carry the text alone.
	 */
	String link;
	private Tracker mTracker; 
	String share_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_rate);
		
		if (getSupportActionBar() != null) {
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled (true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			String actionbar_title = getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(actionbar_title)) {
				actionBar.setTitle(actionbar_title);	
			}
		}
		
        creditMsg = (TextView) findViewById(R.id.tvBalCreditMsg);
        
        share = (Button) findViewById(R.id.buttonShareLink);
        share.setOnClickListener(this);
        
        rateus = (Button) findViewById(R.id.buttonRateUs);
        rateus.setOnClickListener(this);

        String message = getIntent().getStringExtra("message");
        
        // The literal string null is treated like an absent message, leaving the layout's own text
        // in place.
        if (!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message)) {
        	creditMsg.setText(message);
        }
        
        PrefHelper prefs = new PrefHelper(MainApplication.applicationContext);
        link = prefs.getString("prefinvitelink", null);
        // The built-in sentence is used only when no share text has been stored yet.
        share_text = prefs.getString("prefsharetext",
                "Just discovered Free Mobile Recharge - Free Talktime app which offers free mobile recharge. Install it and give it a try");
        
        Controller controller = new Controller();
        // The reply arrives later through handler; no spinner or error is shown, and a failed
        // reply changes nothing.
        controller.getInviteLink(handler);
        
        mTracker = ((MainApplication)getApplication()).getDefaultTracker();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:       
            	finish();                    
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;		
    }
	
	@Override
	public void onClick(View view) {
		
		// the invite link may not be known yet
		String share_link = share_text + (link == null ? "" : link);
		
		switch (view.getId()) {
		case R.id.buttonRateUs:
			
			try {					
				// Opens the store page for this package; if no app can handle the market URI, the
				// exception is swallowed and only the event is logged.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}catch (Exception e) {}
			
			sendEvent("credit_rate_us");
			break;
			
		case R.id.buttonShareLink:
			
			// A plain-text send intent wrapped in a chooser, so the user picks the target app each
			// time.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, share_link);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Free TalkTime");
			
			startActivity(Intent.createChooser(intent, "Share with"));
			
			sendEvent("credit_share");
			break;
		}
	}
	
	private void sendEvent(String eventValue) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(eventValue).build());
    }

	@Override
    protected void onStart() {
      super.onStart();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
    protected void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	
	private class ResponseHandler extends Handler {

		public ResponseHandler() {
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			int tag = message.what;
			Response response = (Response) message.obj;
			switch (tag) {
			
			case Request_Code.GET_INVITE_LINK:				
				// Errors are dropped silently, and the screen keeps working with the cached
				// values.
				if (!TextUtils.isEmpty(response.errorMessage)) {
					return;
				} 
				if (200 == response.httpStatus) {
					// Both the HTTP status and the status field in the body must be 200 before
					// anything is stored.
					if (200 == response.status) {	
						
						PrefHelper prefs = new PrefHelper(MainApplication.applicationContext);
						// Each value is stored only if non-empty and not the literal null, so a
						// partial reply never wipes a cached value.
						if (!TextUtils.isEmpty(response.personal_link) && !"null".equalsIgnoreCase(response.personal_link)) {
							// Only link and share_text update fields that onClick reads; the other
							// values are only written to preferences.
							link = response.personal_link;
							prefs.setString("prefinvitelink", response.personal_link);
						}
						
						if (!TextUtils.isEmpty(response.invite_text) && !"null".equalsIgnoreCase(response.invite_text)) {
							prefs.setString("prefinvitetext", response.invite_text);
						}
						
						if (!TextUtils.isEmpty(response.share_text) && !"null".equalsIgnoreCase(response.share_text)) {
							share_text = response.share_text;
							prefs.setString("prefsharetext", response.share_text);
						}
						
						if (!TextUtils.isEmpty(response.invite_id) && !"null".equalsIgnoreCase(response.invite_id)) {
							prefs.setString("prefinviteid", response.invite_id);
						}
						
						if (!TextUtils.isEmpty(response.invite_btn_text) && !"null".equalsIgnoreCase(response.invite_btn_text)) {
							prefs.setString("prefinvitebtntext", response.invite_btn_text);
						}
						
						if (!TextUtils.isEmpty(response.invite_title) && !"null".equalsIgnoreCase(response.invite_title)) {
							prefs.setString("prefinvitetitletext", response.invite_title);
						}											

						prefs.setBoolean("isverify", response.verifystatus);
						// An empty token or the literal false leaves the stored token unchanged.
						if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false")) {
							prefs.setString("authtoken", response.authtoken);
						}
					} else {
						return;
					}
				} else {					
					return;
				}				
				break;
			}
		}
	}
}
