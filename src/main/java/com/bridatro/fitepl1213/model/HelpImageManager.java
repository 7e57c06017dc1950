/*
 * Lazily created process-wide singleton that downloads one bitmap from a configurable URL and
 * caches it behind soft references keyed by that URL. Callers set the URL with setURL, then call
 * getImage, which returns the cached bitmap or fetches it with HTTP GET and decodes it.
 * haveInCatch reports whether a cached copy is still held. When decoding runs out of memory,
 * loading retries with a growing sample size kept in the shared scale field. The instance
 * registers itself with SingletonHolder when it is created.
 */
package com.bridatro.fitepl1213.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridatro.fitepl1213.SingletonHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class HelpImageManager {
	private static volatile HelpImageManager self;
	private String URL_PATTERN;
	/**
	 * Values are soft references, so the garbage collector may clear a bitmap under memory
	 * pressure; this is why every reader checks for a null referent.
	 */
	private HashMap<String, SoftReference<Bitmap>> helpImage = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Sample size for the next decode attempt. It goes back to 1 after any decode that returns
	 * without error, and it is incremented on each OutOfMemoryError.
	 */
	int scale = 1;
	

    public void setActivity(Activity act) {}
	public void setURL(String URL) {
		URL_PATTERN = URL;
	}
	
	public String getURL() {
		return URL_PATTERN;
	}
	
	private HelpImageManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	public static HelpImageManager getInsatnce() {
        if(self == null) {
        	synchronized (HelpImageManager.class) {
        		if(self == null) 
        			self = new HelpImageManager();
			}
        }
        return self;
    }
	
	
	/**
	 * True only when the current URL has an entry whose bitmap has not been cleared.
	 */
	public boolean haveInCatch () {
		
		if (helpImage.containsKey(URL_PATTERN)) {
			if (helpImage.get(URL_PATTERN).get() == null) //Reference to the object is Null so the data is deleted
				return false;
			else
				return true;	
		}
		return false;
	}
	
	/**
	 * Reloads when the entry is absent or its bitmap was collected. A failed download yields null,
	 * and that null is still stored, so the next call sees an empty reference and tries the
	 * download again.
	 */
	public Bitmap getImage () {
		Bitmap bitmap = null;
		if (helpImage.containsKey(URL_PATTERN)) {
			SoftReference<Bitmap> ref = helpImage.get(URL_PATTERN);
			if (ref != null)
				bitmap = ref.get();
			
			if (bitmap == null) { //Reference to the object is Null so the data is deleted
				helpImage.remove(URL_PATTERN);
				bitmap = getImageBitmap();
				putImage(URL_PATTERN, bitmap);
			}
		}
		else {
			bitmap = getImageBitmap();
			putImage(URL_PATTERN, bitmap);
		}
			
			
		return bitmap;
	}
	
	private void putImage(String url_pattern, Bitmap bitmap) {
		helpImage.put(url_pattern, new SoftReference<Bitmap>(bitmap));
	}
	
	private Bitmap getImageBitmap() {
		BitmapFactory.Options bmOptions;
		bmOptions = new BitmapFactory.Options();
		bmOptions.inTempStorage = new byte[16 * 1024];
		
		return LoadImage(HelpImageManager.getInsatnce().getURL(), bmOptions);
	}
	
	
	private Bitmap LoadImage (String URL, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		InputStream in = null;

		
		// Recursion stops once scale passes 32, because the call then returns null without
		// connecting. With repeated OutOfMemoryErrors, scale rises 2, 3 … 33, which allows at most
		// 32 decode attempts.
		if (scale <= 32)
		{
			try
			{
				in = OpenHttpConnection(URL);
				// A null stream, from a non-200 response or a swallowed error, makes decodeStream
				// return null rather than throw.
				bitmap = BitmapFactory.decodeStream(in, null, options);
				// Any decode that returns, even with a null result, resets the sample size so that
				// the next image starts at full resolution.
				scale = 1;
				if (in != null)
					in.close();
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				// Closes the half-read stream and requests a collection before retrying, so that
				// the retry can use the memory the failed decode held.
				System.gc();
				// retry with a larger sample size
				scale++;
				// The fresh options carry inSampleSize = scale, so the retry decodes at 1/scale of
				// the width and height. For example, scale 2 loads a 1000x800 image as 500x400.
				BitmapFactory.Options bmOptions;
				bmOptions = new BitmapFactory.Options();
				bmOptions.inTempStorage = new byte[16 * 1024];
				bmOptions.inSampleSize = scale;

			
				bitmap = LoadImage(URL, bmOptions);
				// once the retries are used up, start again at full size for the next image
				if (scale > 32)
					scale = 1;
				
			}
		}
		return bitmap;
	}

	/**
	 * Returns the body stream only for HTTP 200. Any other status disconnects and returns null,
	 * and any exception after the connection is opened is swallowed, which also gives null. A
	 * malformed URL still throws from new URL and is caught in LoadImage as an IOException.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException
	{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				inputStream = httpConn.getInputStream();
			}
			else
			{
				httpConn.disconnect();
			}
		}
		catch (Exception ex)
		{
		}
		return inputStream;
	}
}
