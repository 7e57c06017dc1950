/*
 * Keeps one app-wide ProgressDialog in a static field. showLoading first dismisses any earlier
 * dialog, then shows a new one for the given context. dismissLoading closes it, and LoadManager
 * calls it after every response.
 */
package com.bridatro.fitepl1213;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/** Class for the global loading alert
 * @category uicomponents
 * 
 */
public class LoadingView extends Activity
{
    private static ProgressDialog loadingDialog = null;
    /*
     * LifeCycle - Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    public static void showLoading(Context aContext, boolean cancellable)
    {
        LoadingView.dismissLoading();
        loadingDialog = new ProgressDialog(aContext);
        loadingDialog.setCancelable(cancellable);
        loadingDialog.setTitle("Please wait");
        loadingDialog.setMessage("Loading ...");
        loadingDialog.show();
    }
    
    public static void dismissLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }
}
