/*
 * Loads the app's data objects off the UI thread and hands them to the activity. doInBackground
 * shows a progress layout through runOnUiThread, builds a DataControl and a CombinedHelper from
 * the activity, and packs them with the saved state into a LoadedBundle. onPostExecute then passes
 * that bundle to MainActivity.setLoadedBundle on the UI thread. The activity is held only weakly,
 * so once it is gone the task builds nothing or skips the hand-off.
 */
package com.belsatro.dungeonfodder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.filemanagement.CombinedHelper;

import java.lang.ref.WeakReference;

public class AsyncDataControlLoader extends AsyncTask<Void, Void, AsyncDataControlLoader.LoadedBundle> {

    private static final String TAG = "asyncloader";
    /**
     * Weak so that a running task does not keep a finished activity from being collected.
     */
    private WeakReference<MainActivity> weakActivity;
    private Bundle savedInstanceState;

    public AsyncDataControlLoader(MainActivity myActivity, Bundle savedInstanceState) {
        weakActivity = new WeakReference<>(myActivity);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected LoadedBundle doInBackground(Void... voids) {
        if (weakActivity.get() != null) {
            final MainActivity mainActivity = weakActivity.get();
            final LoadedBundle loadedBundle = new LoadedBundle();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.showProgressLayout("Loading Data");
                }
            });

            loadedBundle.dataControl = new DataControl(mainActivity);
            loadedBundle.saveInstanceState = savedInstanceState;
            loadedBundle.combinedHelper = new CombinedHelper(mainActivity);
            Log.w(TAG, "ASYNC DATA LOADed");
            return loadedBundle;
        } else {
            // A null result means the activity was already gone before any data was built.
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoadedBundle loadedBundle) {
        super.onPostExecute(loadedBundle);
        MainActivity mainActivity = weakActivity.get();
        if (mainActivity != null) {
            mainActivity.setLoadedBundle(loadedBundle);
        }
    }

    /**
     * Non-static inner class, so each instance also holds a reference to the task that created it.
     */
    public class LoadedBundle {
        public Bundle saveInstanceState;
        public DataControl dataControl;
        public CombinedHelper combinedHelper;
    }
}
