/*
 * Shows one swipeable page per offer passed in the intent and starts the offer chosen on a page.
 * onCreate reads the offer list, a start position and a from code, builds OffersPagerAdapter over
 * the list and registers requestCallback, whose onAdAvailable keeps an intent for later use. Both
 * buttons on a page share one click handler in the adapter, which branches on the offer's provider
 * string. Depending on the provider it returns a result, opens a share, click-list, video or
 * browser screen, or shows an external offer board. A from value of 1 sends every button press and
 * the back and up actions to LoginWithMobileActivity instead. A from value of 2 with a single
 * offer starts that offer as soon as its page is built.
 */
package com.jalvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefHelper;
import com.fyber.ads.b_2;
import com.fyber.h.d;
import com.fyber.h.e;
import com.fyber.h.f;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.trialpay.android.Trialpay;
import com.woobi.Woobi;

import java.util.ArrayList;

public class OfferDetailActivity extends AppCompatActivity {
    private static final String TAG = "FreeTalktime_" + OfferDetailActivity.class.getSimpleName();
    /**
     * The offers shown, one page each; the same list object is written into the saved state and
     * handed to the login screen when a button is pressed with from 1.
     */
    ArrayList<OfferVO> _offerList;
    /**
     * Index of the page shown first, read from the position extra.
     */
    int curPos;
    OffersPagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Entry code from the intent: 1 routes the buttons, back and up to the login screen, 2 starts
     * a lone offer at once, and any other value, including the default 0, keeps the normal
     * behaviour.
     */
    int from;
    private Tracker mTracker;
    /**
     * Set only by requestCallback.onAdAvailable and null until then; while it is null the fyber
     * button shows a toast instead of starting anything.
     */
    private Intent offerIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        CommonUtilities.setActionbar(getSupportActionBar());
        pager = (ViewPager) findViewById(R.id.pager);
        // The list is read once and then removed from the intent, so later reads of the intent no
        // longer carry it; a screen made again takes it from its saved state. An absent or empty
        // list leaves the pager without an adapter, and curPos and from stay at zero.
        _offerList = getIntent().getParcelableArrayListExtra("offer_list");
        getIntent().removeExtra("offer_list");
        if (savedInstanceState != null) {
            _offerList = savedInstanceState.getParcelableArrayList("offer_list");
        }
        if (_offerList != null && _offerList.size() > 0) {
            // Bundle.getInt returns 0 for a missing key, so a missing position opens the first
            // page and a missing from turns on neither special route.
            curPos = getIntent().getExtras().getInt("position");
            from = getIntent().getExtras().getInt("from");
            // The offer of from 2 was started when the screen first opened.
            if (savedInstanceState != null && from == 2) {
                from = 0;
            }
            // The adapter keeps a reference to this same list rather than a copy.
            pagerAdapter = new OffersPagerAdapter(this, _offerList);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(curPos);
        }
        // requestCallback is passed in here; its onAdAvailable is what later stores the intent
        // that the fyber button launches with request code 1001.
        d.a(this.requestCallback).c().a(this);

