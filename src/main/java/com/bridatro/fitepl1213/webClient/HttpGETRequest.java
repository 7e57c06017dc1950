/*
 * Sends one HTTP GET to the base URI plus a method path, with the parameter map appended as a
 * query string, and keeps the UTF-8 decoded response body. performRequest sets 20-second timeouts,
 * builds the URL through encodeParams, executes the request and stores the body in result.
 * getResult only returns that stored body, so it is read after performRequest. Every caught error
 * is reported only through the boolean return value.
 */
package com.bridatro.fitepl1213.webclient;

import android.net.Uri;
import android.util.Log;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpGETRequest {
	
	private String uriStr;
	/**
	 * Stays null until a response carrying an entity has been read.
	 */
	private String result;
	
	/**
	 * @param uri - base uri of the server
	 */
	public HttpGETRequest(String uri) {
		uriStr = uri;
	}
	
	/**
	 * @param method - path to specific method
	 * @param params - params for specified method
	 */
	public boolean performRequest(String method, HashMap<String, String> params) {
		
		boolean operationSuccess = true;
		Log.i("HttpGETRequest", "performRequest() starts");
		
		// Whatever the assertion does, the if below still turns null input into a false return.
		FiTAssertExeption._assert((method != null && params != null),
				"HttpGETRequest.performRequest get wrong input parameters");
		
		if ( method != null && params != null) {
			
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Turns off the Expect: 100-continue handshake, so the request goes out without
			// waiting for an interim reply.
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			// 20000 ms, which is 20 seconds, for opening the connection and again for each wait on
			// socket data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			
			// A new client is made for each call, and the finally block shuts its connection
			// manager down.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			String uri = encodeParams(method, params);
			HttpGet httpGet = new HttpGet(uri);
	
			InputStream inputStream = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				
				if (entity != null) {
					inputStream = entity.getContent();
					
					result = Utils.convertStreamToString(inputStream, "UTF-8");

				}
				
			} catch (ClientProtocolException cpe) {
				Log.e("Client", cpe.toString());
				operationSuccess = false;
			} catch (IOException ie) {
				Log.e("Client", ie.toString());
				operationSuccess = false;
			} catch (Throwable th) {
				Log.e("Client", th.toString());
				operationSuccess = false;
			} finally {
				
				// The stream is closed before the connection manager shuts down, and a failed
				// close also counts as failure.
				if (inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("Client", e.toString());
						operationSuccess = false;
					}
				}
				httpClient.getConnectionManager().shutdown();
			}
			
			// Success rests on a non-empty body, not on the status code.
			if (result == null || "".equals(result)){
				operationSuccess = false;
			}
		}
		else {
			operationSuccess = false;
		}
		
		if (operationSuccess) {
			Log.i("HttpGETRequest", "method " + method + " performed successfully");
		} else {
			Log.w("HttpGETRequest", "method " + method + " wasn't performed");
		}
		
		return operationSuccess;
	}
	
	private String encodeParams(String method, HashMap<String, String> params) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(uriStr).append(method).append('?');
		
		boolean firstParam = true;
		Set<String> keys = params.keySet();
		
		for (String i : keys) {
			if (!firstParam) {
				sb.append('&');
			}
			else {
				firstParam = false;
			}
			
			sb.append(i).append('=').append(Uri.encode(params.get(i)));
		}
		
		String res = sb.toString();
		// Logs the base and path only, without the query string and its values.
		Log.i("HttpGETRequest", "Request uri: "+ uriStr + method);
		return res;
	}
	
	public String getResult() {
		return result;
	}
}
