/*
 * Stand-in for the cocos2d-x engine's host activity (org.cocos2dx.lib.Cocos2dxActivity). No rendering:
 * onCreate loads the game's native library named by the activity's "android.app.lib_name" meta-data
 * and shows a plain game view; runOnGLThread runs work in order on one "GL" thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Context sContext;
    private static ExecutorService glThread;
    private static String loadedLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        loadNativeLibrary();
        FrameLayout frame = new FrameLayout(this);
        frame.addView(new Cocos2dxGLSurfaceView(this));
        setContentView(frame);
    }

    private void loadNativeLibrary() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
            String libName = info.metaData.getString("android.app.lib_name");
            if (!libName.equals(loadedLibrary)) {
                System.loadLibrary(libName);
                loadedLibrary = libName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no lib_name meta-data", e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Uses a plain single-thread executor made on first use; the engine queues this work onto its
     * GL surface's render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (glThread == null) {
                glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
            }
        }
        glThread.execute(runnable);
    }
}
