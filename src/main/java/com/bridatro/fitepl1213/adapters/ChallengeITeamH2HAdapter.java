/*
 * Fills each head-to-head challenge row with a team's medium badge, team name and manager's full
 * name. The badge drawable is looked up by reflection on the generated drawable class, using a
 * name built from the team's badge id. When no drawable has that name, the image is cleared so a
 * recycled row shows no stale badge.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.util.Log;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.lang.reflect.Field;
import java.util.List;

public class ChallengeITeamH2HAdapter extends ArrayAdapter<MiniLeaguesTeams>
{
	private Activity context;
	private List<MiniLeaguesTeams> list;
	private Class<R.drawable> res;

	public ChallengeITeamH2HAdapter (Activity context, List<MiniLeaguesTeams> list)
	{
		super(context, R.layout.item_of_challenge_iteam_h2h, list);
		this.context = context;
		this.list = list;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_challenge_iteam_h2h, null, true);
		}

		ImageView imageTeam = (ImageView) rowView.findViewById(R.id.img_challenge_iteam_h2h_team);
		String resName = Utils.generateBadgeName(list.get(position).bageId, FiTConfig.Badge_Size.kMedium);
		try {
			res = R.drawable.class;
			// getField finds only public fields; a name with no match throws NoSuchFieldException,
			// which the catch below handles.
			Field field = res.getField(resName);
			// Drawable ids are static fields, so null is passed in place of an instance.
			int drawableId = field.getInt(null);
			Drawable drawable = context.getResources().getDrawable(drawableId);
			imageTeam.setImageDrawable(drawable);
		} catch (Exception e) {
			// no badge drawable for this team; clear any badge left from a recycled row
			Log.w("ChallengeITeamH2HAdapter", "No badge drawable: " + resName, e);
			imageTeam.setImageDrawable(null);
		}

		TextView miniLeagueTeamName = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_name);
		miniLeagueTeamName.setText(list.get(position).teamName);

		TextView miniLeagueTeamTeamMGR = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_mgr);
		// First and last name are joined with a single space.
		miniLeagueTeamTeamMGR.setText(list.get(position).managerFirstName + " " + list.get(position).managerLastName);
		return rowView;
	}
}
