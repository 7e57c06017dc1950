/*
 * Keeps cached JSON strings as files under a DataCache folder in the app's private files
 * directory, one file per key. A single instance is created lazily and makes that folder when it
 * is built. Each store, retrieve and last-update call rebuilds the file path from the key passed
 * through Utils.hashString, so the same key maps to the same file. clearCaches deletes the
 * folder's files. The constructor reads ApplicationContext.get(), so the first getInstance call
 * must come after ApplicationContext is set up.
 */
package com.bridatro.fitepl1213;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public class DataStore {

    private static DataStore _instance;
    public final String datacache_dir = "DataCache";

    private void initStore() {

    }

    private DataStore() {
        checkAndCreateDirectory(this.datacache_dir);
        this.initStore();
    }

    public static void initInstance() {
        if(_instance == null) {
            _instance = new DataStore();
        }
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static DataStore getInstance() {
        if(_instance == null) {
            DataStore.initInstance();
        }
        return _instance;
    }

    public void storeCachedJSON(String json, String key) {
        this.storeOfflineData(json, key, this.datacache_dir);
    }

    public String retrieveCachedJSON(String key) {
        return this.retrieveOfflineData(key, this.datacache_dir);
    }

    public Date lastUpdateForCachedJSON(String key) {
        return this.modificationDateForOfflineData(key, this.datacache_dir);
    }

    public void clearCaches() {
        this.clearCache(this.datacache_dir);
    }

    /**
     * Deletes only the direct entries of the folder, and does nothing when the folder does not
     * exist.
     */
    private void clearCache(String subDir) {
        String localPath = ApplicationContext.get().getFilesDir().getAbsolutePath() + File.separator + subDir;
        File localDir = new File(localPath);

        if (localDir.isDirectory()) {
            String[] children = localDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(localDir, children[i]).delete();
            }
        }
    }

    /**
     * FileOutputStream truncates any existing file, so storing under a key replaces its earlier
     * data. Errors are printed and swallowed, so the caller gets no sign that the write failed.
     */
    private void storeOfflineData(String data, String fileName, String subDir) {
        String localPath = ApplicationContext.get().getFilesDir().getAbsolutePath();
        File localFile = new File(localPath + File.separator + this.datacache_dir + File.separator + Utils.hashString(fileName));
        try {
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(localFile));
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the file even when write throws.
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or reading fails.
     */
    private String retrieveOfflineData(String fileName, String subDir) {
        String localPath = ApplicationContext.get().getFilesDir().getAbsolutePath();
        File localFile = new File(localPath + File.separator + this.datacache_dir + File.separator + Utils.hashString(fileName));
        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(localFile));
            try {
                BufferedReader reader = new BufferedReader(in);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a file holding the lines a and b comes
                    // back as "ab".
                    sb.append(line);
                }

                return sb.toString();
            } finally {
                in.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the file's last-modified time, or null when nothing is stored for the key.
     */
    private Date modificationDateForOfflineData(String fileName, String subDir) {
        String localPath = ApplicationContext.get().getFilesDir().getAbsolutePath();
        File localFile = new File(localPath + File.separator + this.datacache_dir + File.separator + Utils.hashString(fileName));
        if(localFile.exists()) {
            return new Date(localFile.lastModified());
        }
        return null;

    }

    /**
     * Returns true when the folder already exists or mkdirs creates it, and false otherwise.
     */
    private boolean checkAndCreateDirectory(String subDir) {
        String localPath = ApplicationContext.get().getFilesDir().getAbsolutePath();
        File localDir = new File(localPath + File.separator + subDir);
        if (localDir.exists()) {
            return true;
        } else {
            if (localDir.mkdirs()) return true;
        }
        return false;
    }

}
