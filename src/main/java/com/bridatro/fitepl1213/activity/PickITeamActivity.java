/*
 * Shows the squad being picked for a new iTeam as a sorted list and keeps it in step with the pick
 * session held in FiTState. onCreate calls startPickIteam, which opens a session with a 75000
 * budget if none exists, copies its players into the local list and binds the adapter. onResume,
 * removals and updateBudget rebuild or re-read that shared state, so other screens that change the
 * picks show up on return. Tip dialogs, exit and delete confirmations, and the confirm checks on
 * budget, player limit and formation gate the move on to ITeamDetailsActivity.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.PlayerCardData;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.adapters.PickITeamAdapter;
import com.bridatro.fitepl1213.model.Player;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.sort.SortPeakITeamPlayerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class PickITeamActivity extends ListActivity {

    /**
     * Ids for the four chained first-use tip dialogs built in onCreateDialog; each OK button opens
     * the next id, from DIALOG_1 through DIALOG_4.
     */
    private static final int DIALOG_1 = 0;
    private static final int DIALOG_2 = 1;
    private static final int DIALOG_3 = 2;
    private static final int DIALOG_4 = 3;
    /**
     * Intent extras from launch; the "isNeadShowDialog" key decides whether the tip chain is
     * shown.
     */
    private Bundle bundle;
    /**
     * Local, sorted copy of the session's picked players; the list adapter shares this instance,
     * so it is refilled in place and never reassigned after binding.
     */
    private ArrayList<Player> players;
    private PickITeamAdapter adapter;
    private TextView budgetLabel;
    /**
     * Default colors of the budget label, saved in onCreate so updateBudget can restore them after
     * showing the label red for an over-budget team.
     */
    private ColorStateList budgetLabelColors;
    /**
     * Set by startPickIteam and cleared when the session is ended; onResume refreshes the list
     * only while it is true.
     */
    private boolean isPickingITeam;
    private Dialog mQueryDialog;
    private TextView errorMsg;
    /**
     * Format strings for the count of missing players; the singular one is used only when exactly
     * one is missing.
     */
    private final String numberPlayers = "YOU NEED TO PICK %s MORE PLAYERS";
    private final String numberPlayer = "YOU NEED TO PICK %s MORE PLAYER";
    /**
     * Holds whichever exit, delete or message dialog was created last; each builder overwrites it
     * before wiring its buttons.
     */
    private Dialog dialogInvalid;

    /**
     * Back is intercepted so leaving always goes through the exit confirmation.
     */
    @Override
    public void onBackPressed() {
        showDialogExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_pick_iteam);
        // Must run before any code that turns the label red, or the red color would be saved as
        // the default.
        budgetLabelColors = ((TextView) findViewById(R.id.text_price)).getTextColors();

        bundle = getIntent().getExtras();
        startPickIteam();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens, such as the player list, can add picks to the shared session while this
        // one is paused, so the local list is rebuilt from it.
        if (isPickingITeam) {
            Set<Player> playerIds = FiTState.getInstance().getPickITeamData().getPickedTeamPlayerStringer()
                    .getPlayerList();
            players.clear();
            for (Player p : playerIds) {
                players.add(p);
            }
            // The same comparator is used wherever the list is rebuilt, so rows keep one order
            // after any change.
            Collections.sort(players, new SortPeakITeamPlayerList());
            adapter.notifyDataSetChanged();
            updateBudget();
        }
    }

    public void onDialogCancel(View v) {
        mQueryDialog.dismiss();
        startActivity(new Intent(this, FiTHomeScreen.class));
        // Ends the shared pick session so a later visit starts a fresh one with a full budget.
        FiTState.getInstance().endPickITeam();
        isPickingITeam = false;
    }

    public void onDialogOk(View v) {
        mQueryDialog.dismiss();
        startPickIteam();
    }

    /**
     * Called from onCreate and onDialogOk; it reuses an existing session, so picks made earlier
     * are kept rather than reset.
     */
    private void startPickIteam() {

        isPickingITeam = true;
        if (bundle != null && bundle.containsKey("isNeadShowDialog")) {

            showDialog(DIALOG_1);
        }
        GAntTracker.trackPage("/Android_EPLPickTeam");
        if (FiTState.getInstance().getPickITeamData() == null) {

            // Starting budget in the units getBudget returns; updateBudget shows it as 75000 / 100
            // / 10 = 75.0.
            FiTState.getInstance().startPickITeam(75000L);
        }
        players = new ArrayList<Player>(11);
        Set<Player> playerIds = FiTState.getInstance().getPickITeamData().getPickedTeamPlayerStringer()
                .getPlayerList();

        for (Player p : playerIds) {
            players.add(p);
        }
        budgetLabel = (TextView) findViewById(R.id.text_price);

        errorMsg = (TextView) findViewById(R.id.text_pick_iteam_you_need);
        // Needs budgetLabel and errorMsg looked up first, since updateBudget and setNumberPlayer
        // write to both.
        updateBudget();
        Collections.sort(players, new SortPeakITeamPlayerList());

        adapter = new PickITeamAdapter(this, players);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(longClick);

    }

    /**
     * Dialog Fist use Pick iTeam
     */
    @Override
    protected Dialog onCreateDialog(int id) {


        // Activity-managed dialog: showDialog(int) calls this once per id and reuses the result,
        // so each tip is built only once.
        final Dialog pauseDialog = new Dialog(this, R.style.NewDialog);
        LayoutInflater li = LayoutInflater.from(this);
        View view = null;
        switch (id) {
            case DIALOG_1:
                view = li.inflate(R.layout.dialog_alertbox_base_pickiteam, null);
                Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
                okB.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pauseDialog.dismiss();
                        showDialog(DIALOG_2);
                    }
                });
                pauseDialog.setContentView(view);
                break;
            case DIALOG_2://Scoring points
                view = li.inflate(R.layout.dialog_alertbox_base_tip_scoringpoints, null);
                ImageView oki = (ImageView) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
                oki.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pauseDialog.dismiss();
                        showDialog(DIALOG_3);
                    }
                });
                pauseDialog.setContentView(view);
                break;
            case DIALOG_3://Transfer view
                view = li.inflate(R.layout.dialog_alertbox_base_tip_transfers, null);
                ImageView okii = (ImageView) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
                okii.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pauseDialog.dismiss();
                        showDialog(DIALOG_4);
                    }
                });
                pauseDialog.setContentView(view);
                break;
            case DIALOG_4://player PlayerList
                view = li.inflate(R.layout.dialog_alertbox_base_tip_playerdaq, null);
                ImageView okiii = (ImageView) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
                okiii.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pauseDialog.dismiss();
                    }
                });
                pauseDialog.setContentView(view);
                break;
        }

        return pauseDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pick_iteam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.pick_iteam_help:
                intent = new Intent(this, HelpDescriptionActivity.class);
                intent.putExtra("helpItemPosition", 3);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the status line under the list; flag is the budget check from updateBudget. Within
     * budget it shows red for a full 11 with invalid formation, green for exactly 11, or green
     * with the number still needed; over budget it shows red. With 9 players remaining is 11 - 9 =
     * 2, giving "YOU NEED TO PICK 2 MORE PLAYERS".
     */
    private void setNumberPlayer(boolean flag) {
        String text;
        boolean valPLFlag = true;

        if (!FiTState.getInstance().getPickITeamData().isTeamValidFormation()) {
            valPLFlag = false;
        }
        errorMsg = (TextView) findViewById(R.id.text_pick_iteam_you_need);

        int remaining = 11 - players.size();
        if (flag) {
            if (!valPLFlag && players.size() == 11) {
                errorMsg.setTextColor(Color.RED);
                text = getString(R.string.invalid_team_formation);
            } else if (remaining == 0) {

                errorMsg.setTextColor(Color.GREEN);
                text = getString(R.string.you_have_11_players);
            } else {
                errorMsg.setTextColor(Color.GREEN);
                if (remaining == 1) {
                    text = String.format(numberPlayer, remaining);
                } else {
                    text = String.format(numberPlayers, remaining);
                }
            }
        } else {
            text = getString(R.string.you_do_not_have);
            errorMsg.setTextColor(Color.RED);
        }

        // Applied last, so a breach of the limit checked by isTeamValid4Players overrides every
        // message above, even over budget, though only when the formation is valid.
        if (FiTState.getInstance().getPickITeamData().isTeamValidFormation() &&
                !FiTState.getInstance().getPickITeamData().isTeamValid4Players()) {
            text = getString(R.string.dialog_pick_iteam_invalid_to_many);
            errorMsg.setTextColor(Color.RED);
        }

        errorMsg.setText(text);
    }

    public void help(View v) {
        Intent intent = new Intent(this, HelpDescriptionActivity.class);
        intent.putExtra("helpItemPosition", 3);
        startActivity(intent);
    }

    public void playerList(View v) {
        // Static flag read by the player screens to know they were opened from team picking.
        FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = true;
        startActivity(new Intent(this, PlayerListActivity.class));
    }

    /**
     * Confirms leaving: OK ends the pick session and goes home only when the user already has a
     * team (id not -1) or FiTState.IS_NEED_HOME is set; otherwise it only closes this screen and
     * leaves the session's picks in place.
     */
    public void showDialogExit() {

        dialogInvalid = new Dialog(this, R.style.NewDialog);
        LayoutInflater li = LayoutInflater.from(this);
        View view = null;
        view = li.inflate(R.layout.dialog_general_ok_cancel, null);
        TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
        textView.setText(getString(R.string.dialog_pick_team_exit));
        Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
        okB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TeamManager.getInstance().getCurrentUserTeamId() != -1) {
                    dialogInvalid.dismiss();
                    startActivity(new Intent(PickITeamActivity.this, FiTHomeScreen.class));
                    FiTState.getInstance().endPickITeam();
                    isPickingITeam = false;
                } else if (FiTState.IS_NEED_HOME) {
                    dialogInvalid.dismiss();
                    startActivity(new Intent(PickITeamActivity.this, FiTHomeScreen.class));
                    FiTState.getInstance().endPickITeam();
                    isPickingITeam = false;
                }
                dialogInvalid.dismiss();
                finish();
            }
        });
        Button cancelB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_cancel);
        cancelB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogInvalid.dismiss();

            }
        });
        dialogInvalid.setContentView(view);
        dialogInvalid.setCancelable(true);
        dialogInvalid.show();
    }

    /**
     * Asks to remove one player; the message formats the player's surname into the string
     * resource.
     */
    public void showDialogDelete(final Player player) {

        dialogInvalid = new Dialog(this, R.style.NewDialog);
        LayoutInflater li = LayoutInflater.from(this);
        View view = null;
        view = li.inflate(R.layout.dialog_general_ok_cancel, null);
        TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);

        String text = getString(R.string.dialog_pick_team_remove_player);
        text = String.format(text, player.surname);


        textView.setText(text);
        Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
        okB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal goes through the shared session, then the local list is rebuilt and
                // re-sorted from it so adapter, budget and status text all match the session.
                FiTState.getInstance().getPickITeamData().removePlayer(player);
                players.clear();
                for (Player p : FiTState.getInstance().getPickITeamData().getPickedTeamPlayerStringer()
                        .getPlayerList()) {
                    players.add(p);
                }
                Collections.sort(players, new SortPeakITeamPlayerList());
                dialogInvalid.dismiss();
                adapter.notifyDataSetChanged();
                updateBudget();
            }
        });
        Button cancelB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_cancel);
        cancelB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogInvalid.dismiss();
            }
        });

        dialogInvalid.setContentView(view);
        dialogInvalid.setCancelable(true);
        dialogInvalid.show();
    }

    /**
     * Long press on a picked player offers removal; positions at or past the picked count return
     * false, so the press is not consumed.
     */
    OnItemLongClickListener longClick = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (players.size() > position) {

                showDialogDelete(players.get(position));
                return true;
            }

            return false;
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (players.size() > position) {
            Intent intent = new Intent(this, ITeamPlayerPageActivity.class);
            FiTState.getInstance().putPlayerCardData(
                    new PlayerCardData(players.get(position), false, getString(R.string.text_new_iteam), -1));
            FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = true;
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PlayerListActivity.class);
            FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = true;
            startActivity(intent);
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * Both branches show the remaining budget the same way; only the label color and the flag
     * passed to setNumberPlayer differ. With a budget of 75000, 75000 / 100L = 750, then / 10.0f =
     * 75.0.
     */
    private void updateBudget() {
        if (FiTState.getInstance().getPickITeamData().isBudgetValid()) {
            float val = FiTState.getInstance().getPickITeamData().getBudget() / 100L / 10.0f;
            String s = getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                    + Float.toString(val)
                    + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix);
            budgetLabel.setTextColor(budgetLabelColors);
            budgetLabel.setText(s);
            setNumberPlayer(true);
        } else {
            float val = FiTState.getInstance().getPickITeamData().getBudget() / 100L / 10.0f;
            budgetLabel.setTextColor(Color.RED);
            String s = getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                    + Float.toString(val)
                    + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix);
            budgetLabel.setText(s);
            setNumberPlayer(false);
        }
    }

    public void shortlist(View v) {
        Intent intent = new Intent(this, PlayerListActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in order: budget first, then the limit checked by isTeamValid4Players, then
     * formation; only when all pass does it finish and open the team details screen, clearing the
     * pick-list flag.
     */
    public void onConfirmClick(View v) {

        if (!FiTState.getInstance().getPickITeamData().isBudgetValid()) {
            String message = getString(R.string.dialog_pick_iteam_exceeds_budget) + " "
                    + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                    + 75 + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix);
            showDialog(message);
        } else if (FiTState.getInstance().getPickITeamData().isTeamValid4Players()) {
            if (FiTState.getInstance().getPickITeamData().isTeamValidFormation()) {
                finish();
                Intent intent = new Intent(this, ITeamDetailsActivity.class);
                FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = false;
                startActivity(intent);
            } else {
                showDialog(getString(R.string.dialog_pick_iteam_invalid_team));
            }
        } else {
            showDialog(getString(R.string.dialog_pick_iteam_invalid_to_many));
        }
    }

    /**
     * Single-button message dialog used by onConfirmClick for each validation failure.
     */
    private void showDialog(String text) {

        dialogInvalid = new Dialog(this, R.style.NewDialog);
        LayoutInflater li = LayoutInflater.from(this);
        View view = null;
        view = li.inflate(R.layout.dialog_general, null);
        TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
        textView.setText(text);
        Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
        okB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInvalid.dismiss();

            }
        });

        dialogInvalid.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                findViewById(R.id.btn_confirm);
            }
        });
        dialogInvalid.setContentView(view);
        dialogInvalid.setCancelable(true);

        dialogInvalid.show();
    }
}
