/*
 * Holds the process-wide state of the file manager. onCreate publishes the single instance,
 * creates the shared ThreadPool and initializes MediaCategoryManager. initApp is a separate, later
 * step that starts the ads SDK, marks the app initialized, records the first-launch time and
 * schedules the background scan job. ExtractController and FileOperation are not created here;
 * other code installs them through the setters, and the getters return null until then.
 */
package com.simple.filemanager;

import concurrent.ThreadPool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import archive.ExtractController;

import app.media.FileOperation;
import app.media.MediaCategoryManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.simple.filemanager.module.updatehelper.FileJobService;

import logging.Logger;

public class FileManagerApplication extends Application {
    private static FileManagerApplication instance;

    /**
     * Casts the application context, so it throws ClassCastException if the process's application
     * object is not this class.
     */
    public static FileManagerApplication from(Context context) {
        return (FileManagerApplication) context.getApplicationContext();
    }

    /**
     * A stored 0 means "not yet recorded", so the first call saves the current time and later
     * calls return that same value. For example, a first call at 1000 stores and returns 1000, and
     * every later call returns 1000. apply() writes asynchronously, but the in-memory preferences
     * already hold the value for the next read.
     */
    public static long getFirstEntryTime(Context context) {
        SharedPreferences pre = context.getSharedPreferences("FileManager", 0);
        long firstEntryTime = pre.getLong("first_entry_time", 0);
        if (firstEntryTime == 0) {
            firstEntryTime = System.currentTimeMillis();
            pre.edit().putLong("first_entry_time", firstEntryTime).apply();
        }
        return firstEntryTime;
    }

    private boolean initialized;
    private ExtractController extractController;
    private FileOperation fileOperation;
    private ThreadPool threadPool;

    /**
     * Null until onCreate has run.
     */
    public static FileManagerApplication getInstance() {
        return instance;
    }

    public ExtractController getExtractController() {
        return extractController;
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    /**
     * One try block covers every step, so an exception from any of them skips the remaining steps.
     * For example, if MobileAds.initialize throws, initialized stays false and no scan job is
     * scheduled. The empty listener ignores completion, and the logged duration covers only the
     * synchronous part of the call.
     */
    public void initApp() {
        long start = System.currentTimeMillis();
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });
            setInitialized(true);
            getFirstEntryTime(getApplicationContext());
            // The scan job is scheduled only on API 24 and above.
            if (Build.VERSION.SDK_INT >= 24) {
                FileJobService.scheduleScan(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("MyApplication", "initApp, dur:" + (System.currentTimeMillis() - start));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Lets callers check before calling getFileOperation, which stays null until setFileOperation
     * is called.
     */
    public boolean hasFileOperation() {
        return fileOperation != null;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setExtractController(ExtractController extractController) {
        this.extractController = extractController;
    }

    public void setFileOperation(FileOperation fileOperation) {
        this.fileOperation = fileOperation;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance() and getThreadPool() are non-null for anything that
        // runs after onCreate.
        instance = this;
        threadPool = new ThreadPool();
        MediaCategoryManager.getInstance().initialize(getApplicationContext());
        Logger.info("MyApplication", "onCreate.");
    }
}
