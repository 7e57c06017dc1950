/*
 * Lazily created singleton that fetches a bitmap from whatever URL was last set and keeps it in a
 * soft-reference cache keyed by URL. setURL must come before getImage, which either returns the
 * cached bitmap or downloads and decodes it. A download that runs out of memory retries with a
 * larger sample size, and that size is tracked in the instance-wide scale field. The instance
 * registers itself with SingletonHolder on creation.
 */
package com.bridatro.fitepl1213.model;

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

public class ImageManager {
	private static volatile ImageManager self;
	private String URL_PATTERN;
	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure, so a present
	 * key does not guarantee a usable image.
	 */
	private HashMap<String, SoftReference<Bitmap>> helpImage = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Current decode sample size, shared by all loads: it is raised by one per OutOfMemoryError
	 * and reset to 1 after a decode returns.
	 */
	int scale = 1;
	

	public void setURL(String URL) {
		URL_PATTERN = URL;
	}
	
	public String getURL() {
		return URL_PATTERN;
	}
	
	private ImageManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static ImageManager getInsatnce() {
        if(self == null) {
        	synchronized (ImageManager.class) {
        		if(self == null) 
        			self = new ImageManager();
			}
        }
        return self;
    }
	
	/**
	 * False both when the URL was never loaded and when its bitmap has since been collected.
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
	 * A missing or collected entry triggers a fresh download. A null result is cached as an empty
	 * reference, so the next call retries instead of reusing the failure.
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
		
		return LoadImage(ImageManager.getInsatnce().getURL(), bmOptions);
	}
	
	
	private Bitmap LoadImage (String URL, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		InputStream in = null;

		
		// Guard that ends the retries: after scale reaches 33, the call returns null at once, so
		// at most 32 decodes are tried for one image.
		if (scale <= 32)
		{
			try
			{
				in = OpenHttpConnection(URL);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				// Resets after any returned decode, including one with a null result from an
				// unreadable or missing stream.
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
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e2)
					{
						e2.printStackTrace();
					}
				}
				// Frees the failed attempt's stream and requests a collection before the smaller
				// retry.
				System.gc();
				// retry with a larger sample size
				scale++;
				BitmapFactory.Options bmOptions;
				// The retry decodes at 1/scale resolution per side; scale 3 turns a 900x600 image
				// into 300x200.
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
	 * Returns the response stream only when the status is 200. Other statuses disconnect and
	 * return null, and exceptions after the connection opens are swallowed into null.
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
