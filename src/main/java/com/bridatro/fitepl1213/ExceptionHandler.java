/*
 * Acts as an uncaught-exception handler: it builds a plain-text report of the throwable's stack
 * trace and that of its direct cause, posts it as JSON to a crash server, and then passes the
 * exception to the handler that was the default when this object was built. Because that handler
 * is captured in the constructor, an instance must be built before it is installed as the default,
 * or it would delegate to itself. logException can also be called directly to report a caught
 * exception.
 */
package com.bridatro.fitepl1213;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Receives every exception after the report has been attempted.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;

	private static final boolean LOG_TO_WEBSIZE = true;

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used inside a
	 * synchronized block.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private static final String CRASH_SERVER = "http://crash-reports.example/crash/add";

	public ExceptionHandler() {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		logException(e, LOG_TO_WEBSIZE, true);
		// Runs after the report, which is posted synchronously, so the post finishes or fails
		// before the default handling begins.
		defaultUEH.uncaughtException(t, e);
	}

	/**
	 * Reports only one level of cause; deeper causes are left out. The Cause header and its
	 * closing rule are written even when the cause is null, leaving that section empty.
	 */
	public static void logException(Throwable e, boolean logHttp, boolean logSdCard) {
		int i;
		StackTraceElement[] arr = e.getStackTrace();
		String report = e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		// The actual exception may be wrapped, so report its cause as well
		report += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}
		report += "-------------------------------\n\n";

		if (logHttp) {
			sendRequest(report);
		}
	}

	/**
	 * Wraps the JSON object in a single URL-encoded form field named "post". Any exception is
	 * caught and printed, so a failed post never throws back into the crash path, and the finally
	 * block shuts the client down each time.
	 */
	private static void sendRequest(String body) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(CRASH_SERVER);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			JSONObject json = new JSONObject();
			json.put("udid", "0");
			json.put("stacktrace", body);
			synchronized (TIME_FORMAT) {
				json.put("date", TIME_FORMAT.format(new Date()));
			}
			json.put("appname", "Zequr Android");

			nameValuePairs.add(new BasicNameValuePair("post", json.toString()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				response.getEntity().writeTo(os);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
