/*
 * Feeds a list view with the saved encounter files, showing each file's name and timestamp, newest
 * first. The constructor loads every file from the activity's combinedHelper and sorts that list
 * in place by parsing each timestamp. onItemSelected records the tapped file and redraws the list.
 * getView then gives that file's row a different background from the rest.
 */
package com.belsatro.dungeonfodder.navigation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.filemanagement.EncounterFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListViewAdapterLoad extends BaseAdapter {

	private class ViewHolder {
		TextView textViewName;
		TextView textViewLastUpdated;
		RelativeLayout layoutMain;
	}

	/**
	 * Public and replaced in the constructor by the list that combinedHelper returns, so the
	 * initial empty list is never used.
	 */
	public List<EncounterFile> listItems = new ArrayList<EncounterFile>();
	private MainActivity mainActivity;
	/**
	 * Compared by reference in getView, so only the very object taken from listItems gets
	 * highlighted.
	 */
	public EncounterFile currentFile;

	public ListViewAdapterLoad(MainActivity mainActivity) {
		super();

		this.mainActivity = mainActivity;

		listItems = mainActivity.combinedHelper.getAllEncounterFiles();

		// newest first
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Comparing d2 to d1 reverses the natural order, so a later timestamp sorts before an
		// earlier one. If either timestamp fails to parse, the pair counts as equal and keeps no
		// defined order.
		Collections.sort(listItems, new Comparator<EncounterFile>() {
			@Override
			public int compare(EncounterFile f1, EncounterFile f2) {
				Date d1;
				try {
					d1 = dateFormat.parse(f1.getTimestamp());
					Date d2 = dateFormat.parse(f2.getTimestamp());
					return d2.compareTo(d1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});

	}

	/**
	 * The view argument is not used; the position indexes listItems directly, and redrawing the
	 * list moves the highlight.
	 */
	public void onItemSelected(final View view, final int position) {
		currentFile = listItems.get(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return listItems.get(pos);
	}

	/**
	 * Every row reports id 0, so the list cannot tell rows apart by id.
	 */
	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = mainActivity.getLayoutInflater();

		// A recycled row already carries its ViewHolder in its tag, so inflating and looking up
		// child views happens only for new rows.
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_load, null);

			holder = new ViewHolder();
			holder.textViewName = (TextView) view.findViewById(R.id.textview_name);
			holder.textViewLastUpdated = (TextView) view.findViewById(R.id.textview_last_updated);
			holder.layoutMain = (RelativeLayout) view.findViewById(R.id.layout_main);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		EncounterFile encFile = listItems.get(position);

		holder.textViewName.setText(encFile.getEncounterName());

		holder.textViewLastUpdated.setText(encFile.getTimestamp());
		
		// Both branches set a background because a recycled row may still have the highlight from
		// the file it showed before.
		if (encFile == currentFile) {
			holder.layoutMain.setBackground(mainActivity.getResources().getDrawable(R.drawable.active_summon_background_current_init));
		} else {
			holder.layoutMain.setBackground(mainActivity.getResources().getDrawable(R.drawable.active_summon_background));
		}

		return view;
	}

}
