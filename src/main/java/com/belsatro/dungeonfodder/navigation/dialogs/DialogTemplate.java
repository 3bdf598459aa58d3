/*
 * Base class for the app's dialogs. onCreateView fetches the hosting MainActivity and its
 * DataControl, has the subclass inflate its layout through getRootView, then calls the subclass's
 * onCreate hook.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.data.DataControl;

public abstract class DialogTemplate extends DialogFragment {

    public View rootView;
    public MainActivity mainActivity;
    public DataControl dataControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity)getActivity();
        dataControl = mainActivity.dataControl;
        rootView = getRootView(inflater, container);

        // This runs only after rootView and both fields are set, so subclasses can call
        // findViewById in it; it takes no Bundle and is separate from the Fragment's own
        // onCreate(Bundle).
        onCreate();
        return rootView;
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    public abstract void onCreate();
}
