/*
 * Shows a fixed license layout. Its one control, the Finished button, closes the dialog.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belsatro.dungeonfodder.R;

public class DialogLicense extends DialogTemplate
{
	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.dialog_fragment_liences, container, false);
	}

	@Override
	public void onCreate()
	{
		// rootView is the layout inflated by getRootView.
		Button buttonFinished = (Button) rootView.findViewById(R.id.button_finished);
		buttonFinished.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
