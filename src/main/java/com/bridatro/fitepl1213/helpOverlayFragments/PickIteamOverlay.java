/*
 * Shows the "pick a team" help overlay. It loads two remote images per app type, with bundled
 * placeholders shown while they load, and writes the players message from the app config. The
 * sections then fade in one after another. The close button, title and players section start with
 * animation1. Its end starts the points section with animation2, and animation2's end starts the
 * transfers section with animation3. The fragment is the listener for all three animations and
 * tells them apart by reference.
 */
package com.bridatro.fitepl1213.helpOverlayFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.json.JSONObject;

public class PickIteamOverlay extends Fragment implements Animation.AnimationListener {

    private String TAG = PickIteamOverlay.class.getCanonicalName();

    /**
     * Fade-ins from fully transparent to opaque. Each one is shared by all views of one section,
     * and onAnimationEnd compares by reference to know which stage finished.
     */
    private final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);

    /**
     * Points and transfers views are fields because onAnimationEnd starts them after onCreateView
     * has returned; the players views animate at once, so they stay locals.
     */
    private ImageView pointsImg;
    private TextView pointsTitle;
    private TextView pointsMsg;
    private ImageView transfersImg;
    private TextView transfersTitle;
    private TextView transfersMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_helpoverlay_pickiteam, container, false);

        Log.v(TAG, "On Create");

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.pickiteamHelpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the host Activity's back handling.
                getActivity().onBackPressed();
            }
        });

        TextView pickiteamHelpTitle = view.findViewById(R.id.pickiteamHelpTitle);

        ImageView playersHelpImg= view.findViewById(R.id.players_help);
        TextView playersTitle = view.findViewById(R.id.playersTitle);
        TextView playersMsg = view.findViewById(R.id.playersMsg);

        pointsImg = view.findViewById(R.id.pointsImg);
        pointsTitle = view.findViewById(R.id.pointsTitle);
        pointsMsg = view.findViewById(R.id.pointsMsg);

        transfersImg= view.findViewById(R.id.transfersImg);
        transfersTitle = view.findViewById(R.id.transfersTitle);
        transfersMsg= view.findViewById(R.id.transfersMsg);

        // The image name is the config's "apptype" plus "_players". For example, apptype "2" gives
        // ".../v2/2_players"; with no app config or apptype it becomes "_players".
        Picasso.get()
                .load(String.format(Locale.getDefault(),"https://s3-eu-west-1.amazonaws.com/live.content.bridatro.com/helpoverlays/v2/%s", String.format(Locale.getDefault(), "%s_players", LoadManager.getInstance().app() == null ? "" : LoadManager.getInstance().app().optString("apptype", ""))))
                .placeholder(getResources().getDrawable(R.drawable.players_help))
                .into(playersHelpImg);

        Picasso.get()
                .load(String.format(Locale.getDefault(),"https://s3-eu-west-1.amazonaws.com/live.content.bridatro.com/helpoverlays/v2/%s", String.format(Locale.getDefault(), "%s_transfers_help", LoadManager.getInstance().app() == null ? "" : LoadManager.getInstance().app().optString("apptype", ""))))
                .placeholder(getResources().getDrawable(R.drawable.transfers_help))
                .into(transfersImg);

        // Defaults when no app config is loaded: 4 players per team and app type "1".
        int sameTeamPlayers = 4;
        String appType = String.format(Locale.getDefault(), "%d", 1);

        JSONObject app = LoadManager.getInstance().app();
        if(null != app) {
            // "sameteam" is stored as text and parsed. A missing key gives "4"; a non-numeric
            // value makes parseInt throw.
            sameTeamPlayers = Integer.parseInt(app.optString("sameteam", "4"));
            appType = app.optString("apptype", String.format(Locale.getDefault(), "%d", 1));
        }

        String teamType;
        // App types "3" and "4" use the country wording; any other value, such as "1" or "2", uses
        // the club wording.
        if(appType.equalsIgnoreCase(String.format(Locale.getDefault(), "%d", 4))
                || appType.equalsIgnoreCase(String.format(Locale.getDefault(), "%d", 3))) {
            teamType = getString(R.string.countryTitle);
        } else {
            teamType = getString(R.string.club);
        }

        // The format string receives the player limit, then the team wording. With the defaults,
        // those are 4 and the club string.
        playersMsg.setText(String.format(Locale.getDefault(), getString(R.string.pick11playerswithamaxof4perclub), sameTeamPlayers, teamType));

        animation1.setDuration(1000); // duration - one second
        animation1.setStartOffset(0); // start animation instantly
        animation1.setFillAfter(true); // keep the result after the animation
        animation1.setAnimationListener(this); // start next animation when the current one finishes

        animation2.setDuration(1000); // duration - one second
        animation2.setStartOffset(0); // start animation instantly
        animation2.setFillAfter(true); // keep the result after the animation
        animation2.setAnimationListener(this); // start next animation when the current one finishes

        animation3.setDuration(1000); // duration - one second
        animation3.setStartOffset(0); // start animation instantly
        animation3.setFillAfter(true); // keep the result after the animation
        animation3.setAnimationListener(this); // start next animation when the current one finishes

        // Stage one; the later sections stay untouched until animation1 ends.
        closeBtn.startAnimation(animation1);
        pickiteamHelpTitle.startAnimation(animation1);

        playersHelpImg.startAnimation(animation1);
        playersTitle.startAnimation(animation1);
        playersMsg.startAnimation(animation1);

        return view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.v(TAG, "Animation Started!");
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Chains the stages: the end of animation1 starts the points section, and the end of
        // animation2 starts the transfers section.
        if (animation == animation1) {
            pointsImg.startAnimation(animation2);
            pointsTitle.startAnimation(animation2);
            pointsMsg.startAnimation(animation2);

        } else if (animation == animation2) {
            transfersImg.startAnimation(animation3);
            transfersTitle.startAnimation(animation3);
            transfersMsg.startAnimation(animation3);

        } else if (animation == animation3) {
            Log.v(TAG, "All animation complete");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
