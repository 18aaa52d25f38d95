/*
 * Binds each CheckBoxifiedText of a shared list to a filerow view, reusing the recycled view when
 * one is passed in. A checkbox click writes its state straight into the item, so the item list,
 * not the views, holds which rows are ticked. selectAll, deselectAll and invertAll change only the
 * items, and rows show the change when getView next runs for them. A tap on the row body goes to
 * the activity with the item's text and position.
 */
package com.talnevik.app.android.DroID3Tagger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MusicFilesList;

import java.util.List;

/**
 * Rows of the file list. Each item holds its own checked state, so it survives rows being
 * recycled; a tap on a row is handed to MusicFilesList.clickAction.
 */
public class CheckBoxifiedTextListAdapter extends BaseAdapter {

	private final MusicFilesList activity;
	private final List<CheckBoxifiedText> items;

	public CheckBoxifiedTextListAdapter(MusicFilesList activity, List<CheckBoxifiedText> items) {
		this.activity = activity;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// attachToRoot is false because the ListView attaches the returned row itself.
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.filerow, parent, false);
		}
		final CheckBoxifiedText item = items.get(position);
		((ImageView) row.findViewById(R.id.rowicon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.rowtext)).setText(item.mText);
		final CheckBox cb = (CheckBox) row.findViewById(R.id.mycheckbox);
		// The box is set from the item on every bind, since a recycled row still shows the
		// previous item's state.
		cb.setChecked(item.getChecked());
		// Listeners are replaced on every bind; a recycled row's old listener would otherwise
		// write into the item it showed before.
		cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item.setChecked(cb.isChecked());
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.clickAction(item.mText, position);
			}
		});
		return row;
	}

	/**
	 * Visible rows show the new state only after the caller gets the list redrawn.
	 */
	public void selectAll() {
		for (CheckBoxifiedText item : items) {
			item.setChecked(true);
		}
	}

	public void deselectAll() {
		for (CheckBoxifiedText item : items) {
			item.setChecked(false);
		}
	}

	/**
	 * Each item flips on its own, e.g. ticks [true, false] become [false, true].
	 */
	public void invertAll() {
		for (CheckBoxifiedText item : items) {
			item.setChecked(!item.getChecked());
		}
	}
}
