/*
 * ArrayAdapter that draws MyEntry3 results into backup_result_row views, using its own
 * ResourceHelper and the DrawStyle read once at construction. Each row gets a disabled checkbox
 * label: the system app name for group 2, otherwise the group name. Each row also gets one status
 * line. When resultFlag is nonzero it shows the saved message, or a generic label, in the error
 * color; otherwise it shows counts, or count plus size, in the normal text color.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

/**
 * リストア完了時のデータを表示するためのアダプター。
 *
 */
class RestoreCompleteAdapter extends ArrayAdapter<MyEntry3> {
	private LayoutInflater mInflater;
	private ResourceHelper mResourceHelper;
	private DrawStyle mStyle;
	private Context mContext;

	public RestoreCompleteAdapter(Context context, LayoutInflater inflater) {
		super(context, android.R.id.text1);
		mInflater = inflater;
		mContext = context;
		mResourceHelper = new ResourceHelper(context);
		// The style is read only here, so a style change after construction is not applied until a
		// new adapter is created.
		mStyle = DrawStyleUtil.getCurrentStyle(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyEntry3 entry = getItem(position);
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.backup_result_row, parent, false);
		}

		CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
		if (entry.dataGroupType == 2) {
			c.setText(mResourceHelper.getSystemAppName(entry.dataType));
		} else {
			c.setText(mResourceHelper.getDataGroupTypeName(entry.dataGroupType));
		}
		c.setEnabled(false);

		TextView tv = (TextView) view.findViewById(R.id.txtOption);
		
		// Both branches set the text color, so a recycled row never keeps the color of the row it
		// showed before.
		if (entry.resultFlag != 0) {
			if (entry.resultMessage == null) {
				tv.setText(R.string.label_could_not_acquires);
			} else {
				tv.setText(entry.resultMessage);
			}
			tv.setTextColor(mStyle.errorColor);
		} else {
			if (entry.size == null) {
				tv.setText(mContext.getString(R.string.format_row_count_3, 
						entry.processed, entry.skipped, entry.count));
			} else {
				tv.setText(mContext.getString(R.string.format_row_count_and_size, entry.count, 
						AppUtil.formatFileSize(entry.size)));
			}
			tv.setTextColor(mStyle.textColor);
		}
		
		return view;
	}
}
