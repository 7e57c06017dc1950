package com.bridatro.fitepl1213.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.helpOverlayFragments.PickIteamOverlay;
import com.bridatro.fitepl1213.helpOverlayFragments.ScheduledTransfersOverlay;
import com.bridatro.fitepl1213.helpOverlayFragments.TransfersOverlay;

/**
 * General class for help fragments, points to the correct one based on the intent extra passed to it upon being created.
 */
public class FiTHelpOverlayActivity extends FragmentActivity {
    private String TAG = FiTHelpOverlayActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_helpoverlay_activity);

        // Without "overlayType" the activity closes at once.
        if (this.getIntent().hasExtra("overlayType")) {

            // The extra is the ordinal of FiTHelpOverlayTypes, e.g. 1 opens eTransfersHelp. A
            // value outside 0..3 throws ArrayIndexOutOfBoundsException.
            FiTHelpOverlayTypes fragmentTag = FiTHelpOverlayTypes.values()[getIntent().getIntExtra("overlayType", 0)];
            this.loadFragment(fragmentTag);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment added with addToBackStack, and finish then closes the activity,
        // so one back press leaves the overlay.
        super.onBackPressed();
        //Close activity on backpress
        finish();
    }


    /**
     * Check the requested overlay type and create the corresponding fragment.
     * @param overlayType
     */
    public void loadFragment(FiTHelpOverlayTypes overlayType) {
        Fragment fragmentToLoad = null;

        switch (overlayType) {
            case ePickIteamHelp:
                //PICK iTeam
                fragmentToLoad = new PickIteamOverlay();
                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Pick iTeam");
                break;

            case eTransfersHelp:
                //TRANSFERS
                fragmentToLoad = new TransfersOverlay();
                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Transfers");
                break;

            case eScheduledHelp:
                //SCHEDULED FREE TRANS
                fragmentToLoad = new ScheduledTransfersOverlay();
                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Scheduled Transfers");
                break;

            // eMaxFiTHelpOverlayTypes loads no fragment, so the activity finishes below.
            case eMaxFiTHelpOverlayTypes:
                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Errr... somethings gone wrong");
                break;
        }

        if (fragmentToLoad != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.helpOverlayContainer, fragmentToLoad);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Log.v(TAG, "Something went wrong, fragment was null");
            finish();
        }

    }

    /**
     * Callers pass ordinals, so reordering these changes which overlay an integer opens.
     * eMaxFiTHelpOverlayTypes stays last.
     */
    public enum FiTHelpOverlayTypes {
        ePickIteamHelp,
        eTransfersHelp,
        eScheduledHelp,
        eMaxFiTHelpOverlayTypes
    }
}
