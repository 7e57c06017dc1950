/*
 * A dialog that shows a credit competition's entry fee, its pot and a live countdown to the
 * deadline. A Timer ticks every second on its own thread. FireTask posts a message to mHandler,
 * which updates the label on the handler's thread. Enter calls enterCreditComp on the hosting
 * context, so that context must be a CreditCompetitionsActivity. Both buttons and onStop cancel
 * the timer.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.fitepl1213.model.CreditCompsPageData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CreditCompEntryDialog extends Dialog
{
	private CreditCompsPageData.CreditCompSummary comp;
	private Timer timer;
	private Date deadline;
	private TextView closeDate;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so setText runs there and
	 * not on the Timer thread.
	 */
	public Handler mHandler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			closeDate.setText(timeUntilDeadline());		
		}
	};
	
	
	public CreditCompEntryDialog(Context context, CreditCompsPageData.CreditCompSummary aComp)
	{
		super(context, R.style.NewDialog);
		comp = aComp;
		
		setContentView(R.layout.dialog_alertbox_base_enter_creditcomp);

		TextView fee = (TextView) findViewById(R.id.text_cc_entry_fee);
		fee.setText(String.format("%d F/c", comp.entry));

		TextView pot = (TextView) findViewById(R.id.text_cc_pot);
		// Shows the larger of pot and minPot: with pot 40 and minPot 100 it shows "100 F/c".
		Integer value = comp.pot > comp.minPot ? comp.pot : comp.minPot;
		pot.setText(String.format("%d F/c", value));
		
		closeDate = (TextView) findViewById(R.id.text_cc_close_date);
		// The deadline string is read as UTC; a parse failure leaves it null.
		deadline = convertToDate(comp.deadline);
		startTimer();
		
		Button cancelB = (Button)findViewById(R.id.btn_dialog_alertbox_base_cancel);
		View.OnClickListener buttonListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				stopTimer();
				dismiss();
			}
		};
		cancelB.setOnClickListener(buttonListener);
		
		Button enterB = (Button)findViewById(R.id.btn_dialog_alertbox_base_enternow);
		View.OnClickListener bListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				((CreditCompetitionsActivity) context).enterCreditComp(comp.creditCompId);
				stopTimer();
				dismiss();
			}
		};
		enterB.setOnClickListener(bListener);
	}
	
	public void startTimer()
	{
		timer = new Timer();
		// The first tick fires immediately, then one every 1000 ms.
		timer.scheduleAtFixedRate(new FireTask(), 0, 1000);
	}
	
	private String timeUntilDeadline()
	{
		String ret = "CLOSED";
		Date current = new Date();
		// Once the current time is past the deadline, the label shows CLOSED.
		if (!current.after(deadline))
		{
			// Example: 93784 s gives 1 day, 7384 s left, so 2 h, 3 min, 4 s, shown as "1 : 02 : 03
			// : 04".
			long diff_secs = (deadline.getTime() - current.getTime()) / 1000;
			long days = diff_secs / (60 * 60 * 24);
			long hours = (diff_secs % (60 * 60 * 24)) / (60 * 60);
			long minutes = (diff_secs % (60 * 60)) / 60;
			long seconds = diff_secs % 60;

			String formatStr = "%d : %02d : %02d : %02d";
			ret = String.format(formatStr, days, hours, minutes, seconds);
		}
		return ret;
	}
	
	public void stopTimer()
	{
		// Cancel stops further ticks and purge drops the cancelled task; the buttons and onStop
		// may both call this.
		timer.cancel();
		timer.purge();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		stopTimer();
	}
	
	private Date convertToDate(String string)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		Date date = null;
		try
		{
			date = dateFormat.parse(string);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}
	
	class FireTask extends TimerTask
	{
		@Override
		public void run()
		{
			mHandler.obtainMessage(1).sendToTarget();
		}	
	}
	
	protected static final String CreditCompetitionsActivity = null;
}
