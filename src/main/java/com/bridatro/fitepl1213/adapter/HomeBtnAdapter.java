/*
 * Feeds a RecyclerView with home screen buttons, one per FiTHomeScreen.HomeBtns value in the given
 * list. Each bind picks the button's icon, title and notification dot from its enum value and
 * stores that value as the button's tag. When the context implements View.OnClickListener, it is
 * the click handler for every button and tells them apart by that tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;

import java.util.ArrayList;

public class HomeBtnAdapter extends RecyclerView.Adapter<HomeBtnAdapter.ViewHolder> {

    /**
     * Held by reference; the list order is the button order, and changes to the list show only
     * after the adapter is notified.
     */
    private ArrayList<FiTHomeScreen.HomeBtns> mData;
    private Context mContext;

    public HomeBtnAdapter(Context mContext, ArrayList<FiTHomeScreen.HomeBtns> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button mHomeBtn;
        public ImageView mNotification;

        /**
         * Looks up the button and its notification image once per inflated layout, so binds can
         * reuse them.
         */
        public ViewHolder(RelativeLayout l) {
            super(l);
            mHomeBtn = (Button) l.findViewById(R.id.homeBtn);
            mNotification = (ImageView) l.findViewById(R.id.homeBtnNotification);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.l_homebtn, parent, false);
        return new ViewHolder(l);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FiTHomeScreen.HomeBtns btn = mData.get(position);

        // INVISIBLE rather than GONE keeps the dot's space in the layout, so the button sits the
        // same whether or not the dot shows.
        holder.mNotification.setVisibility(showNotification(btn) ? View.VISIBLE : View.INVISIBLE);

        Drawable topDrawable = getIconForHomeBtn(btn);
        // The icon goes above the text; the left, right and bottom drawables are cleared.
        holder.mHomeBtn.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        String txt = getTitleForHomeBtn(btn);
        holder.mHomeBtn.setText(txt);

        // The enum value in the tag is how the shared click listener knows which button was
        // pressed.
        holder.mHomeBtn.setTag(btn);
        // A context that does not implement View.OnClickListener leaves the button without a
        // listener set here.
        if (mContext instanceof View.OnClickListener) {
            holder.mHomeBtn.setOnClickListener((View.OnClickListener)mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only the manager button can show the dot; every other value returns false.
     */
    private boolean showNotification(FiTHomeScreen.HomeBtns btn) {
        boolean showNotification = false;
        switch (btn) {

            case EManagerButton: {
                Team t = TeamManager.getInstance().getCurrentUserTeam();
                // The dot shows when the current user's team exists and its unread count is above
                // zero; no team, or a count of 0, keeps it hidden.
                showNotification = t!=null && t.unread>0;
            } break;
        }

        return showNotification;
    }

    /**
     * Maps each listed value to its drawable; a value with no case gets a null icon, which leaves
     * the button with no top drawable.
     */
    private Drawable getIconForHomeBtn(FiTHomeScreen.HomeBtns btn) {
        Drawable icon = null;
        switch (btn) {
            case ETeamButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_team);
            } break;
            case ENewsfeedButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_news);
            } break;
            case EMinileagueButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_minileague);
            } break;
            case ELeaderboardButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_leaderboard);
            } break;
            case EMatchCentreButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_matchcentre);
            } break;
            case EPlayersButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_players);
            } break;
            case EManagerButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_manager);
            } break;
            case ECompsButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_comps);
            } break;
            case EH2HButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_h2h);
            } break;
            case ETransfersButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_transfsers);
            } break;
            case EHelpButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_help);
            } break;
            case ESettingsButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_settings);
            } break;
            case EOffersButton: {
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_offers);
            }
        }
        return icon;
    }
    /**
     * Maps each listed value to a string resource; a value with no case gets an empty title.
     */
    private String getTitleForHomeBtn(FiTHomeScreen.HomeBtns btn) {
        String title = "";
        switch (btn) {
            case ETeamButton: {
                title = mContext.getString(R.string.team);
            } break;
            case ENewsfeedButton: {
                title = mContext.getString(R.string.newsfeedTitle);
            } break;
            case EMinileagueButton: {
                title = mContext.getString(R.string.miniLeagueTitle);
            } break;
            case ELeaderboardButton: {
                title = mContext.getString(R.string.leaderboardTitle);
            } break;
            case EMatchCentreButton: {
                title = mContext.getString(R.string.matchCentreTitle);
            } break;
            case EPlayersButton: {
                title = mContext.getString(R.string.playersTitle);
            } break;
            case EManagerButton: {
                title = mContext.getString(R.string.managerTitle);
            } break;
            case ECompsButton: {
                title = mContext.getString(R.string.compsTitle);
            } break;
            case EH2HButton: {
                title = mContext.getString(R.string.headToHeadTitle);
            } break;
            case ETransfersButton: {
                title = mContext.getString(R.string.transfersTitle);
            } break;
            case EHelpButton: {
                title = mContext.getString(R.string.help);
            } break;
            case ESettingsButton: {
                title = mContext.getString(R.string.settingsTitle);
            } break;
            case EOffersButton: {
                title = mContext.getString(R.string.offers);
            }
        }
        return title;
    }
}
