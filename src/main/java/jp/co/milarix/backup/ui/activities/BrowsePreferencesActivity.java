/*
 * Lists every key and value of two SharedPreferences sets, the app's default preferences and
 * JS3Model's, in two ListViews. Each list gets its own PreferenceAdapter, which copies the entries
 * once when it is built, so preference changes made later do not appear until the activity is
 * recreated.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.SharedPreferencesListBinding;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.common.ContextUtils;

public class BrowsePreferencesActivity extends BaseDialogActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferencesListBinding binding = DataBindingUtil.setContentView(this, R.layout.browse_preferences_activity);
		binding.listSharedPrefs.setAdapter(new PreferenceAdapter(this, ContextUtils.getDefaultPrefs(context)));
		binding.listJs3.setAdapter(new PreferenceAdapter(this, JS3Model.getPreferences(context)));
	}
	
	private static class PreferenceAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<Pair<String,?>> entries
				= new ArrayList<Pair<String,?>>();
		
		public PreferenceAdapter(Context context, SharedPreferences prefs) {
			this.inflater = LayoutInflater.from(context);
			// getAll() is copied into a list so rows can be read by position; the order is
			// whatever the returned map iterates in, which SharedPreferences does not define.
			for (Map.Entry<String,?> entry : prefs.getAll().entrySet()) {
				this.entries.add(new Pair<String,Object>(entry.getKey(), entry.getValue()));
			}
		}
		
		@Override
		public int getCount() {
			return entries.size();
		}

		public Pair<String,?> getPair(int position) {
			return entries.get(position);
		}
		
		@Override
		public Object getItem(int position) {
			return getPair(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the entries carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their text is replaced.
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			Pair<String,?> pair = getPair(position);
			TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
			// Shows the key on the first line and the value indented below it; a null value prints
			// as the text null.
			textView1.setText(pair.first + "\n    " + pair.second);
			
			return convertView;
		}
    }
}
