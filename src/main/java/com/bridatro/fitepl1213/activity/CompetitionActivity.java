/*
 * Shows the user's team summary and their standings in seasonal, monthly and weekly competitions,
 * with a banner above them. onCreate binds the views and requests the banner; onResume registers
 * for "loadmanagerloadeddata" and asks LoadManager for the competitions URL, parsing at once when
 * data is already available and otherwise when a matching broadcast arrives. dataLoaded fills the
 * header fields and rebuilds compsList as a subtitle followed by one row per competition for each
 * group. Each row carries its model in its view tag so selectStanding can open that competition,
 * and the banner is released in onDestroy.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.CompetitionsModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionActivity extends Activity implements
        BannerManager.BannerManagerDelegate {

    private static final String TAG = "CompetitionActivity";
    /**
     * URL of the latest competitions request; broadcasts for other URLs are skipped by the
     * receiver.
     */
    private String requestUrl = "";
    private ImageView slice;
    private ImageView iTeamBadge;
    private TextView iTeamName;
    private TextView mgrName;
    private TextView totalPoints;
    private TextView pointsThisWeek;
    private TextView transUsed;
    private TextView bank;
    LinearLayout compsList;
    private LinearLayout bannerLayout;
    /**
     * Id handed back by requestBannerWithDetails; bannerLoaded ignores callbacks carrying any
     * other id and onDestroy removes the banner by it.
     */
    private int bannerId;
    private Context mContext;
    /**
     * Dismisses the spinner on every broadcast but parses only when the url extra equals
     * requestUrl and data is present.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();
            String url = intent.getStringExtra("url");
            if (url.equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException ex) {
                        Log.v(TAG,
                                "Couldn't parse data: " + ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_competitions);

        mContext = this;
        slice = (ImageView) this.findViewById(R.id.img_slice);
        iTeamBadge = (ImageView) this.findViewById(R.id.img_iteam_badge);
        iTeamName = (TextView) this.findViewById(R.id.text_iteam_name);
        mgrName = (TextView) this.findViewById(R.id.text_mgr_name);
        totalPoints = (TextView) this.findViewById(R.id.text_total_points);
        pointsThisWeek = (TextView) this.findViewById(R.id.text_points_this_week);
        transUsed = (TextView) this.findViewById(R.id.text_iteam_trans_used);
        bank = (TextView) this.findViewById(R.id.text_bank);
        compsList = (LinearLayout) this.findViewById(R.id.linear_competitions);
        bannerLayout = findViewById(R.id.bannerManagerView);

        // One banner is requested per activity creation, with this activity as the delegate that
        // receives bannerLoaded and bannerError.
        BannerModel bannerModel = new BannerModel(null, null, "Competitions",
                BannerManagerConstants.BannerSizes.EBanner53);
        this.bannerId = BannerManager.getInstance()
                .requestBannerWithDetails(bannerModel, this, this.mContext);
    }

    @Override protected void onResume() {
        super.onResume();
        // Registered before getActivityData so a reply that LoadManager delivers later is still
        // caught; onPause unregisters it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver,
                        new IntentFilter("loadmanagerloadeddata"));

        getActivityData(false);
    }

    @Override protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mMessageReceiver);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        BannerManager.getInstance().removeBanner(this.bannerId);
    }

    /**
     * Replaces any banner already shown so the layout holds at most one view; a null view or
     * another id leaves the layout unchanged.
     */
    @Override public void bannerLoaded(int bannerId, View view) {
        if (bannerId == this.bannerId && view != null) {
            if (bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }
            bannerLayout.addView(view);
            bannerLayout.invalidate();
        }
    }

    /**
     * Banner errors are ignored and the banner area keeps whatever it already shows.
     */
    @Override public void bannerError(int bannerId) {

    }

    /**
     * Skipped entirely when there is no session id, so no spinner appears and the screen keeps its
     * current content. A non-null return from LoadManager is parsed immediately; a null return
     * waits for the broadcast.
     */
    private void getActivityData(boolean force) {
        if (SessionManager.getInstance().getDefaultSessionID() != null) {
            LoadingView.showLoading(this, true);
            requestUrl = String.format(FiTConfig.g_getcompetitions_url,
                    SessionManager.getInstance().getDefaultSessionID());
            String data = LoadManager.getInstance()
                    .dataForURLString(requestUrl, force, 0);
            if (data != null) {
                LoadingView.dismissLoading();
                try {
                    dataLoaded(data);
                } catch (JSONException ex) {
                    Log.v(TAG,
                            "JSON error when parsing server response for Competitions: "
                                    + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a JSON object describing the team and three competition groups. The outer try
     * catches any Exception, so parse errors are printed here rather than thrown, and fields set
     * before the failure keep their new values.
     */
    private void dataLoaded(String data) throws JSONException {
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                CompetitionsModel model = new CompetitionsModel(json);

                // Image failures, such as a non-numeric app type, are caught separately so the
                // text fields below are still filled.
                try {
                    this.slice.setImageResource(Utils.getColourSliceForComp(
                            Integer.parseInt(model.getApptype())));
                    Picasso.get()
                            .load(Utils.getResId(
                                    String.format("teambadge_%s_30px", model.getTeam().getBadgeid())))
                            .into(iTeamBadge);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                iTeamName.setText(model.getTeam().getName());
                mgrName.setText(String.format(Locale.getDefault(),
                        this.getString(R.string.mgrNameFormat),
                        model.getTeam().getMgrfirstname(),
                        model.getTeam().getMgrlastname()));
                totalPoints.setText(model.getTeam().getPoints());
                pointsThisWeek.setText(model.getTeam().getPointsthisweek());
                // Shows maximum transfers minus transfers used, i.e. transfers left: a maximum of
                // "5" with "2" used displays "3". A non-numeric value throws into the outer catch,
                // so the bank and competition list are then not updated.
                transUsed.setText(String.format(Locale.getDefault(), "%d",
                        (Integer.parseInt(model.getTeam().getMaxtransfers()) - (Integer.parseInt(
                                model.getTeam().getTransfersused())))));
                bank.setText(String.format(Locale.getDefault(),
                        this.getString(R.string.bankFormat),
                        this.getString(R.string.pound),
                        model.getTeam().getBank(),
                        this.getString(R.string.value_sufix)));

                // Applied after the name was set, so promo mode overwrites the team name with a
                // placeholder message.
                if (Utils.IsInPromoMode(this)) {
                    iTeamName.setText(getResources().getString(R.string.squads_not_announced));
                }

                // Cleared before redrawing so repeated resumes or broadcasts do not append
                // duplicate rows.
                compsList.removeAllViews();

                // Groups are drawn in a fixed order of seasonal, monthly and weekly; a group whose
                // competition list is null is skipped, subtitle included.
                if (model.getSeasonal().getComps() != null) {
                    this.drawComps(model.getSeasonal(), "seasonal", model.getApptype());
                }
                if (model.getMonthly().getComps() != null) {
                    this.drawComps(model.getMonthly(), "monthly", model.getApptype());
                }
                if (model.getWeekly().getComps() != null) {
                    this.drawComps(model.getWeekly(), "weekly", model.getApptype());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Utils.simpleAlert(this,
                    mContext.getString(R.string.failedToLoadCompetitions));
        }
    }

    /**
     * Maps the title key case-insensitively: "seasonal" to seasonalTitle, "monthly" to
     * monthlyTitle, and anything else to weeklyTitle. It then adds a subtitle view followed by one
     * inflated standings row per competition to compsList.
     */
    private void drawComps(CompetitionsModel.CompetitionsModelComp compType,
                           String title,
                           String appType) {
        if (!title.equalsIgnoreCase("seasonal")) {
            if (title.equalsIgnoreCase("monthly")) {
                title = this.getString(R.string.monthlyTitle);
            } else {
                title = this.getString(R.string.weeklyTitle);
            }
        } else {
            title = this.getString(R.string.seasonalTitle);
        }

        // Inflated with a null parent, so the attach flag has no effect and the view is added to
        // compsList explicitly below.
        View v = (View) getLayoutInflater().inflate(R.layout.item_of_subtitle,
                null, true);
        TextView t = (TextView) v.findViewById(R.id.subtitle_title);
        t.setText(title);

        compsList.addView(v);

        for (CompetitionsModel.CompetitionsModelComps standing : compType.getComps()) {

            View item = getLayoutInflater().inflate(R.layout.l_item_of_standings,
                    null, true);

            ImageView tropPic = (ImageView) item.findViewById(R.id.img_standing_trophy);
            TextView name = (TextView) item.findViewById(R.id.text_standing_name);
            TextView pos = (TextView) item.findViewById(R.id.text_standing_position);

            // Trophies are 56 units converted by Utils.convertToDisplayMetrics by default; for app
            // type "1" with trophy type betfred, lge_mon or lge_wk (compared ignoring case, so
            // "LGE_WK" matches too) they grow to 72 and get a -10 top margin.
            int displaySize =Utils.convertToDisplayMetrics(56, this);
            String trophyType = standing.getTrophytype();
            if(appType.equalsIgnoreCase(String.valueOf(1)) && (trophyType.equalsIgnoreCase
                    ("betfred") || trophyType.equalsIgnoreCase
                    ("lge_mon") || trophyType.equalsIgnoreCase
                    ("lge_wk") )){
                displaySize =Utils.convertToDisplayMetrics(72, this);
                // The trophy image's parent is taken to be a LinearLayout; each row is freshly
                // inflated, so the changed margin affects only this row.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tropPic.getLayoutParams();
                lp.topMargin = Utils.convertToDisplayMetrics(-10, this);
                tropPic.setLayoutParams(lp);
            }

            // The drawable name is generated from the trophy type, the large size and the app
            // type, and the image is resized to a displaySize square.
            Picasso.get()
                    .load(Utils.getResId(Utils.generateTrophyName(
                            standing.getTrophytype(),
                            FiTConfig.Trophy_Size.kLarge, appType)))
                    .resize(displaySize, displaySize)
                    .into(tropPic);

            name.setText(standing.getName());
            pos.setText(standing.getPosition());

            // selectStanding reads this tag back, so the click handler must be attached to this
            // row view.
            item.setTag(standing);

            compsList.addView(item);
        }

    }

    /**
     * Opens the competition detail screen with the tapped row's competition id as the "compid"
     * extra.
     */
    public void selectStanding(View view) {
        CompetitionsModel.CompetitionsModelComps model =
                (CompetitionsModel.CompetitionsModelComps) view.getTag();
        this.startActivity(new Intent(this, WorldChampionshipActivity.class)
                .putExtra("compid", model.getCompid()));
    }

    public void facebookStandingsSelected(View view) {
        this.startActivity(new Intent(this, FacebookStandingsActivity.class));
    }

    /**
     * Behaves exactly like the Back key.
     */
    public void home(View view) {
        onBackPressed();
    }

    public void changeITeam(View view) {
        Intent intent = new Intent(this, ChangeTeamActivity.class);
        this.startActivity(intent);

    }
}
