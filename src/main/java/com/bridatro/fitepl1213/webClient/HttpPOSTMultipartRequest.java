/*
 * Sends a multipart/form-data POST to the base URI plus a method path and keeps the UTF-8 decoded
 * response body for getResult. Each map entry becomes one part, either a file or a string
 * according to its RequestParamType tag. performRequest builds the URL with generateUrl and the
 * entity with getnerateParam, then executes the request, reads the body and shuts the client down.
 * Network and read errors are caught and turn into a false return.
 */
package com.bridatro.fitepl1213.webclient;

import android.util.Log;
import android.util.Pair;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpPOSTMultipartRequest {
	
	private String uriStr;
	private String result;
	
	/**
	 * The tag chooses the cast for the Pair's Object: File for FILE_PARAM, String for
	 * STRING_PARAM. A value of the other type throws ClassCastException.
	 */
	enum RequestParamType{
		FILE_PARAM,
		STRING_PARAM;
	}
	/**
	 * @param uri - base uri of the server
	 */
	public HttpPOSTMultipartRequest(String uri) {
		uriStr = uri;
	}
	
	/**
	 * @param method - path to specific method
	 * @param params - params for specified method
	 */
	public boolean performRequest(String method, HashMap<String, Pair<RequestParamType, Object>> params) {
		
		boolean operationSuccess = true;
		Log.i("HttpPOSTMultipartRequest", "performRequest() starts");
		
		FiTAssertExeption._assert((method != null && params != null),
				"HttpPOSTMultipartRequest.performRequest get wrong input parameters");
		
		if (method != null && params != null) {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			String uri = generateUrl(method);
			HttpPost httpPost = new HttpPost(uri);
			
			// The entity is built outside the try, so an exception thrown while building the parts
			// reaches the caller instead of becoming a false return.
			HttpEntity httpEntity = getnerateParam(params);
			httpPost.setEntity(httpEntity);
			
			try {
				HttpResponse response = httpClient.execute(httpPost);
				
				HttpEntity entity = response.getEntity();
				
				if (entity != null) {
	
					InputStream inputStream = entity.getContent();
					
					// The inner finally closes the stream even when conversion throws. An
					// IOException from close goes to the outer catch.
					try {
						result = Utils.convertStreamToString(inputStream, "UTF-8");
					} finally {
						inputStream.close();
					}
				}
				
			} catch (ClientProtocolException cpe) {
				Log.e("HttpPOSTMultipartRequest", cpe.toString());
				operationSuccess = false;
			} catch (IOException ie) {
				Log.e("HttpPOSTMultipartRequest", ie.toString());
				operationSuccess = false;
			} catch (Throwable th) {
				Log.e("HttpPOSTMultipartRequest", th.toString());
				operationSuccess = false;
			} finally {
				// Runs on success and on failure, releasing the connections of this call's client.
				httpClient.getConnectionManager().shutdown();
			}
			
			// An absent or empty body counts as failure, whatever the status code.
			if (result == null || "".equals(result)){
				operationSuccess = false;
			}
			
			if (operationSuccess) {
				Log.i("HttpPOSTMultipartRequest", "method " + method + " performed successfully");
			} else {
				Log.w("HttpPOSTMultipartRequest", "method " + method + " wasn't performed");
			}
		}
		else {
			operationSuccess = false;
		}
		return operationSuccess;
	}
	
	/**
	 * Each map key becomes a part name, added in HashMap iteration order.
	 */
	private HttpEntity getnerateParam(HashMap<String, Pair<RequestParamType, Object>> params) {
		
		Set<String> keys = params.keySet();
		
		MultipartEntity res = new MultipartEntity();
		
		for(String key : keys) {
			Pair<RequestParamType, Object> tempPair = params.get(key);
			switch(tempPair.first) {
			case FILE_PARAM:
				FileBody tempF = new FileBody((File) tempPair.second);
				res.addPart(key, tempF);
				break;
			case STRING_PARAM:
				try {
					// If this constructor throws UnsupportedEncodingException, only this part is
					// left out and the request is still sent with the rest.
					StringBody tempS = new StringBody((String) tempPair.second);
					res.addPart(key, tempS);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e("HttpPOSTMultipartRequest", e + "");
				}
				break;
			// The two constants both have cases, so this branch runs only if a constant is added
			// to RequestParamType without a matching case.
			default:
				FiTAssertExeption._assert(false,
						"HttpPOSTMultipartRequest.getnerateParam logic error. Default switch statment works.");
			}
		}
		
		return res;
	}
	
	private String generateUrl(String method) {
		
		String res = uriStr + method;
		Log.i("HttpPOSTMultipartRequest", "Request uri: "+ res);
		
		return res;
	}
	
	public String getResult() {
		return result;
	}
}
