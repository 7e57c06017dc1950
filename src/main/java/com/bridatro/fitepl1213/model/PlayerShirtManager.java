/*
 * Downloads shirt images by abbreviation and caches them in a map of soft references, so the
 * garbage collector can reclaim images under memory pressure. A single lazily created instance
 * registers itself with SingletonHolder when it is constructed. getImage serves from the cache,
 * re-downloading on a miss or a cleared reference, and stores whatever it gets. haveInCatch only
 * reports whether a live image is cached. Goalkeeper shirts take the same path under a fixed key.
 */
package com.bridatro.fitepl1213.model;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bridatro.fitepl1213.SingletonHolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class PlayerShirtManager {
    private static final String URL_PATTERN = "http://content.kitstore.example/teamshirtimages/iPhone/%s.png";
    private static final String GOALKEEPER_TAG = "goalkeeper";
    /**
     * 20 * 1000 = 20000 milliseconds, passed to setConnectTimeout, so it bounds only connection
     * setup, not reading the image.
     */
    private static final int DOWNLOAD_TIMEOUT = 20 * 1000;

    /**
     * Volatile so the double-checked locking in getInsatnce publishes a fully constructed
     * instance.
     */
    private static volatile PlayerShirtManager self = null;
    /**
     * An entry can stay in the map after its referent has been cleared, so the key alone does not
     * prove an image is available.
     */
    private  HashMap<String, SoftReference<BitmapDrawable>> shirts = new HashMap<String, SoftReference<BitmapDrawable>>();

    private PlayerShirtManager() {
        SingletonHolder.getInsatnce()
                .registerSingleton(this);
    }

    public static PlayerShirtManager getInsatnce() {
        if (self == null) {
            synchronized (PlayerShirtManager.class) {
                // The second check under the lock makes two threads that both passed the first
                // check create only one instance.
                if (self == null) {
                    self = new PlayerShirtManager();
                }
            }
        }

        return self;
    }

    public boolean haveInCatch(String abbr) {
        boolean res = false;
        if (shirts.containsKey(abbr)) {
            // A key whose reference was cleared counts as not cached.
            if (shirts.get(abbr).get() != null) {
                res = true;
            }
        }

        return res;
    }

    /**
     * recreate finished image by abbr from server if need
     * in normal behavior - both methods haveInCatch and getImage must return true/not-null
     * @param abbr - abbreviation of shirt
     * @return BitmapDrawable if successful, otherwise - null
     */
    public BitmapDrawable getImage(String abbr) {
        BitmapDrawable res;

        if (shirts.containsKey(abbr)) {
            SoftReference<BitmapDrawable> ref = shirts.get(abbr);
            res = ref.get();
            // The garbage collector cleared the image, so the stale entry is dropped and the image
            // downloaded again.
            if (res == null) {
                shirts.remove(abbr);
                res = getImageBitmap(abbr);

                // put to the catch
                putImage(abbr, res);
            }
        } else {
            // The result is stored even when it is null, and a reference to null reads back as
            // cleared, so the next call downloads again.
            res = getImageBitmap(abbr);

            // put to the catch
            putImage(abbr, res);
        }
        return res;
    }

    private void putImage(String key, BitmapDrawable d) {
        shirts.put(key, new SoftReference<BitmapDrawable>(d));
    }

    public boolean haveGoalkeeperInCatch() {
        return haveInCatch(PlayerShirtManager.GOALKEEPER_TAG);
    }

    public BitmapDrawable getGoalkeeperImage() {
        return getImage(PlayerShirtManager.GOALKEEPER_TAG);
    }

    private BitmapDrawable getImageBitmap(String abbr) {
        // %s takes the abbreviation, so "goalkeeper" requests the file goalkeeper.png under the
        // fixed image path.
        final String url = String.format(URL_PATTERN, abbr);

        BitmapDrawable bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // The finally block closes both streams whether decoding succeeds or throws.
            try {
                bm = new BitmapDrawable(bis);
            } finally {
                bis.close();
                is.close();
            }
        } catch (IOException e) {
            Log.e("PlayerShirtManager", "getImageBitmap Error getting bitmap with abbr=" + abbr, e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }
}
