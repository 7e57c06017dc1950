/*
 * Shows and hides one shared progress dialog through static methods, so any screen can start and
 * stop the loading indicator without holding a reference to it.
 */
package com.bridatro.fitepl1213.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.activity.R;

public class LoadingView extends Activity
{
	private static ProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public static void showLoading(Context context, boolean cancelable)
	{
		// Dismissing first keeps at most one tracked dialog, so a dialog still showing does not
		// lose its only reference.
		dismissLoading();
		
		try
		{
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setTitle(ApplicationContext.get().getString(R.string.pleasewait));
			loadingDialog.setMessage(ApplicationContext.get().getString(R.string.loading___));
			loadingDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void dismissLoading()
	{
		try
		{
			if (loadingDialog!=null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Cleared in finally, so the reference is dropped even when dismiss throws.
			loadingDialog = null;
		}
	}

}
