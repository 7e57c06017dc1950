package com.bridatro.fitepl1213;

import android.content.Context;

/**
 * Holds the application context for classes that have no context of their own.
 */
public class ApplicationContext {

    private static ApplicationContext instance;
    private Context context;

    public static ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null until init has run.
     */
    public static Context get() {
        return getInstance().context;
    }
}