        // Get tracker.
        mTracker = ((MainApplication) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets onCreate rebuild the pages after recreation, because the intent
        // extra is removed on first creation.
        outState.putParcelableArrayList("offer_list", _offerList);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start report here and the stop report in onStop bracket the time this screen is
        // visible for Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Supersonic mMediationAgent = SupersonicFactory.getInstance();
        // The null check skips forwarding the resume to Supersonic when no agent instance is
        // returned; onPause does the same for pause.
        if (mMediationAgent != null)
            mMediationAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Supersonic mMediationAgent = SupersonicFactory.getInstance();
        if (mMediationAgent != null)
            mMediationAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is reported as handled; any other item falls back to the default handling and its
        // result.
        boolean stats = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With from 1, Up opens the login screen without the offer list and finishes this
                // one; otherwise Up only closes this screen.
                if (this.from == 1) {
                    startLoginActivity(false);
                } else
                    this.finish();
                break;

            default:
                stats = super.onOptionsItemSelected(item);
                break;
        }
        return stats;
    }

    @Override
    public void onBackPressed() {
        // With from 1 the login screen is opened and this screen is finished before the default
        // back handling runs.
        if (this.from == 1) {
            startLoginActivity(false);
        }
        super.onBackPressed();
    }

    /**
     * Forwards the offer's fields as named extras to ShareActivity; onClick passes the offer's
     * terms as the message and its hires image as the image URI.
     */
    public void startShareAcitivity(String title, String teaser, String message, String link, String image, int addparams) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("teaser", teaser);
        intent.putExtra("message", message);
        intent.putExtra("offer_link", link);
        intent.putExtra("offer_image_uri", image);
        intent.putExtra("add_params", addparams);
        startActivity(intent);
    }

    /**
     * When fromInstall is true the offer list is attached so the login screen receives it; in both
     * cases this screen finishes, so it does not stay in the back stack.
     */
    private void startLoginActivity(boolean fromInstall) {
        Intent intent = new Intent(this, LoginWithMobileActivity.class);
        if (fromInstall)
            intent.putParcelableArrayListExtra("offer_list", _offerList);
        startActivity(intent);
        finish();
    }

    /**
     * Request errors and unavailable-ad events are ignored, so offerIntent keeps its last value,
     * which is null if no ad was ever reported.
     */
    e requestCallback = new e() {

        @Override
        public void onRequestError(f requestError) {
        }

        public void onAdNotAvailable(b_2 adFormat) {

        }

        @Override
        public void onAdAvailable(Intent intent) {
            offerIntent = intent;
        }
    };

    /**
     * Builds one page view per offer and handles both page buttons itself; its colours and format
     * strings are resolved once in the constructor and reused for every page.
     */
    private class OffersPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * grey_color is actually read from the platform white colour.
         */
        int red_color, green_color, grey_color;
        String time_to_payout_str = "";
        String wallet_info = "";
        String offer_desc = "";
        private Context mContext;
        private ArrayList<OfferVO> _offersList;
        private LayoutInflater inflater;

        public OffersPagerAdapter(Context context, ArrayList<OfferVO> offerslist) {
            this.mContext = context;
            this._offersList = offerslist;
            // time_to_payout_str and offer_desc are format strings used only for offers whose own
            // from is 2.
            time_to_payout_str = mContext.getResources().getString(R.string.time_to_payout);
            wallet_info = mContext.getResources().getString(R.string.offer_detail_wallet_info);
            offer_desc = mContext.getResources().getString(R.string.offer_desc);
            red_color = mContext.getResources().getColor(R.color.holo_red_light);
            green_color = mContext.getResources().getColor(R.color.holo_green_light);
            grey_color = mContext.getResources().getColor(android.R.color.white);
        }

        @Override
        public int getCount() {
            return _offerList == null ? 0 : _offersList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the plain view returned by instantiateItem, so the view itself serves
            // as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            OfferVO vo = _offersList.get(position);
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View viewLayout = inflater.inflate(R.layout.fragment_offer_details,
                    container, false);

            ImageView imageviewOfferPic = (ImageView) viewLayout.findViewById(R.id.imageViewOfferPicture);
            // The font is loaded from assets each time a page is built and is applied in bold to
            // both buttons.
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Rupee_Foradian.ttf");
            Button buttonPayout = (Button) viewLayout.findViewById(R.id.buttonPayout);
            buttonPayout.setTypeface(tf, Typeface.BOLD);
            buttonPayout.setText("` " + vo.getPayout());

            Button installAndGet = (Button) viewLayout.findViewById(R.id.buttoninstallAndGet);
            installAndGet.setTypeface(tf, Typeface.BOLD);
            // A non-empty button text from the offer wins; otherwise the label follows the
            // provider, and any provider other than invite, share or click gets the install label.
            // For example, provider share with an empty button text gives SHARE AND GET followed
            // by the payout.
            if (!TextUtils.isEmpty(vo.getBtnText()))
                installAndGet.setText(vo.getBtnText());
            else if (vo.getProvider().equalsIgnoreCase("invite")) {
                installAndGet.setText("INVITE AND GET ` " + vo.getPayout());
            } else if (vo.getProvider().equalsIgnoreCase("share")) {
                installAndGet.setText("SHARE AND GET ` " + vo.getPayout());
            } else if (vo.getProvider().equalsIgnoreCase("click")) {
                installAndGet.setText("CLICK AND GET ` " + vo.getPayout());
            } else {
                installAndGet.setText("INSTALL AND GET ` " + vo.getPayout());
            }

            TextView textViewOfferTeaser = (TextView) viewLayout.findViewById(R.id.textViewOfferTeaser);
            TextView textViewOfferTitle = (TextView) viewLayout.findViewById(R.id.textViewOfferTitle);
            textViewOfferTitle.setText(vo.getTitle());
            TextView textViewPayoutTime = (TextView) viewLayout.findViewById(R.id.textViewPayoutTime);
            TextView textViewDesc = (TextView) viewLayout.findViewById(R.id.textViewDesc);

            // The offer's own from value picks the payout-time style: 2 shows red text built from
            // the two format strings, 1 colours by provider and shows the raw time and terms, and
            // any other value leaves both views as inflated.
            if (vo.getFrom() == 2) {
                textViewPayoutTime.setTextColor(red_color);
                textViewPayoutTime.setText(String.format(time_to_payout_str, vo.getTime_to_payout(), vo.getPayout()));
                textViewDesc.setText(String.format(offer_desc, vo.getTime_to_payout()));
            } else if (vo.getFrom() == 1) {
                if (vo.getProvider().equalsIgnoreCase("share") || vo.getProvider().equalsIgnoreCase("invite")) {
                    textViewPayoutTime.setTextColor(green_color);
                } else if (vo.getProvider().equalsIgnoreCase("fyber") || vo.getProvider().equalsIgnoreCase("woobi") || vo.getProvider().equalsIgnoreCase("supersonic")) {
                    textViewPayoutTime.setTextColor(red_color);
                } else {
                    textViewPayoutTime.setTextColor(grey_color);
                }
                textViewPayoutTime.setText(vo.getTime_to_payout());
                textViewDesc.setText(vo.getTerms());
            }
            // Redeem and click offers show teaser1 in green, the four offer-wall providers show
            // teaser in green, and every other provider shows teaser in white.
            if (vo.getProvider().equalsIgnoreCase("redeem") || vo.getProvider().equalsIgnoreCase("click")) {
                textViewOfferTeaser.setText(vo.getTeaser1());
                textViewOfferTeaser.setTextColor(green_color);
            } else if (vo.getProvider().equalsIgnoreCase("fyber") || vo.getProvider().equalsIgnoreCase("woobi") || vo.getProvider().equalsIgnoreCase("supersonic") || vo.getProvider().equalsIgnoreCase("trialpay")) {
                textViewOfferTeaser.setText(vo.getTeaser());
                textViewOfferTeaser.setTextColor(green_color);
            } else {
                textViewOfferTeaser.setText(vo.getTeaser());
                textViewOfferTeaser.setTextColor(grey_color);
            }

            CommonUtilities.displayThumb(mContext, vo.getHires(), imageviewOfferPic);
            installAndGet.setOnClickListener(this);
            buttonPayout.setOnClickListener(this);
            // The position tag lets the shared onClick find this page's offer, so both buttons act
            // the same way.
            installAndGet.setTag(Integer.valueOf(position));
            buttonPayout.setTag(Integer.valueOf(position));
            // With from 2 and exactly one offer, the main button is clicked as soon as the page is
            // built. A one-item list opened with from 2 therefore runs onClick at once, while a
            // two-item list waits for the user.
            if (from == 2 && getCount() == 1) {
                installAndGet.performClick();
            }
            // The view must be both added to the container and returned, so that isViewFromObject
            // and destroyItem can match it later.
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page view from the ViewPager
            container.removeView((View) object);
        }

        private void sendEvent(String label) {
            // Sends a Google Analytics event with category Action and the given label as its
            // action.
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(label).build());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttoninstallAndGet:
                case R.id.buttonPayout:
                    // The tag holds the page position set in instantiateItem and is used to fetch
                    // that page's offer.
                    int pos = (Integer) v.getTag();
                    OfferVO vo = _offersList.get(pos);
                    // With from 1, any button press goes to the login screen with the offer list
                    // attached, whatever the provider.
                    if (from == 1) {
                        startLoginActivity(true);
                    } else {
                        if (vo.getProvider().equalsIgnoreCase("invite")) {
                            // An invite offer returns RESULT_OK to the caller and closes this
                            // screen instead of starting anything here.
                            setResult(RESULT_OK);
                            finish();
                        } else if (vo.getProvider().equalsIgnoreCase("share")) {
                            startShareAcitivity(vo.getTitle(), vo.getTeaser(), vo.getTerms(), vo.getLink(), vo.getHires(), vo.getAddParams());
                            // For share and click, the target screen is started first and then
                            // this one is finished, so back from the new screen skips this page.
                            finish();
                        } else if (vo.getProvider().equalsIgnoreCase("click")) {
                            Intent intent = new Intent(mContext, ClickOffersListActivity.class);
                            intent.putExtra("title", vo.getTitle());
                            intent.putExtra("offer_id", vo.getOffer_id());
                            startActivity(intent);
                            finish();
                        } else if (vo.getProvider().equalsIgnoreCase("fyber")) {//OfferWall
                            // Launching here needs an intent already kept by requestCallback;
                            // without one, a toast tells the user that no campaigns are available.
                            if (offerIntent != null)
                                startActivityForResult(offerIntent, 1001);
                            else
                                Toast.makeText(mContext, "No campaigns available right now. Please check again shortly",
                                        Toast.LENGTH_SHORT).show();
                        } else if (vo.getProvider().equalsIgnoreCase("woobi")) {
                            PrefHelper ph = new PrefHelper(OfferDetailActivity.this);
                            // The stored invite id, read with an empty default, is appended to the
                            // freetalktime_ prefix and passed as the last argument to
                            // showWoobiBoard.
                            String inviteid = ph.getString("prefinviteid", "");
                            Woobi.showWoobiBoard(OfferDetailActivity.this, "YOUR_WOOBI_APP_ID",
                                    "freetalktime_" + inviteid);
                        } else if (vo.getProvider().equalsIgnoreCase("supersonic")) {
                            SupersonicFactory.getInstance().showOfferwall();
                        } else if (vo.getProvider().equalsIgnoreCase("trialpay")) {
                            // The Trialpay event fires only on API level 14 and above; older
                            // devices get a toast instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                Trialpay.event.buttonClicked("offerwall").fire();
                            } else {
                                Toast.makeText(mContext, "Your device is not supported by this campaign.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (vo.getProvider().equalsIgnoreCase("video")) {
                            Intent intent = new Intent(OfferDetailActivity.this.getBaseContext(), ActivityVideoChannel.class);
                            startActivity(intent);
                        } else {
                            String appName = vo.getTitle();
                            // Remaining providers are treated as app installs. If the package is
                            // already installed, a toast names the app and nothing is tracked;
                            // otherwise the browser opens link1 for redeem offers or link for all
                            // others, and the install click is tracked.
                            if (CommonUtilities.checkInstall(mContext, vo.getPackage_name())) {
                                Toast.makeText(mContext, String.format(OfferDetailActivity.this.getString(R.string.installed_msg), appName), Toast.LENGTH_LONG).show();
                            } else {
                                if (vo.getProvider().equalsIgnoreCase("redeem")) {
                                    CommonUtilities.startBrowser(vo.getLink1(), vo.getAddParams(), vo.getShow(), OfferDetailActivity.this, true);
                                } else {
                                    CommonUtilities.startBrowser(vo.getLink(), vo.getAddParams(), vo.getShow(), OfferDetailActivity.this, true);
                                }
                                // Track the install click.
                                sendEvent("offer_detail_install");
                            }
                        }
                    }
                    break;
            }
        }
    }
}
