/*
 * Sends a POST whose body is the parameter map in application/x-www-form-urlencoded form, and
 * keeps the UTF-8 decoded response body for getResult. performRequest sets 20-second timeouts,
 * builds the URL with generateUrl and the form entity with getnerateParam, then executes the
 * request and reads the body. The client is shut down in all cases. Success needs a non-empty
 * body, and caught errors give a false return.
 */
package com.bridatro.fitepl1213.webclient;

import android.util.Log;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpPOSTRequest {
	
	private String uriStr;
	private String result;
	
	/**
	 * @param uri - base uri of the server
	 */
	public HttpPOSTRequest(String uri) {
		uriStr = uri;
	}
	
	/**
	 * @param method - path to specific method
	 * @param params - params for specified method
	 */
	public boolean performRequest(String method, HashMap<String, String> params) {
		
		boolean operationSuccess = true;
		Log.i("HttpPOSTRequest", "performRequest() starts");
		
		FiTAssertExeption._assert((method != null && params != null),
				"HttpPOSTRequest.performRequest get wrong input parameters");
		
		if (method != null && params != null) {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			// Sets the same flag as setUseExpectContinue above, this time through its parameter
			// name.
			httpParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			String uri = generateUrl(method);
			HttpPost httpPost = new HttpPost(uri);
			
			// Returns null only when UrlEncodedFormEntity throws UnsupportedEncodingException.
			HttpEntity httpEntity = getnerateParam(params);
			// only parameter names are logged, values may hold credentials
			Log.e("HttpPOSTRequest",  params.keySet().toString());
			httpPost.setEntity(httpEntity);
	
			try {
				HttpResponse response = httpClient.execute(httpPost);
				
				HttpEntity entity = response.getEntity();
				
				if (entity != null) {
	
					InputStream inputStream = entity.getContent();
					
					try {
						// Decoded as UTF-8, like the GET and multipart requests.
						result = Utils.convertStreamToString(inputStream, "UTF-8");
					} finally {
						// Runs even if the conversion throws. A failure to close is caught below
						// as an IOException.
						inputStream.close();
					}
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
				// Releases this call's connections whether the request succeeded or not.
				httpClient.getConnectionManager().shutdown();
			}
			
			// A response without an entity, or with an empty body, counts as failure even when no
			// exception was thrown.
			if (result == null || "".equals(result)){
				operationSuccess = false;
			}
			
			if (operationSuccess) {
				Log.i("HttpPOSTRequest", "method " + method + " performed successfully");
			} else {
				Log.w("HttpPOSTRequest", "method " + method + " wasn't performed");
			}
		}
		else {
			operationSuccess = false;
		}
		return operationSuccess;
	}
	
	/**
	 * Example: {user="a b", pw="x&y"} encodes as "user=a+b&pw=x%26y", with pairs in HashMap order.
	 * Form encoding turns a space into '+', while the GET request writes "%20".
	 */
	private HttpEntity getnerateParam(HashMap<String, String> params) {
		
		List<NameValuePair> res = new ArrayList<NameValuePair>();
		
		Set<String> keys = params.keySet();
		for(String key : keys) {
			res.add(new BasicNameValuePair(key, params.get(key)));
		}
		UrlEncodedFormEntity res1 = null;
		try {
			// Without a charset argument, HttpClient 4 encodes the form using its default content
			// charset, ISO-8859-1.
			res1 = new UrlEncodedFormEntity(res);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("HttpPOSTRequest", e + "");
		}
		
		return res1;
	}
	
	private String generateUrl(String method) {
		
		String res = uriStr + method;
		Log.i("HttpPOSTRequest", "Request uri: "+ res);
		
		return res;
	}
	
	public String getResult() {
		return result;
	}
}
