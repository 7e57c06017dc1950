/*
 * Renders a mixed match centre list with three kinds of row: date headers, fixture rows with
 * score, status and goal events, and accumulator rows with home, draw and away odds buttons. The
 * kind is chosen from flags on each BaseMatchCentreModel, and the model is cast to the matching
 * type. Each kind has an inflate helper, which stores a holder in the view's tag, and a setter
 * that fills that holder. Odds button clicks go back to MatchCentreActivity.updateBetForFixture,
 * which is passed null to clear a selection. getView inflates a fresh row on every call, so a
 * holder never meets a row of another kind.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.MatchCentreActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.AccaMarketFixtureModel;
import com.bridatro.fitepl1213.model.AccaOddsModel;
import com.bridatro.fitepl1213.model.BaseMatchCentreModel;
import com.bridatro.fitepl1213.model.FixtureAccaModel;
import com.bridatro.fitepl1213.model.FixtureBlockModel;
import com.bridatro.fitepl1213.model.FixtureEventModel;
import com.bridatro.fitepl1213.model.FixtureModel;

import java.util.List;
import java.util.Locale;

public class MatchCentreAdapter extends ArrayAdapter<BaseMatchCentreModel> {
	private static class MatchCentreHeaderHolder {
		TextView dateLbl;
	}

	private static class MatchCentreViewHolder {
		TextView homeTeamLbl;
		TextView awayTeamLbl;

		TextView homeTeamScoreLbl;
		TextView awayTeamScoreLbl;

		TextView statusLbl;

		Button matchInfoBtn;
		Button viewLineupsBtn;

		ImageView matchCentreDiv;

		LinearLayout matchEventsHolder;
	}

	private static class MatchCentreAccaHolder {
		TextView accaFixtureLbl;

		Button accaHomeBtn;
		Button accaDrawBtn;
		Button accaAwayBtn;
	}

	private LayoutInflater li;
	private MatchCentreActivity matchCentreActivity;

	/**
	 * textViewResourceId is only handed to the superclass; the rows themselves come from the
	 * inflate helpers.
	 */
	public MatchCentreAdapter(Context c, int textViewResourceId, List<BaseMatchCentreModel> objects, MatchCentreActivity activity) {
		super(c, textViewResourceId, objects);

		li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		matchCentreActivity = activity;
	}

	private View inflateMatchCentreAccaHolder(ViewGroup parentView) {
		View view = li.inflate(R.layout.item_of_result_and_fixtures_acca, parentView, false);

		MatchCentreAccaHolder holder = new MatchCentreAccaHolder();

		holder.accaFixtureLbl = (TextView) view.findViewById(R.id.accaFixtureLbl);

		holder.accaHomeBtn = (Button) view.findViewById(R.id.accaHomeBtn);
		holder.accaDrawBtn = (Button) view.findViewById(R.id.accaDrawBtn);
		holder.accaAwayBtn = (Button) view.findViewById(R.id.accaAwayBtn);

		view.setTag(holder);

		return view;
	}

	/**
	 * Shows the button with the fractional odds and marks it selected only when the fixture's
	 * chosen bet has the same id as this odds entry, compared case-insensitively.
	 */
	private void setMatchCentreAccaBtnState(Button btn, final FixtureAccaModel fam, final AccaOddsModel acm) {
		btn.setVisibility(View.VISIBLE);

		btn.setText(acm.getFractional());
		btn.setSelected(false);

		if (fam.getSelectedBet() != null) {
			btn.setSelected(fam.getSelectedBet().getId().equalsIgnoreCase(acm.getId()));
		}

		// The selection is captured at bind time; a click on a selected button sends null to
		// deselect it, and a click on any other button sends this odds entry, so each button
		// toggles.
		final boolean finalSelected = btn.isSelected();

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matchCentreActivity.updateBetForFixture(fam.getFixtureid(), finalSelected == true ? null : acm);
			}
		});
	}

	private void setMatchCentreAccaHolderData(MatchCentreAccaHolder holder, FixtureAccaModel model) {
		holder.accaFixtureLbl.setText(model.getFixturename());

		// All three buttons are hidden first, so a market that is null keeps its button invisible
		// while its position in the layout is kept.
		holder.accaHomeBtn.setVisibility(View.INVISIBLE);
		holder.accaDrawBtn.setVisibility(View.INVISIBLE);
		holder.accaAwayBtn.setVisibility(View.INVISIBLE);

		if (model.getBets() != null) {
			AccaMarketFixtureModel bets = model.getBets();

			if (bets.getHome() != null) {
				setMatchCentreAccaBtnState(holder.accaHomeBtn, model, bets.getHome());
			}

			if (bets.getDraw() != null) {
				setMatchCentreAccaBtnState(holder.accaDrawBtn, model, bets.getDraw());
			}

			if (bets.getAway() != null) {
				setMatchCentreAccaBtnState(holder.accaAwayBtn, model, bets.getAway());
			}
		}
	}

	private View inflateMatchCentreViewHolder(ViewGroup parentView) {
		View view = li.inflate(R.layout.item_of_result_and_fixtures_team, parentView, false);

		MatchCentreViewHolder holder = new MatchCentreViewHolder();

		holder.homeTeamLbl = (TextView) view.findViewById(R.id.homeTeamNameLbl);
		holder.awayTeamLbl = (TextView) view.findViewById(R.id.awayTeamNameLbl);

		holder.homeTeamScoreLbl = (TextView) view.findViewById(R.id.homeTeamScoreLbl);
		holder.awayTeamScoreLbl = (TextView) view.findViewById(R.id.awayTeamScoreLbl);

		holder.matchInfoBtn = (Button) view.findViewById(R.id.matchInfoBtn);
		holder.viewLineupsBtn = (Button) view.findViewById(R.id.viewLineupsBtn);

		holder.statusLbl = (TextView) view.findViewById(R.id.fixtureStatusLbl);

		holder.matchEventsHolder = (LinearLayout) view.findViewById(R.id.matchEventsHolder);

		holder.matchCentreDiv = (ImageView) view.findViewById(R.id.matchCentreDiv);

		view.setTag(holder);

		return view;
	}

	private void setMatchCentreViewHolderData(MatchCentreViewHolder holder, FixtureModel model) {
		holder.homeTeamLbl.setText(model.getHometeamname());
		holder.awayTeamLbl.setText(model.getAwayteamname());

		String status = model.getStatus();

		// For "ns" the label shows vs and the scores, events, info button and divider are hidden;
		// the lineups button appears only when teamset equals "1".
		if (status.equalsIgnoreCase("ns") == true) {
			holder.statusLbl.setText(getContext().getString(R.string.vsTitle));
			holder.statusLbl.setTextColor(getContext().getResources().getColor(R.color.MatchStateBlueColour));

			holder.homeTeamScoreLbl.setVisibility(View.GONE);
			holder.awayTeamScoreLbl.setVisibility(View.GONE);

			holder.matchEventsHolder.setVisibility(View.GONE);

			holder.matchInfoBtn.setVisibility(View.GONE);

			if (model.getTeamset().equalsIgnoreCase("1") == true) {
				holder.viewLineupsBtn.setTag(model);
				holder.viewLineupsBtn.setVisibility(View.VISIBLE);
			} else {
				holder.viewLineupsBtn.setVisibility(View.GONE);
			}

			holder.matchCentreDiv.setVisibility(View.GONE);
		} else {
			holder.homeTeamScoreLbl.setText(model.getHometeamscore());
			holder.awayTeamScoreLbl.setText(model.getAwayteamscore());

			holder.homeTeamScoreLbl.setVisibility(View.VISIBLE);
			holder.awayTeamScoreLbl.setVisibility(View.VISIBLE);

			holder.matchEventsHolder.setVisibility(View.VISIBLE);

			holder.matchEventsHolder.removeAllViews();

			holder.matchCentreDiv.setVisibility(View.VISIBLE);

			// Goals are paired by index, one row per pair; for example, 2 home goals and 1 away
			// goal give 2 rows, and the second row fills only the home side.
			int maxNumberOfRows = Math.max(model.getHomeGoals().size(), model.getAwayGoals().size());

			for (int i = 0; i < maxNumberOfRows; i++) {
				// one row per goal pair, scorers for both sides
				View view = li.inflate(R.layout.item_of_result_and_fixtures_light_gray, new LinearLayout(getContext()), true);

				String homeAssistName = "";

				String homeScorerInFixtureId = null;
				String homeScorerName = null;

				if (model.getHomeGoals().size() > i) {
					FixtureEventModel homeGoal = model.getHomeGoals().get(i);
					homeScorerInFixtureId = homeGoal.getFixtureplayerpointid();
					homeScorerName = homeGoal.getSurname();

					TextView textFixPlayerHomeName = (TextView) view.findViewById(R.id.text_res_fix_player_home_name);
					// Formats as surname, an "(og)" marker for own goals, then the time; for
					// example, "Smith (og) (34)", or "Smith  (34)" with two spaces when the goal
					// is not an own goal.
					textFixPlayerHomeName.setText(String.format("%s %s (%s)", homeScorerName, (homeGoal.getType().equalsIgnoreCase("og")) ? "(og)" : "",
							homeGoal.getFixturetime()));
				}

				String awayAssistName = "";

				String awayScorerInFixtureId = null;

				if (model.getAwayGoals().size() > i) {
					FixtureEventModel awayGoal = model.getAwayGoals().get(i);

					awayScorerInFixtureId = awayGoal.getFixtureplayerpointid();

					TextView textFixPlayer = (TextView) view.findViewById(R.id.text_res_fix_player_away_name);
					textFixPlayer.setText(String.format("%s %s (%s)", awayGoal.getSurname(), (awayGoal.getType().equalsIgnoreCase("og")) ? "(og)" : "",
							awayGoal.getFixturetime()));
				}

				holder.matchEventsHolder.addView(view);

				// An assist belongs to a goal when its parent fixture player point id equals the
				// scorer's id; only the first match is used.
				if (homeScorerInFixtureId != null) {
					for (FixtureEventModel assist : model.getHomeAssists()) {
						if (assist.getParentfixtureplayerpointid().equalsIgnoreCase(homeScorerInFixtureId)) {
							homeAssistName = assist.getSurname();

							break;
						}
					}
				}

				if (awayScorerInFixtureId != null) {
					for (FixtureEventModel assist : model.getAwayAssists()) {
						if (assist.getParentfixtureplayerpointid().equalsIgnoreCase(awayScorerInFixtureId)) {
							awayAssistName = assist.getSurname();

							break;
						}
					}
				}

				// An assist row is added only when at least one side has an assist, and it sits
				// directly under that goal row.
				if (homeAssistName.length() > 0 || awayAssistName.length() > 0) {
					View viewFix = li.inflate(R.layout.item_of_result_and_fixtures_gray, new LinearLayout(getContext()), true);

					TextView textFixPlayerHomeName = (TextView) viewFix.findViewById(R.id.text_res_fix_player_home_name);
					TextView textFixPlayerAwayName = (TextView) viewFix.findViewById(R.id.text_res_fix_player_away_name);

					textFixPlayerHomeName.setText(homeAssistName);
					textFixPlayerAwayName.setText(awayAssistName);

					holder.matchEventsHolder.addView(viewFix);
				}
			}

			holder.matchInfoBtn.setTag(model);
			holder.matchInfoBtn.setVisibility(View.VISIBLE);

			holder.viewLineupsBtn.setVisibility(View.GONE);

			// The model's divider flag decides the final divider visibility, replacing the VISIBLE
			// set earlier in this branch.
			holder.matchCentreDiv.setVisibility((model.isShowDivider() == true) ? View.VISIBLE : View.GONE);

			// "s" shows the match time with an apostrophe in red (for example, 67 becomes "67'"),
			// "ft" shows green and "ht" shows red; any other status leaves the label as inflated.
			if (status.equalsIgnoreCase("s") == true) {
				holder.statusLbl.setText(String.format(Locale.getDefault(), "%s'", model.getMatchtime()));
				holder.statusLbl.setTextColor(getContext().getResources().getColor(R.color.MatchStateRedColour));
			} else if (status.equalsIgnoreCase("ft") == true) {
				holder.statusLbl.setText(getContext().getString(R.string.ftTitle));
				holder.statusLbl.setTextColor(getContext().getResources().getColor(R.color.MatchStateGreenColour));
			} else if (status.equalsIgnoreCase("ht") == true) {
				holder.statusLbl.setText(getContext().getString(R.string.htTitle));
				holder.statusLbl.setTextColor(getContext().getResources().getColor(R.color.MatchStateRedColour));
			}
		}
	}

	private View inflateMatchCentreHeaderHolder(ViewGroup parentView) {
		View view = li.inflate(R.layout.item_of_result_and_fixtures_title, parentView, false);

		MatchCentreHeaderHolder holder = new MatchCentreHeaderHolder();

		holder.dateLbl = (TextView) view.findViewById(R.id.dateLbl);

		view.setTag(holder);

		return view;
	}

	private void setMatchCentreHeaderData(MatchCentreHeaderHolder holder, FixtureBlockModel model) {
		holder.dateLbl.setText(model.getDateString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BaseMatchCentreModel model = getItem(position);

		if (model != null) {
			// The header flag is checked before the acca flag, and anything else is treated as a
			// fixture; a null model returns convertView unchanged.
			if (model.isFixtureBlockHeader() == true) {
				view = inflateMatchCentreHeaderHolder(parent);

				setMatchCentreHeaderData((MatchCentreHeaderHolder) view.getTag(), (FixtureBlockModel) model);
			} else if (model.isAcca() == true) {
				view = inflateMatchCentreAccaHolder(parent);

				setMatchCentreAccaHolderData((MatchCentreAccaHolder) view.getTag(), (FixtureAccaModel) model);
			} else {
				view = inflateMatchCentreViewHolder(parent);

				setMatchCentreViewHolderData((MatchCentreViewHolder) view.getTag(), (FixtureModel) model);
			}
		}

		return view;
	}
}
