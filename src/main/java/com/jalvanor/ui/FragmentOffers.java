/*
 * Shows a paged list of reward offers under an invite header, loading more as the user scrolls and
 * starting over on pull-to-refresh. requestNextPage picks one of three server sources from two
 * completion flags and a page counter. ResponseHandler receives every reply, appends offers, and
 * advances to the next source when one returns an empty page. Invite texts, ids and auth tokens
 * from replies are saved through PrefHelper, and a tap on a row or its button is sent to a screen,
 * a browser or an ad SDK according to the offer's provider string.
 */
package com.jalvanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefHelper;
import com.fyber.ads.b_2;
import com.fyber.h.d;
import com.fyber.h.e;
import com.fyber.h.f;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.trialpay.android.Trialpay;
import com.woobi.Woobi;

import java.util.ArrayList;

/**
 * The fragment is both the swipe-refresh listener and the list's scroll listener, so
 * pull-to-refresh and scroll-driven paging share the same loading and end_of_page flags.
 */
public class FragmentOffers extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private final String TAG = "FreeTalktime_"
            + FragmentOffers.class.getSimpleName();
    private ListView listview;
    private OfferListAdapter adapter;
    /**
     * A Handler made with no Looper uses the Looper of the thread that constructs the fragment.
     * Replies posted to it therefore run there, which is where the views and adapter are changed.
     */
    private final ResponseHandler handler = new ResponseHandler();
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Page number within the current source. requestNextPage increments it before each request, so
     * the first request of any source asks for page 1.
     */
    private int page = 0;
    /**
     * loading stops a second request while one is pending. end_of_page stops scroll-driven
     * requests until onRefresh clears it.
     */
    private boolean loading = false, end_of_page = false;
    /**
     * Completion flags that step the source order. Once both are true, every further request goes
     * to the SDK-offer source.
     */
    private boolean vavia_offers_completed = false,
            third_party_offers_completed = false;
    /**
     * Used twice: as the scroll margin, in rows, that triggers the next page, and as the minimum
     * adapter size below which another page is fetched at once.
     */
    private int visibleThreshold = 5;
    private TextView tv_invite, btn_invite;
    private RelativeLayout invite_header_view;
    private String invite_text, btn_text;
    /**
     * Stays null until the SDK callback set up in onCreateView receives an Intent.
     * handleInstallClick uses it for the fyber provider.
     */
    private Intent offerIntent;
    private Tracker mTracker;

    /**
     * Options-menu participation is switched on here, so fragments should be made through this
     * factory.
     */
    public static FragmentOffers newInstance() {
        FragmentOffers frgObj = new FragmentOffers();
        frgObj.setHasOptionsMenu(true);
        return frgObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_offers, null);
        MainApplication application = (MainApplication) getActivity()
                .getApplication();
        mTracker = application.getDefaultTracker();
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        swipeLayout.setColorSchemeResources(R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light,
                R.color.holo_blue_bright);
        swipeLayout.setOnRefreshListener(this);

        listview = (ListView) view.findViewById(R.id.listView1);
        View invite_header = LayoutInflater.from(getActivity()).inflate(
                R.layout.headerview, null);
        invite_header_view = (RelativeLayout) invite_header
                .findViewById(R.id.inviteHeaderMainView);
        tv_invite = (TextView) invite_header.findViewById(R.id.tvInviteHeader);
        btn_invite = (TextView) invite_header
                .findViewById(R.id.tvInviteHeaderBtn);

        // The header starts with the invite texts saved by an earlier GET_INVITE_LABLE_LINK reply,
        // or these defaults. ResponseHandler replaces them when a fresh reply arrives.
        PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
        invite_text = helper.getString("prefinvitelbltxt",
                "Earn Unlimited FREE recharge by inviting your friends.");
        btn_text = helper.getString("prefinvitelblbtntxt", "Invite");
        tv_invite.setText(invite_text);
        btn_invite.setText(btn_text);
        // Tapping anywhere on the header asks the host activity, which must be a BaseActivity, to
        // navigate to screen 2, and logs an analytics event.
        invite_header_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).navigateTo(2);
                sendEvent("offer_wall_invite");
            }
        });
        // The header shifts ListView positions by one. Rows carry their adapter index in a tag, so
        // click handling does not need to correct for it.
        listview.addHeaderView(invite_header);
        // The first page is requested while the view is still being built. Its reply is handled
        // later on the handler's thread, after onActivityCreated has set up the adapter that
        // receives it.
        requestNextPage();
        // Of this anonymous callback, only onAdAvailable keeps anything: it stores the Intent so a
        // later fyber tap can launch it. The other two callbacks ignore their arguments.
        e requestCallback = new e() {
            @Override
            public void onAdAvailable(Intent intent) {
                offerIntent = intent;
            }

            public void onAdNotAvailable(b_2 adFormat) {

            }

            @Override
            public void onRequestError(f requestError) {
            }
        };
        d.a(requestCallback).c()
                // request the list of available offers
                .a(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listview.setOnScrollListener(this);
        // The adapter is made only here, after the view exists. onRefresh and ResponseHandler both
        // use it.
        adapter = new OfferListAdapter(getActivity());
        listview.setAdapter(adapter);
        // A non-cancelable dialog is shown until the first message reaches ResponseHandler, which
        // dismisses it for any request code.
        showProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the invite label, link and ids are fetched again. The
        // reply arrives as GET_INVITE_LABLE_LINK.
        Controller controller = new Controller();
        controller.getInviteLabelLink(handler);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds the offers in arrival order across all three sources and renders each one by its
     * provider string. One instance also handles clicks on every row's button and body, and reads
     * the adapter index from the view's R.string.tag tag.
     */
    private class OfferListAdapter extends BaseAdapter implements
            View.OnClickListener {
        private ArrayList<OfferVO> offers;
        Context mContext;
        /**
         * Format string from resources. For offers whose getFrom() is 2, it is filled with the
         * time to payout and the payout.
         */
        String time_to_payout_str = "";
        int red_color, green_color, grey_color;

        public OfferListAdapter(Context context) {
            offers = new ArrayList<OfferVO>();
            mContext = context;
            time_to_payout_str = context.getResources().getString(
                    R.string.time_to_payout);
            red_color = context.getResources().getColor(
                    R.color.holo_red_light);
            green_color = context.getResources().getColor(
                    R.color.holo_green_light);
            grey_color = context.getResources().getColor(android.R.color.white);

        }

        @Override
        public int getCount() {
            // Counts offers only. The header view is added separately by the ListView.
            return offers == null ? 0 : offers.size();
        }

        @Override
        public Object getItem(int position) {
            return offers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends without removing duplicates. The caller must call notifyDataSetChanged
         * afterwards, as ResponseHandler and onRefresh do.
         */
        public void addToDataSrc(ArrayList<OfferVO> newoffers) {
            offers.addAll(newoffers);
        }

        public void clearDataSource() {
            offers.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is built only when there is no view to recycle. Click listeners and the
            // typeface are attached once here and stay with the view when it is recycled.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.offer_list_item, null);
                holder.offerthumb = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                holder.offername = (TextView) convertView
                        .findViewById(R.id.textView1);
                holder.offer_teaser = (TextView) convertView
                        .findViewById(R.id.textViewTeaser);
                holder.offer_timing = (TextView) convertView
                        .findViewById(R.id.textViewTime);
                holder.install = (Button) convertView
                        .findViewById(R.id.buttonInstall);
                holder.install.setOnClickListener(this);
                // If the font asset fails to load, the exception is swallowed and the button keeps
                // its default typeface.
                try {
                    Typeface face = Typeface.createFromAsset(
                            mContext.getAssets(), "Rupee_Foradian.ttf");
                    holder.install.setTypeface(face, Typeface.BOLD);
                } catch (Exception e) {
                }

                convertView.findViewById(R.id.rlMainOfferItem)
                        .setOnClickListener(this);

            } else {
                // Recycled rows return the holder stored by the setTag call at the end of this
                // method.
                holder = (ViewHolder) convertView.getTag();
            }

            // Timing text is chosen in order: getFrom() of 2 wins first, then the provider groups.
            // For example, a fyber offer from source 2 shows the formatted payout text in red, not
            // the plain time.
            OfferVO offervo = offers.get(position);
            if (2 == offervo.getFrom()) {
                holder.offer_timing.setTextColor(red_color);
                holder.offer_timing.setText(String.format(time_to_payout_str,
                        offervo.getTime_to_payout(), offervo.getPayout()));
            } else if (offervo.getProvider().equalsIgnoreCase("share")
                    || offervo.getProvider().equalsIgnoreCase("invite")) {
                holder.offer_timing.setTextColor(green_color);
                holder.offer_timing.setText(offervo.getTime_to_payout());
            } else if (offervo.getProvider().equalsIgnoreCase("fyber")
                    || offervo.getProvider().equalsIgnoreCase("woobi")
                    || offervo.getProvider().equalsIgnoreCase("supersonic")) {
                holder.offer_timing.setTextColor(red_color);
                holder.offer_timing.setText(offervo.getTime_to_payout());
            } else {
                holder.offer_timing.setTextColor(grey_color);
                holder.offer_timing.setText(offervo.getTime_to_payout());
            }
            // Redeem and click offers show getTeaser1. Every other provider shows getTeaser, in
            // green for the video and SDK providers and in grey_color otherwise.
            if (offervo.getProvider().equalsIgnoreCase("redeem")
                    || offervo.getProvider().equalsIgnoreCase("click")) {
                holder.offer_teaser.setText(offervo.getTeaser1());
                holder.offer_teaser.setTextColor(green_color);
            } else if (offervo.getProvider().equalsIgnoreCase("video")
                    || offervo.getProvider().equalsIgnoreCase("fyber")
                    || offervo.getProvider().equalsIgnoreCase("woobi")
                    || offervo.getProvider().equalsIgnoreCase("supersonic")
                    || offervo.getProvider().equalsIgnoreCase("trialpay")) {
                holder.offer_teaser.setText(offervo.getTeaser());
                holder.offer_teaser.setTextColor(green_color);
            } else {
                holder.offer_teaser.setText(offervo.getTeaser());
                holder.offer_teaser.setTextColor(grey_color);
            }
            holder.offername.setText(offervo.getTitle());

            // The payout follows a backtick character, drawn in the button's typeface, which is
            // the asset font when it loaded.
            holder.install.setText("` " + offervo.getPayout());
            // The adapter index is stored on the button, and on the row just below, because the
            // shared onClick needs it to find the offer.
            holder.install.setTag(R.string.tag, position);

            CommonUtilities.displayThumb(mContext, offervo.getLowres(),
                    holder.offerthumb);

            convertView.setTag(holder);
            convertView.setTag(R.string.tag, position);
            return convertView;
        }

        public void startShareAcitivity(final OfferVO offer) {
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra("title", offer.getTitle());
            intent.putExtra("teaser", offer.getTeaser());
            intent.putExtra("message", offer.getTerms());
            intent.putExtra("offer_link", offer.getLink());
            intent.putExtra("offer_image_uri", offer.getHires());
            intent.putExtra("add_params", offer.getAddParams());
            startActivity(intent);
        }

        @Override
        public void onClick(View clicked) {
            switch (clicked.getId()) {
            case R.id.buttonInstall:
                // The tag is the adapter index written in getView, not the ListView position.
                int pos = (Integer) clicked.getTag(R.string.tag);
                // The size check skips the click when the list was cleared by onRefresh before the
                // new page arrived. It does not check that the index is in range.
                if (offers.size() != 0) {
                    OfferVO offer = offers.get(pos);
                    handleInstallClick(offer);
                }
                break;

            // A tap on the row body goes to the click-offers list for "click", straight to the
            // install action for 3Party and SDK providers, and to the detail screen otherwise.
            case R.id.rlMainOfferItem:
                int cur_pos = (Integer) clicked.getTag(R.string.tag);
                if (offers.size() != 0) {
                    OfferVO offer = offers.get(cur_pos);
                    if (offer.getProvider().equalsIgnoreCase("click")) {
                        Intent intent = new Intent(mContext,
                                ClickOffersListActivity.class);
                        intent.putExtra("title", offer.getTitle());
                        intent.putExtra("offer_id", offer.getOffer_id());
                        startActivity(intent);
                    } else if (offer.getProvider().equalsIgnoreCase("3Party")
                            || offer.getProvider()
                                    .equalsIgnoreCase("fyber")
                            || offer.getProvider()
                                    .equalsIgnoreCase("woobi")
                            || offer.getProvider().equalsIgnoreCase(
                                    "supersonic")
                            || offer.getProvider().equalsIgnoreCase(
                                    "trialpay")) {
                        handleInstallClick(offer);
                    } else {
                        startOfferDetailSingle(offer);
                    }
                }
                break;
            default:
                break;

            }
        }

        /**
         * The detail screen gets a one-item list at position 0. It is started from the activity
         * with request code 101, so the result reaches the activity's onActivityResult, not the
         * fragment's.
         */
        void startOfferDetailSingle(final OfferVO offer) {
            Intent intent = new Intent(getContext(), OfferDetailActivity.class);
            ArrayList<OfferVO> offerlist = new ArrayList<OfferVO>();
            offerlist.add(offer);
            intent.putParcelableArrayListExtra("offer_list", offerlist);
            intent.putExtra("position", 0);
            getActivity().startActivityForResult(intent, 101);
        }

        /**
         * Builds the pager list from offers whose provider is not facebook, 3Party or an SDK
         * provider. indexOf uses OfferVO's equals and gives -1 when the given offer was filtered
         * out.
         */
        void startOfferDetailPager(final OfferVO offer) {
            ArrayList<OfferVO> offerlist = new ArrayList<OfferVO>();
            for (OfferVO item : offers) {
                if (!item.getProvider().equalsIgnoreCase("facebook")
                        && !item.getProvider().equalsIgnoreCase("3Party")
                        && !item.getProvider().equalsIgnoreCase("fyber")
                        && !item.getProvider().equalsIgnoreCase("woobi")
                        && !item.getProvider().equalsIgnoreCase("supersonic")
                        && !item.getProvider().equalsIgnoreCase("trialpay")) {
                    offerlist.add(item);
                }
            }
            int cur_pos = offerlist.indexOf(offer);
            Intent intent = new Intent(getContext(), OfferDetailActivity.class);
            intent.putParcelableArrayListExtra("offer_list", offerlist);
            intent.putExtra("position", cur_pos);
            getActivity().startActivityForResult(intent, 101);
        }

        /**
         * Picks the action by provider, ignoring case, and checks the cases in order. Only the
         * last branch, for offers not already installed, records the offer_wall_install event.
         */
        private void handleInstallClick(final OfferVO offer) {
            if (offer.getProvider().equalsIgnoreCase("invite")) {
                ((BaseActivity) getActivity()).navigateTo(2);
            } else if (offer.getProvider().equalsIgnoreCase("share")) {
                startShareAcitivity(offer);
            } else if (offer.getProvider().equalsIgnoreCase("click")) {
                Intent intent = new Intent(mContext,
                        ClickOffersListActivity.class);
                intent.putExtra("title", offer.getTitle());
                intent.putExtra("offer_id", offer.getOffer_id());
                startActivity(intent);
            } else if (offer.getProvider().equalsIgnoreCase("fyber")) {
                // Shows a toast until the SDK callback has delivered an Intent. The result of the
                // launched Intent comes back to this fragment with request code 1001.
                if (offerIntent != null) {
                    startActivityForResult(offerIntent, 1001);
                } else {
                    Toast.makeText(mContext,
                            "No campaigns available right now. Please check again shortly",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (offer.getProvider().equalsIgnoreCase("woobi")) {
                // The user id sent to Woobi uses prefinviteid, which is saved from the invite
                // label reply. It is an empty suffix until that reply has been stored.
                PrefHelper helper = new PrefHelper(getActivity());
                Woobi.showWoobiBoard(getActivity(), "17552",
                        "freetalktime_"
                                + helper.getString("prefinviteid", ""));
            } else if (offer.getProvider().equalsIgnoreCase("supersonic")) {
                SupersonicFactory.getInstance().showOfferwall();
            } else if (offer.getProvider().equalsIgnoreCase("trialpay")) {
                // The Trialpay event is fired only on Ice Cream Sandwich or later. Older devices
                // get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Trialpay.event.buttonClicked("offerwall").fire();
                } else {
                    Toast.makeText(mContext,
                            "Your device is not supported by this campaign.",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (offer.getProvider().equalsIgnoreCase("video")) {
                Intent intent = new Intent(getActivity(),
                        ActivityVideoChannel.class);
                startActivity(intent);
            } else {
                // If the offer's package is already installed, a toast names the offer and nothing
                // is opened.
                String title = offer.getTitle();
                if (CommonUtilities.checkInstall(getContext(),
                        offer.getPackage_name())) {
                    Toast.makeText(
                            getContext(),
                            String.format(getString(R.string.installed_msg),
                                    title), Toast.LENGTH_LONG).show();
                } else {
                    // Redeem offers open getLink1, and all others open getLink. Both pass the
                    // offer's extra params and show flag to the browser helper.
                    if (offer.getProvider().equalsIgnoreCase("redeem")) {
                        CommonUtilities.startBrowser(offer.getLink1(),
                                offer.getAddParams(), offer.getShow(),
                                getActivity(), false);
                    } else {
                        CommonUtilities.startBrowser(offer.getLink(),
                                offer.getAddParams(), offer.getShow(),
                                getActivity(), false);
                    }
                    sendEvent("offer_wall_install");
                }
            }
        }
    }

    /**
     * Every event goes under category "Action" with the message as the action. mTracker is set in
     * onCreateView, so this must not run before the view is built.
     */
    private void sendEvent(String message) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction(message).build());
    }

    /**
     * A refresh during a pending request is ignored, so a reply cannot land in a list cleared
     * under it. Otherwise paging restarts from the first source at page 1.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            end_of_page = false;
            page = 0;
            vavia_offers_completed = false;
            third_party_offers_completed = false;
            adapter.clearDataSource();
            adapter.notifyDataSetChanged();
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page once the last row is within visibleThreshold of the window. For
     * example, with totalItemCount 20 (header included), visibleItemCount 8 and firstVisibleItem
     * 7, 20-8=12 is not more than 7+5=12, so a request is made.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (!end_of_page && !loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            requestNextPage();
        }
    }

    /**
     * Any failure to show the dialog is swallowed, leaving progress unchanged.
     */
    void showProgress() {
        try {
            progress = ProgressDialog.show(getActivity(), null,
                    "Getting offers for you...");
            progress.setCancelable(false);
        } catch (Exception e) {
        }
    }

    /**
     * Setting progress to null makes repeat calls do nothing, since every handler message calls
     * this.
     */
    void dismissProgress() {
        try {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The page is bumped before the source is chosen. A source switch in ResponseHandler therefore
     * sets page to 0 first, so the new source starts at page 1.
     */
    void requestNextPage() {
        page++;

        // Sources are paged in order: own offers, third-party offers, then SDK offers
        if (third_party_offers_completed) {
            new Controller().getThirdPartySDKOffers(handler, page);
        } else if (vavia_offers_completed) {
            new Controller().getThirdPartyOffers(handler, page);
        } else {
            new Controller().getVaviaOffers(handler, page);
        }
        // These flags are set after the request is sent. The reply is posted to the handler and
        // handled later, so it cannot clear loading before this line runs.
        loading = true;
        swipeLayout.setRefreshing(true);
    }

    /**
     * Stops scroll-driven paging and clears loading, so only onRefresh can start requests again.
     */
    void setEndOfPage() {
        loading = false;
        swipeLayout.setRefreshing(false);
        end_of_page = true;
    }

    /**
     * Handles replies for all requests. Each message carries a Request_Code in what and a Response
     * in obj, and any message dismisses the progress dialog.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            super.handleMessage(msg);
            int command = msg.what;
            Response response = (Response) msg.obj;

            switch (command) {
            case Request_Code.GET_VAVIA_OFFERS:
            case Request_Code.GET_THIRD_PARTY_OFFERS:
            case Request_Code.GET_THIRD_PARTY_SDK_OFFERS:

                // A non-empty errorMessage ends paging and is shown as is. The HTTP status is not
                // looked at in that case.
                if (!TextUtils.isEmpty(response.errorMessage)) {
                    setEndOfPage();
                    Toast.makeText(MainApplication.applicationContext,
                            response.errorMessage, Toast.LENGTH_LONG).show();

                } else {
                    if (200 == response.httpStatus) {
                        // Verify status and auth token are saved from the own-offer and SDK-offer
                        // replies, not from third-party replies. An auth token that is empty or
                        // the text "false" leaves the stored one in place.
                        if (command != Request_Code.GET_THIRD_PARTY_OFFERS) {
                            PrefHelper helper = new PrefHelper(
                                    MainApplication.applicationContext);
                            helper.setBoolean("isverify",
                                    response.verifystatus);
                            String auth_token = response.authtoken;
                            if (!TextUtils.isEmpty(auth_token)
                                    && !auth_token.equalsIgnoreCase("false")) {
                                helper.setString("authtoken", auth_token);
                            }

                        }
                        // An empty page either skips ahead within the same source when isOfferSkip
                        // is set, or moves to the next source. Only an empty SDK page ends the
                        // list.
                        if (response.offerList.size() == 0) {
                            if (response.isOfferSkip) {
                                requestNextPage();
                            } else if (command == Request_Code.GET_VAVIA_OFFERS) {
                                // The own-offer source is done. With page reset to 0,
                                // requestNextPage asks the third-party source for page 1.
                                vavia_offers_completed = true;
                                page = 0;
                                requestNextPage();
                            } else if (command == Request_Code.GET_THIRD_PARTY_OFFERS) {
                                // The third-party source is done. From now on every request goes
                                // to the SDK-offer source.
                                third_party_offers_completed = true;
                                page = 0;
                                requestNextPage();
                            } else {
                                setEndOfPage();
                                Toast.makeText(MainApplication.applicationContext,
                                        "No more offers available for you !",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Offers are appended and loading is cleared before the size check
                            // below. A first page of fewer than five offers therefore triggers
                            // another request right away, without waiting for a scroll.
                            adapter.addToDataSrc(response.offerList);
                            adapter.notifyDataSetChanged();
                            loading = false;
                            swipeLayout.setRefreshing(false);
                            if (adapter.getCount() < visibleThreshold
                                    && !loading) {
                                requestNextPage();
                            }
                        }
                    } else {
                        // An httpStatus of -1 is treated as no connection. Any other non-200
                        // status is shown with its message, and paging stops either way.
                        if (response.httpStatus != -1) {
                            Toast.makeText(MainApplication.applicationContext,
                                    response.httpStatus + ": "
                                            + response.httpMessage,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainApplication.applicationContext,
                                    "Unable to connect, Please check internet connectivity and try again.",
                                    Toast.LENGTH_LONG).show();
                        }
                        setEndOfPage();
                    }
                }
                break;

            case Request_Code.GET_INVITE_LABLE_LINK:
                // The reply is used only when both the transport status and the body status are
                // 200. Otherwise the header keeps its current texts.
                if (200 == response.httpStatus
                        && 200 == response.status) {
                    PrefHelper helper = new PrefHelper(
                            MainApplication.applicationContext);
                    // Each field is stored only when it is non-empty and not the literal text
                    // "null", so a partial reply keeps earlier saved values.
                    if (!TextUtils.isEmpty(response.personal_link)
                            && !"null".equalsIgnoreCase(response.personal_link)) {
                        helper.setString("prefinvitelink",
                                response.personal_link);
                    }
                    if (!TextUtils.isEmpty(response.invite_text)
                            && !"null".equalsIgnoreCase(response.invite_text)) {
                        invite_text = response.invite_text;
                        tv_invite.setText(invite_text);
                        helper.setString("prefinvitelbltxt",
                                response.invite_text);
                    }
                    if (!TextUtils.isEmpty(response.share_text)
                            && !"null".equalsIgnoreCase(response.share_text)) {
                        helper.setString("prefsharetext", response.share_text);
                    }
                    if (!TextUtils.isEmpty(response.invite_id)
                            && !"null".equalsIgnoreCase(response.invite_id)) {
                        helper.setString("prefinviteid", response.invite_id);
                    }
                    if (!TextUtils.isEmpty(response.invite_btn_text)
                            && !"null".equalsIgnoreCase(response.invite_btn_text)) {
                        btn_text = response.invite_btn_text;
                        btn_invite.setText(btn_text);
                        helper.setString("prefinvitelblbtntxt", btn_text);
                    }
                    // Saved the same way as in the offer replies: verify status always, and the
                    // auth token unless it is empty or "false".
                    helper.setBoolean("isverify", response.verifystatus);
                    String auth_token = response.authtoken;
                    if (!TextUtils.isEmpty(auth_token)
                            && !auth_token.equalsIgnoreCase("false")) {
                        helper.setString("authtoken", auth_token);
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Caches row child views so recycled rows skip findViewById. getView stores it as the row's
     * plain tag.
     */
    private static class ViewHolder {
        ImageView offerthumb;
        TextView offername, offer_timing, offer_teaser;
        Button install;
    }

}
