/*
 * Shows the "making transfers" help overlay, fading in three sections one after another. The close
 * button, title and "think ahead" section start with animation1. Its end starts the tactics
 * section with animation2, and animation2's end starts the scheduled section with animation3. The
 * fragment listens to all three animations and tells the stages apart by reference.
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

public class TransfersOverlay extends Fragment implements Animation.AnimationListener {

    private String TAG = TransfersOverlay.class.getCanonicalName();

    /**
     * Transparent-to-opaque fades, each shared by the views of one section; onAnimationEnd
     * compares by reference to pick the next stage.
     */
    private final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
    private final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);

    /**
     * Tactics and scheduled views are fields because onAnimationEnd starts them after onCreateView
     * returns; the think-ahead views animate immediately, so they are locals.
     */
    private ImageView tacticsImg;
    private TextView tacticsTitle;
    private TextView tacticsMsg;
    private ImageView scheduledImg;
    private TextView scheduledTitle;
    private TextView scheduledMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_helpoverlay_transfers, container, false);

        Log.v(TAG, "On Create");

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.makingTransfersHelpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the host Activity's back handling.
                getActivity().onBackPressed();
            }
        });

        TextView makingTransfersHelpTitle = view.findViewById(R.id.makingTransfersHelpTitle);

        ImageView thinkaheadImg = view.findViewById(R.id.thinkahead_help);
        TextView thinkaheadTitle = view.findViewById(R.id.thinkaheadTitle);
        TextView thinkaheadMsg = view.findViewById(R.id.thinkaheadMsg);

        tacticsImg = view.findViewById(R.id.tacticsImg);
        tacticsTitle = view.findViewById(R.id.tacticsTitle);
        tacticsMsg  = view.findViewById(R.id.tacticsMsg);

        scheduledImg = view.findViewById(R.id.scheduledImg);
        scheduledTitle = view.findViewById(R.id.scheduledTitle);
        scheduledMsg  = view.findViewById(R.id.scheduledMsg);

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

        // Stage one; the tactics and scheduled sections wait until animation1 ends.
        closeBtn.startAnimation(animation1);
        makingTransfersHelpTitle.startAnimation(animation1);

        thinkaheadImg.startAnimation(animation1);
        thinkaheadTitle.startAnimation(animation1);
        thinkaheadMsg.startAnimation(animation1);

        return view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.v(TAG, "Animation Started!");
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The end of animation1 starts the tactics section, the end of animation2 starts the
        // scheduled section, and the end of animation3 only logs.
        if (animation == animation1) {
            tacticsImg.startAnimation(animation2);
            tacticsTitle.startAnimation(animation2);
            tacticsMsg.startAnimation(animation2);

        } else if (animation == animation2) {
            scheduledImg.startAnimation(animation3);
            scheduledTitle.startAnimation(animation3);
            scheduledMsg.startAnimation(animation3);

        } else if (animation == animation3) {
            Log.v(TAG, "All animation complete");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
