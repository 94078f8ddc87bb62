/*
 * Shows the referral invite screen and lets the user share an invite message through a chooser or
 * send it straight to one of two named apps. Texts and the personal link are first read from
 * preferences, with built-in defaults. onStart then asks Controller for fresh values, and the
 * handler replaces each value that is non-empty and not the text "null", updating its view, field
 * and preference together. Each share button joins share_text and link when clicked and records an
 * analytics event through the application's default tracker.
 */
package com.jalvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentInvite extends Fragment implements View.OnClickListener {

    private TextView tvInvite;
    private TextView shareamt;
    private Button share;
    private Button sharewhatsapp;
    private Button sharefacebook;

    /**
     * Inner, non-static handler, so it writes this fragment's fields and views directly.
     */
    private ResponseHandler handler = new ResponseHandler();
    /**
     * Appended to share_text with no separator, so "Try it " plus a link gives "Try it " followed
     * directly by the link.
     */
    private String link;
    private String invite_text;
    private String share_text;
    private String btn_text;
    private String shareamt_txt;
    private Tracker mTracker;

    public static FragmentInvite newInstance() {
        FragmentInvite fragmentInvite = new FragmentInvite();
        fragmentInvite.setHasOptionsMenu(true);
        return fragmentInvite;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_invite, null);

        tvInvite = (TextView) v.findViewById(R.id.textView2);
        share = (Button) v.findViewById(R.id.buttonShareLink);
        share.setOnClickListener(this);

        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
        // With no cached link yet the shared message goes without one.
        link = pref.getString("prefinvitelink", "");
        // These defaults apply only until a successful reply stores replacements under the same
        // keys.
        invite_text = pref.getString("prefinvitetext", "Add Rs.2 in your wallet when someone whom you referred downloads Free Talktime and completes their first transaction. Also, you will keep adding Re.1 for every Rs.10 that your referred friend earns.");
        tvInvite.setText(invite_text);
        share_text = pref.getString("prefsharetext", "Just discovered Free Mobile Recharge - Free Talktime app which offers free mobile recharge. Install it and give it a try");
        btn_text = pref.getString("prefinvitebtntext", "Share via Apps");
        share.setText(btn_text);

        sharewhatsapp = (Button) v.findViewById(R.id.buttonSharewhatsapp);
        sharewhatsapp.setOnClickListener(this);

        sharefacebook = (Button) v.findViewById(R.id.buttonSharefacebook);
        sharefacebook.setOnClickListener(this);

        shareamt = (TextView) v.findViewById(R.id.textView1);
        // Unlike the other texts, the title has an empty default, so the view stays blank until a
        // title is cached.
        shareamt_txt = pref.getString("prefinvitetitletext", "");
        shareamt.setText(shareamt_txt);

        // Get tracker.
        mTracker = ((MainApplication) getActivity().getApplication()).getDefaultTracker();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStart() {
        super.onStart();

        // Requested on every onStart, so each return to the screen fetches the invite data again.
        Controller controller = new Controller();
        controller.getInviteLink(handler);
    }

    @Override
    public void onClick(View view) {

        // Built on each click, so it uses the latest link and text the handler stored.
        String finalText = share_text + link;

        switch (view.getId()) {
            case R.id.buttonSharefacebook:
                sendEvent("invite_share_facebook");
                // Targets a single package. If it is absent, startShareIntent shows a toast, though
                // the event has already been sent.
                startShareIntent("com.facebook.katana", finalText, getActivity());
                break;
            case R.id.buttonSharewhatsapp:
                sendEvent("invite_share_whatsapp");
                startShareIntent("com.whatsapp", finalText, getActivity());
                break;
            case R.id.buttonShareLink:
                // A chooser lets the user pick any app that accepts plain text; if starting it
                // throws, a toast is shown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, finalText);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Free TalkTime");
                try{
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                } catch (Exception e){
                    Toast.makeText(getActivity(),"Share application not found." , Toast.LENGTH_LONG).show();
                }
                // Unlike the two direct buttons, this event is sent after the share attempt,
                // whether or not it succeeded.
                sendEvent("invite_share_link");

                break;
        }

    }

    /**
     * Every event goes under the "Action" category with the given name as its action.
     */
    private void sendEvent(String event){

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(event)
                .build());
    }

    /**
     * Any failure, such as no activity handling the intent for that package, shows a toast.
     */
    public void startShareIntent(String packageName, String finalText, Context context) {
        try {
            // The package is set explicitly, so if no activity in it handles ACTION_SEND,
            // startActivity throws and the catch below shows the toast.
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Free TalkTime");
            intent.putExtra(Intent.EXTRA_TEXT, finalText);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Share application not found.", Toast.LENGTH_LONG).show();
        }

    }

    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int type = msg.what;
            Response response = (Response) msg.obj;

            switch (type) {
                case Request_Code.GET_INVITE_LINK:
                    // Only a reply with no error text, HTTP 200 and status 200 is applied; any
                    // other reply is ignored without a message and the cached values stay.
                    String errmsg = response.errorMessage;
                    if (TextUtils.isEmpty(errmsg)) {
                        if (200 == response.httpStatus) {
                            if (200 == response.status) {
                                PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                                // Each field is checked on its own, so one reply may update some
                                // texts and leave others; "null" in any letter case counts as
                                // absent.
                                if (!TextUtils.isEmpty(response.personal_link) && !"null".equalsIgnoreCase(response.personal_link)) {
                                    link = response.personal_link;
                                    pref.setString("prefinvitelink", response.personal_link);
                                }

                                if (!TextUtils.isEmpty(response.invite_text) && !"null".equalsIgnoreCase(response.invite_text)) {
                                    invite_text = response.invite_text;
                                    tvInvite.setText(invite_text);
                                    pref.setString("prefinvitetext", response.invite_text);
                                }

                                if (!TextUtils.isEmpty(response.share_text) && !"null".equalsIgnoreCase(response.share_text)) {
                                    share_text = response.share_text;
                                    pref.setString("prefsharetext", response.share_text);
                                }

                                // The invite id is only stored, never shown on this screen.
                                if (!TextUtils.isEmpty(response.invite_id) && !"null".equalsIgnoreCase(response.invite_id)) {
                                    pref.setString("prefinviteid", response.invite_id);
                                }

                                if (!TextUtils.isEmpty(response.invite_btn_text) && !"null".equalsIgnoreCase(response.invite_btn_text)) {
                                    btn_text = response.invite_btn_text;
                                    share.setText(btn_text);
                                    pref.setString("prefinvitebtntext", btn_text);
                                }

                                if (!TextUtils.isEmpty(response.invite_title) && !"null".equalsIgnoreCase(response.invite_title)) {
                                    shareamt_txt = response.invite_title;
                                    shareamt.setText(shareamt_txt);
                                    pref.setString("prefinvitetitletext", shareamt_txt);
                                }

                                // The verification flag is saved on every successful reply; the
                                // token is saved unless it is empty or "false" in any letter case.
                                pref.setBoolean("isverify", response.verifystatus);
                                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                                    pref.setString("authtoken", response.authtoken);
                            }
                        }
                    }
            }
        }
    }
}
