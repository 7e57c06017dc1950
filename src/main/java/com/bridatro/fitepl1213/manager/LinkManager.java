/*
 * Turns a link string into a screen or an external view, through one lazily created instance.
 * openLink picks one of four routes. When branchURL is set, the string goes to any app handling
 * ACTION_VIEW. A string starting with the fit scheme is split into parts, and its two-letter code
 * chooses an in-app activity. A string starting with http opens in the app's own web view, and
 * anything else goes to ACTION_VIEW with failures logged. Each start adds FLAG_ACTIVITY_NEW_TASK,
 * because the given Context need not be an Activity.
 */
package com.bridatro.fitepl1213.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.BonusH2HActivity;
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTGenericWebview;
import com.bridatro.fitepl1213.activity.H2HActivity;
import com.bridatro.fitepl1213.activity.H2HChallengesActivity;
import com.bridatro.fitepl1213.activity.H2HLobbyActivity;
import com.bridatro.fitepl1213.activity.HelpActivity;
import com.bridatro.fitepl1213.activity.ITeamPlayerPageActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.ManagerActivity;
import com.bridatro.fitepl1213.activity.MatchCentreActivity;
import com.bridatro.fitepl1213.activity.MatchInfoActivity;
import com.bridatro.fitepl1213.activity.MinileagueSummaryActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.OffersActivity;
import com.bridatro.fitepl1213.activity.ScheduledTransfersActivity;
import com.bridatro.fitepl1213.activity.WeeklySummaryActivity;
import com.bridatro.fitepl1213.activity.WorldChampionshipActivity;
import com.bridatro.fitepl1213.model.FixtureModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.PointsStandingsPeriod;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.Collections;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkManager {

    private static LinkManager instance;

    private static final String TAG = LinkManager.class.getCanonicalName();

    /**
     * Two-letter codes matched, ignoring case, against the second underscore-separated part of a
     * fit link; FB and QU are recognised only to be refused.
     */
    private static final String KGlobalCompLink = "GC";
    private static final String kMinileagueLink = "ML";
    private static final String kH2HLink = "H2";
    private static final String kFacebookLink = "FB";
    private static final String kMatchCentreLink = "MC";
    private static final String kMatchInfoLink = "MI";
    private static final String kPlayerPageLink = "PP";
    private static final String kOffersLink = "OF";
    private static final String kQuizLink = "QU";
    private static final String kHelpLink = "HP";
    private static final String kTeamSummaryLink = "TS";
    private static final String kCreateTeamLink = "CT";
    private static final String kWeeklySummaryLink = "WS";
    private static final String kNewsfeedLink = "NW";
    private static final String kTransfersLink = "TR";
    private static final String kManagerLink = "MP";

    /**
     * Only the prefix is checked; the parser then skips the scheme plus the three characters of
     * "://".
     */
    public static final String kFiTUrlScheme = "fit";

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized LinkManager getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            instance = new LinkManager();
        }
    }

    private LinkManager() {
        Log.v(TAG, "LinkManager created");
    }

    /**
     * Returns false for a null or empty string, for a fit link when there is no default session,
     * when the link has fewer than two parts, for FB and QU codes, and when a PP link's player
     * JSON is missing or fails to parse. Every other path returns true, including fit links whose
     * code is not listed, an H2 link with an unknown code2, a WS link whose condition fails, an OF
     * link from a non-Activity context, and an OF link whose screen opens later from a callback.
     */
    public boolean openLink(String fiturl, boolean includeLiveTab, boolean showHome, boolean branchURL, @NonNull final Context activity) {
        boolean reply = false;

        if (fiturl != null && fiturl.length() > 0) {
            //check is this to be opened in browser!?
            if (branchURL) {
                // Unlike the final route, a failed start here is not caught and propagates to the
                // caller.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(fiturl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                reply = true;
            } else {
                // Tested before the http prefix, so fit links never reach the web view.
                if (fiturl.startsWith(LinkManager.kFiTUrlScheme)) {
                    // A fit link needs a default session id; without one nothing opens and false
                    // is returned.
                    if (SessionManager.getInstance().getDefaultSessionID() != null) {
                        // skip the "fit://" prefix
                        String comps = fiturl.substring(LinkManager.kFiTUrlScheme.length() + 3);

                        String link = null;
                        String code0 = null;
                        String code1 = null;
                        String code2 = null;

                        String[] compsarr = comps.split("_");

                        if (compsarr.length > 1) {
                            code0 = compsarr[0].toUpperCase();
                            link = compsarr[1].toUpperCase();

                            if (compsarr.length > 2) {
                                code1 = compsarr[2].toUpperCase();
                            }

                            if (compsarr.length > 3) {
                                code2 = compsarr[3].toUpperCase();
                            }

                        } else {
                            return false;
                        }

                        if (link.equalsIgnoreCase(kCreateTeamLink)) {
                            Intent i = new Intent(activity, CreateNewiTeamActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (link.equalsIgnoreCase(kPlayerPageLink)) {
                            PlayerModel player;

                            try {
                                // For PP links, the last part holds the player as JSON, read in
                                // its own case. A parse failure returns false.
                                String[] ppParts = comps.split("_", 4);
                                if (ppParts.length < 4) {
                                    return false;
                                }
                                JSONObject playerJSON = new JSONObject(ppParts[3]);

                                player = new PlayerModel(playerJSON);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }

                            Intent i = new Intent(activity, ITeamPlayerPageActivity.class);
                            // The team extra is always premierleague, whatever the link contains.
                            i.putExtra("team", "premierleague");
                            i.putExtra("player", player);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (link.equalsIgnoreCase(kMatchInfoLink)) {
                            Intent i = new Intent(activity, MatchInfoActivity.class);
                            // code2 is the fixture id; the screen loads the rest of the fixture.
                            i.putExtra("fixtureInfo", new FixtureModel(new JSONObject(Collections.singletonMap("fixtureid", code2))));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (link.equalsIgnoreCase(kMatchCentreLink)) {
                            Intent i = new Intent(activity, MatchCentreActivity.class);
                            i.putExtra("hideHome", true);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else if (link.equalsIgnoreCase(KGlobalCompLink)) {
                            // Assigns the shared static period before starting the screen; being
                            // global, the value stays SEASON after that screen closes.
                            FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.SEASON;

                            Intent intent = new Intent(activity, WorldChampionshipActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kFacebookLink)) {
                            return false;
                        } else if (link.equalsIgnoreCase(kManagerLink)) {
                            Intent intent = new Intent(activity, ManagerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kTeamSummaryLink)) {
                            // With a team id of -1 the create-team screen opens instead of the
                            // summary.
                            if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
                                Intent intent = new Intent(activity, ITeamSummaryPlayersTransfersActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, CreateNewiTeamActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else if (link.equalsIgnoreCase(kQuizLink)) {
                            return false;
                        } else if (link.equalsIgnoreCase(kHelpLink)) {
                            Intent intent = new Intent(activity, HelpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kH2HLink)) {
                            // The constant comes first in each comparison, so a null code2 (fewer
                            // than four parts) matches nothing and no screen opens, though true is
                            // still returned.
                            if ("0".equalsIgnoreCase(code2)) {
                                Intent intent = new Intent(activity, H2HActivity.class);
                                intent.putExtra("hideHome", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else if ("1".equalsIgnoreCase(code2)) {
                                Intent intent = new Intent(activity, H2HChallengesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else if ("2".equalsIgnoreCase(code2)) {
                                Intent intent = new Intent(activity, BonusH2HActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else if ("3".equalsIgnoreCase(code2)) {
                                Intent intent = new Intent(activity, H2HLobbyActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else if (link.equalsIgnoreCase(kMinileagueLink)) {
                            Intent intent = new Intent(activity, MinileagueSummaryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kNewsfeedLink)) {
                            Intent intent = new Intent(activity, NewsfeedActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kTransfersLink)) {
                            Intent intent = new Intent(activity, ScheduledTransfersActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (link.equalsIgnoreCase(kWeeklySummaryLink)) {
                            // Opens only when the current app id is "app" or code0 is "0";
                            // otherwise nothing opens and true is still returned. code0 is
                            // non-null here because at least two parts exist.
                            if (LoadManager.getInstance().currentApp.equalsIgnoreCase("app") || code0.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(activity, WeeklySummaryActivity.class);
                                intent.putExtra("expanded", true);
                                intent.putExtra("appid", LoadManager.getInstance().currentApp);
                                // Locale.US keeps the id in ASCII digits whatever the device
                                // locale; an id of -1 is sent as "-1".
                                intent.putExtra("teamid", String.format(Locale.US, "%d", TeamManager.getInstance().getCurrentUserTeamId()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else if (link.equalsIgnoreCase(kOffersLink) && activity instanceof Activity) {
                            // offers are only shown where betting is allowed, once the allowed
                            // countries are loaded
                            BettingManager.INSTANCE.refreshAllowedCountries(new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean success) {
                                    // Runs after the refresh whatever its success value; the cast
                                    // holds because this branch requires an Activity.
                                    BettingManager.INSTANCE.bettingEnabledForCountry((Activity) activity, new Function1<Boolean, Unit>() {
                                        @Override
                                        public Unit invoke(Boolean enabled) {
                                            // Both callbacks run after openLink has already
                                            // returned true, so the caller cannot learn from the
                                            // result whether the offers screen opened.
                                            if (enabled) {
                                                Intent intent = new Intent(activity, OffersActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                            } else {
                                                // The message's format argument is filled with 18,
                                                // formatted in the device locale.
                                                Utils.simpleAlert(activity, String.format(Locale.getDefault(),
                                                        activity.getString(com.bridatro.fitepl1213.activity.R.string.offersUnavailable_Msg),
                                                        18));
                                            }
                                            return null;
                                        }
                                    });
                                    return null;
                                }
                            });
                        }

                        // Reached by every fit route that did not return early, including codes
                        // that start nothing.
                        reply = true;
                    } else {
                        return false;
                    }
                } else if (fiturl.startsWith("http")) {
                    // Any string starting with http opens inside the app's web view, passed as the
                    // url extra.
                    Intent intent = new Intent(activity, FiTGenericWebview.class);
                    intent.putExtra("url", fiturl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    reply = true;
                } else {
                    // Other schemes go to whichever app handles ACTION_VIEW; a failure, for
                    // example no such app, is only logged and true is still returned.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fiturl));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reply = true;
                }
            }
        }

        return reply;
    }
}
