/*
 * Shows the previous and next transfer deadlines in a dialog, with a live countdown to each. The
 * constructor sends two async requests, and their replies come back through the two setResponse
 * overloads. The fixtures reply picks the deadlines around the current time and fills the date
 * headers. The server-time reply seeds current and, if the dialog is showing, starts a one-second
 * timer. Each tick goes through mHandler, which advances current, refreshes both countdowns and
 * recomputes the deadlines once the next one has passed; OK or onStop stops the ticks.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.webclient.AQueryResponseListener;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferDeadlineDialog extends Dialog implements AQueryResponseListener
{
	/**
	 * Created anew by each startTimer call; stopTimer cancels it but keeps the reference.
	 */
	private Timer timer;
	private String TAG = TransferDeadlineDialog.class.getCanonicalName();
	private TextView nextTime;
	private TextView previousTime;
	private JSONArray fixtures;

	/**
	 * Latest deadline already passed; updateDeadlines never clears it, so it keeps its old value
	 * when a run finds no passed block.
	 */
	private Date previous;
	private Date next;
	/**
	 * Server time from the getTime reply, advanced one second per tick; null until that reply
	 * arrives.
	 */
	private Date current;
	/**
	 * Taken from the fixtureweekid of the last row read, and shown in the no-fixtures messages.
	 */
	private int currentGameweek;


	public TransferDeadlineDialog(Context context)
	{
		super(context, R.style.NewDialog);
		setContentView(R.layout.dialog_alertbox_base_transferdeadline);

		nextTime = (TextView) findViewById(R.id.next_deadline_time);
		previousTime = (TextView) findViewById(R.id.previous_deadline_time);

		final Button okB = (Button) findViewById(R.id.btn_dialog_alertbox_base_ok);
		View.OnClickListener buttonListener = new View.OnClickListener() {
			public void onClick(View v) {
				stopTimer();
				dismiss();
			}
		};
		okB.setOnClickListener(buttonListener);
		
		getFixturesInformation();
		getTime();
	}
	
	private void getFixturesInformation()
	{
		String url_tmp = "https://api.fixtureservice.example/public/v1.0/getFixtures?sessionid=%s&fixtureweekid=%d";
		String sessionId = SessionManager.getInstance().getDefaultSessionID();

		int gameWeekId = 0;
		String url = String.format(url_tmp, sessionId, gameWeekId);

		ClientOperation.getInstance().AQueryPostRequestForJSONArray(
				getContext(),
				this,
				url,
				null,
				FiTConfig.REQUEST_ID.kGetFixtures);
	}

	private void getTime()
	{
		ClientOperation.getInstance().AQueryPostRequestForJSONObject(
				getContext(),
				this,
				"http://api.fixtureservice.example/public/v1.0/getTime",
				null,
				FiTConfig.REQUEST_ID.kGetTime);
	}

	/**
	 * Parses server time in yyyy-MM-dd HH:mm:ss form as UTC; on a ParseException it prints the
	 * trace and returns null.
	 */
	private Date convertToDate(String timeString)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		Date date = null;
		try {
			date = dateFormat.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Deadlines are chosen against server time once it is known, else the device clock. The
	 * loop stops at the first deadline still ahead, so previous is the latest past deadline only
	 * if blocks arrive in time order.
	 */
	private void updateDeadlines()
	{
		int fixtureBlockId = 0;
		Date now = current != null ? current : new Date();
		// Reset so that when no block lies ahead it stays null and the header shows the
		// no-upcoming message.
		next = null;
		for (int i = 0; i < fixtures.length(); i++) {
			try {
				JSONObject dict = fixtures.getJSONObject(i);

				String tmp_str = dict.getString("fixtureweekid");
				currentGameweek = Integer.parseInt(tmp_str);

				int blockId = Integer.parseInt(dict.getString("fixtureblockid"));
				// Rows of one block share a kickoff, so only the first row of each run of equal
				// block ids is timed; a first block numbered 0 matches the starting value and is
				// skipped.
				if (blockId != fixtureBlockId) {

					fixtureBlockId = blockId;

					String timeString = dict.getString("fixtureblocktime");
					Date deadline = convertToDate(timeString);
					// the transfer deadline is 10 minutes before the block kicks off
					deadline.setMinutes(deadline.getMinutes() - 10);

					if (now.before(deadline)) {
						next = deadline;
						break;
					} else {
						previous = deadline;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateDisplayHeaders();
	}

	private void updateDisplayHeaders()
	{
		if (previous == null) {
			TextView textView = (TextView) findViewById(R.id.previous_deadline_date);
			textView.setText("No previous fixtures in\r\nGameweek " + currentGameweek);
			previousTime.setText("");
		} else {
			TextView textView = (TextView) findViewById(R.id.previous_deadline_date);
			String prevDeadString = displayStringForDate(previous);
			textView.setText(prevDeadString);
		}

		if (next == null) {
			TextView textView = (TextView) findViewById(R.id.next_deadline_date);
			textView.setText("No upcoming fixtures in\r\nGameweek " + currentGameweek);
			nextTime.setText("");
		} else {
			TextView textView = (TextView) findViewById(R.id.next_deadline_date);
			textView.setText(displayStringForDate(next));
		}
	}

	/**
	 * Formats a deadline in the device time zone as weekday, date and time on two lines, then adds
	 * the kickoff ten minutes later, so a 2.50PM deadline ends in "2.50PM (3.00PM KO)".
	 */
	public String displayStringForDate(Date date)
	{
		Date localTime = Utils.getDateInTimeZone(date, TimeZone.getDefault().getID());;

		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM yyyy\r\nh.mma");
		String deadline = dateFormat.format(localTime);

		SimpleDateFormat timeFormat = new SimpleDateFormat("h.mma");
		// Cloned so the ten-minute shift leaves localTime, already formatted above, unchanged.
		Date ko = (Date) localTime.clone();
		ko.setMinutes(ko.getMinutes() + 10);
		String kickoff = timeFormat.format(ko);

		return deadline + " (" + kickoff + " KO)";
	}

	public void startTimer ()
	{
		timer = new java.util.Timer();
		// The first tick fires at once, then one every 1000 ms on the timer's own thread.
		timer.scheduleAtFixedRate(new FireTask(), 0, 1000);
	}

	public void stopTimer()
	{
		if(timer!=null)
		{
			timer.cancel();
			// purge drops the cancelled task from the timer's queue.
			timer.purge();
		}
	}

	@Override
	protected void onStop()
	{
		stopTimer();
		super.onStop();
	}

	/**
	 * Returns the gap between current and other, swapping them so a past deadline also gives a
	 * positive count. For 90061 s: 1 day leaves 3661 s, which is 1 hour, and the 61 s left are 1
	 * min and 1 s, giving "1 : 01 : 01 : 01".
	 */
	private String timeUntil(Date other)
	{
		Date start = current;
		Date end = other;
		if (current.after(other)) {
			start = other;
			end = current;
		}

		long diff = end.getTime() - start.getTime();
		long diff_secs = diff / 1000;

		long days = diff_secs / (60 * 60 * 24);
		long hours = diff_secs % (60 * 60 * 24) / (60 * 60);
		long mins = diff_secs % (60 * 60) / 60;
		long secs = diff_secs % 60;

		String format = "%d : %02d : %02d : %02d";
		return String.format(format, days, hours, mins, secs);
	}

	class FireTask extends TimerTask
	{
		public void run()
		{
			// Relays the tick to mHandler, because the views must be updated on the thread whose
			// looper the handler was created on, not on the timer thread.
			mHandler.obtainMessage(1).sendToTarget();
		}
	}

	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Moves current on with each tick instead of reading the clock, so the countdown
			// follows server time.
			current.setSeconds(current.getSeconds() + 1);

			if (next != null) {
				nextTime.setText(timeUntil(next));

				// Once next has passed, the recompute makes it previous and picks the following
				// block as next.
				if (current.after(next)) {
					updateDeadlines();
				}
			}

			if (previous != null) {
				previousTime.setText(timeUntil(previous));
			}
		}
	};

	@Override
	public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestId)
	{
		if (null != response && requestId == FiTConfig.REQUEST_ID.kGetTime) {
			JSONObject object = response.optJSONObject("description");
			String time_str = object.optString("time");
			current = convertToDate(time_str);

			// If the dialog is not yet showing, no timer is started here.
			if (isShowing())
				startTimer();
		}
	}

	@Override
	public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestId)
	{
		if (null != response && requestId == FiTConfig.REQUEST_ID.kGetFixtures) {
			// Kept so the handler can rerun updateDeadlines whenever a deadline passes.
			fixtures = response;
			updateDeadlines();
		}
	}

}
