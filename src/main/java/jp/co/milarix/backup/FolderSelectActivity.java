/*
 * Shows a full-screen folder browser and returns the folder the user settles on. init takes the
 * starting folder from the EXTRA_INIT_FOLDERPATH extra, or uses ROOT_FOLDERNAME when that extra is
 * absent, unreadable or not a directory, then calls drawFolderList. drawFolderList is the single
 * place that sets mSelectFolderPath and mSelectFolderName and rebuilds the adapter: an "up" entry
 * when the parent has a name, then the visible subfolders sorted by getFileListBySort. Tapping a
 * readable entry redraws the list at that folder. OK returns mSelectFolderPath through
 * clickButtonOk, and Cancel finishes without setting a result.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import jp.co.milarix.AbstractActivity;

/**
 * フォルダを選択するACTIVITY
 */
public class FolderSelectActivity extends AbstractActivity {
	
	/**
	 * 初期指定したフォルダをIntentで渡すときのKEY名
	 */
	public static final String EXTRA_INIT_FOLDERPATH = "jp.co.milarix.backup.FolderSelectActivity.EXTRA_INIT_FOLDERPATH";
	
	/**
	 * フォルダ選択完了時に選択したフォルダをIntentで渡すときのKEY名
	 */
	public static final String EXTRA_SELECTED_FOLDERPATH = "jp.co.milarix.backup.FolderSelectActivity.EXTRA_SELECTED_FOLDERPATH";
	
	/**
	 * 最上位
	 */
	public static String ROOT_FOLDERNAME = "/mnt";

	/**
	 * 表示用ADAPTER
	 */
	private MyEntryAdapter mAdapter;

	/**
	 * Looked up in init; they are null until onCreate has run.
	 */
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mTxtFolderPath;
	private ListView mLstList;

	/**
	 * リストに表示する項目
	 */
	private class MyEntry {
		/**
		 * Rows are drawn from iconid; getView does not read this bitmap.
		 */
		public Bitmap icon;
		public String displayname;
		public String foldername;
		/**
		 * Passed back to drawFolderList when the row is tapped, so it must be a complete path.
		 */
		public String folderpath;
		/**
		 * Drawable resource id that getView hands to setImageResource.
		 */
		public int iconid;
	}

	/**
	 * 選択中のフォルダ
	 */
	public String mSelectFolderName;
	/**
	 * 選択中のフォルダ
	 */
	public String mSelectFolderPath;
	
	/**
	 * setContentView must run before init, because init looks up the views in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_select);

		init();
	}

	private void init() {
		// 画面のサイズ変更
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// ボタンイベント(OK)の設定
		mBtnOk = (Button) findViewById(R.id.btnOk);
		// Both buttons share one listener, which dispatches on the view id.
		mBtnOk.setOnClickListener(mOnClickListener);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(mOnClickListener);

		// フォルダパス(ストレージ種類名)
		mTxtFolderPath = (TextView) findViewById(R.id.txtStorageTypeName);
		// 文字色(白)設定
		mTxtFolderPath.setTextColor(Color.WHITE);

		mLstList = (ListView) findViewById(R.id.list);

		// リストに表示する内容の設定
		mAdapter = new MyEntryAdapter(this, getLayoutInflater());
		mLstList.setAdapter(mAdapter);
		// フォルダのクリックイベント定義
		mLstList.setOnItemClickListener(onItemClickListener);
		
		Intent intent = getIntent();
		File file = null;
		String strFolderPath = "";
		String strFolderName = "";
		String strInitFolderPath = intent.getStringExtra(EXTRA_INIT_FOLDERPATH);
		// A null or empty extra leaves file null, so the root fallback below is used.
		if (strInitFolderPath != null && !strInitFolderPath.equals(""))
		{
        	// 初期フォルダの指定があればそのパスを使用
    		file = new File(strInitFolderPath);
    		strFolderPath = file.getPath();
    		strFolderName = file.getName();
		}

		// 指定が無いか読めない場合はルート指定
		if( file == null || !file.canRead() == true || !file.isDirectory() )
        {
			// For example, a missing "/mnt/sdcard/x" falls back to path "/mnt" with name "mnt".
			File fileroot = new File(ROOT_FOLDERNAME);
    		strFolderPath = fileroot.getPath();
    		strFolderName = fileroot.getName();
        }
		
		//フォルダの描画
        drawFolderList(strFolderPath,strFolderName);        
	}

    /**
     * OK時の処理。サブクラスでoverrideしたい場合があるのでpublic
     */
    public void clickButtonOk() {
    	// Reuses the launching intent as the result and adds the folder currently listed, not the
    	// last row tapped.
    	Intent intent = getIntent();
    	intent.putExtra(EXTRA_SELECTED_FOLDERPATH, mSelectFolderPath);
		setResult(RESULT_OK, intent);
		finish();
    }

    /**
     * フォルダ一覧の描画
     */
	private void drawFolderList(String strFolderPath, String strFolderName) {
		// Rebuilds the list for one folder and records it as the current selection for OK and for
		// subclasses.
		File[] aFiles;

		// Clears the old rows first, so entries from the previous folder never mix in.
		mAdapter.clear();
		// フォルダ一覧指定のために、PATHの設定
		if (strFolderPath.equals("")) {
			// An empty path is treated as the top folder.
			mSelectFolderPath = ROOT_FOLDERNAME; // 最上位
		} else {
			mSelectFolderPath = strFolderPath;
		}

		File fileWork = new File(mSelectFolderPath);
		//--------------------------
		//一覧用のフォルダ(アップ)を最初に追加
		//--------------------------
		MyEntry meFolderParent = new MyEntry();
		// At "/mnt" the parent is "/", whose name is empty, so no up entry is added and the user
		// cannot browse above the first level. At "/mnt/sdcard" the up entry points to "/mnt".
		File fileParent = fileWork.getParentFile();
		meFolderParent.foldername = (fileParent != null) ? fileParent.getName() : ""; 
		meFolderParent.folderpath = (fileParent != null) ? fileParent.getPath() : "";
		// The parent name is inserted into a formatted label string.
		meFolderParent.displayname = getString(R.string.label_select_folder_parent, meFolderParent.foldername);
		meFolderParent.iconid = R.drawable.ic_folder_select_back;
		//フォルダ名がない場合は表示しない。
		if (!meFolderParent.foldername.equals(""))
		{
			mAdapter.add(meFolderParent);
		}
		
		//表示(最上位の場合はフロントで変換して表示)
		if (strFolderPath.equals(""))	{
			// Removes every slash, so "/mnt" is shown as "mnt".
			mSelectFolderName = ROOT_FOLDERNAME.replace("/","");
		} else {
			mSelectFolderName = strFolderName;
		}
		mTxtFolderPath.setText(mSelectFolderName);

		//--------------------------
		//フォルダ一覧追加
		//--------------------------
		
		// フォルダ一覧取得
		aFiles = getFileListBySort(strFolderPath);
		MyEntry tmpMe;
		// A null array means the folder is empty or could not be listed; only the up entry, if
		// any, stays.
		if (aFiles != null) {
			for( File file3 : aFiles) {
				// Plain files are dropped, so only folders can be tapped into.
				if( file3.isDirectory() == true ) { //フォルダは一覧追加
					tmpMe = new MyEntry();
					tmpMe.foldername = file3.getName(); 
					tmpMe.folderpath = file3.getPath();
					tmpMe.displayname = tmpMe.foldername;
					tmpMe.iconid = R.drawable.ic_folder_select_folder;
					mAdapter.add(tmpMe);
				}
			}
		}

		// Refreshes the ListView after a batch of adds.
		mAdapter.notifyDataSetChanged();
	}

    /**
     * If strPath names a file, its parent is listed instead. The method returns null when the
     * listing is null or empty. Otherwise it returns the non-hidden entries with folders first,
     * each group in case-insensitive ascending order of absolute path.
     */
    public File[] getFileListBySort(String strPath) {
        File[] afList;
        File fileWork = new File(strPath);
        if (fileWork.isFile() == true) {
            fileWork = fileWork.getParentFile();
            if (fileWork == null)
                return null;
        }
        afList = fileWork.listFiles();
        if (afList == null || afList.length == 0)
            return null;
        else {
            class Data {
                private File _data;

                public Data(File data) {
                    _data = data;
                }

                public File getFile() {
                    return _data;
                }

                /**
                 * Returns a negative value when this entry is a folder and cmp is a file, a
                 * positive value in the reverse case, and otherwise compares absolute paths
                 * ignoring case. For example, folder "/mnt/B" sorts before file "/mnt/a.txt".
                 */
                public int Compare(Data cmp) {
                    String strFileName1;
                    String strFileName2;
                    // Null entries compare as equal instead of throwing.
                    if (cmp == null || cmp._data == null || _data == null)
                        return 0;
                    strFileName1 = _data.getAbsolutePath();
                    strFileName2 = cmp._data.getAbsolutePath();
                    if (_data.isDirectory() == cmp._data.isDirectory())
                        // 大文字、小文字に関係なく昇順
                        return strFileName1.compareToIgnoreCase(strFileName2);
                    else if (_data.isDirectory() == true)
                    	return -1;
                    else
                        return 1;
                }
            }
            ;

            ArrayList<Data> alist = new ArrayList<Data>();
            for (int i = 0; i < afList.length; ++i) {
                if (afList[i].isHidden() == false)
                    alist.add(new Data(afList[i]));
            }
			// A raw Comparator that casts its arguments and hands them to Data.Compare.
			class DataComparator implements Comparator {
				@Override
				public int compare(Object object1, Object object2) {
					return ((Data) object1).Compare((Data) object2);
				}
			}

            // The raw comparator forces sorting an Object[] rather than a typed array.
            Object[] aObject = alist.toArray();
            
            DataComparator comparator = new DataComparator();
            Arrays.sort(aObject, comparator);

            // Unwraps the sorted holders back into a File array in the same order.
            File[] afTmp = new File[aObject.length];
            for (int i = 0; i < aObject.length; ++i)
                afTmp[i] = ((Data) aObject[i]).getFile();
            return afTmp;
        }
    }	

	/**
	 * Any click from a view other than the two buttons throws.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btnOk:
					clickButtonOk();
					break;
	
				case R.id.btnCancel:
					finish();
					break;
	
				default:
					throw new RuntimeException("id is not found. [" + id + "]");
			}
		}
	};

	/**
	 * Redraws the list at the tapped entry only when it is readable; otherwise shows a short toast
	 * with the folder name and the selection stays unchanged.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position matches adapter order, so the up entry, when present, is position 0.
			MyEntry me = mAdapter.getItem(position);
			File file = new File(me.folderpath);
			
			//フォルダアクセス可能かを確認
			if (file.canRead() == true)  {		
				drawFolderList(me.folderpath, me.foldername);
        	} else {
				Toast.makeText(FolderSelectActivity.this,me.foldername + " " + "\u306f\u6307\u5b9a\u3067\u304d\u307e\u305b\u3093\u3002",
				Toast.LENGTH_SHORT).show();
		    }
		}
	};

	/**
	 * フォルダ一覧表示用ADAPTER
	 */
	 class MyEntryAdapter extends ArrayAdapter<MyEntry> {
		/**
		 * Inflates a row only when no recycled view is available.
		 */
		private LayoutInflater mInflater;

		public MyEntryAdapter(Context context, LayoutInflater inflater) {
			// The resource given here is not used for rows, because getView inflates its own
			// layout and never calls super.
			super(context, R.id.txtHeaderTitle);
			mInflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			MyEntry me = getItem(position);

			// A recycled convertView is reused, so every field below is set again on each call.
			if (view == null) {
				view = mInflater.inflate(R.layout.folder_select_row, parent, false);
				view.setSelected(false);
			}

			// アイコン画像の設定
			ImageView icon_view = (ImageView) view.findViewById(R.id.icon);
			// The size is in raw pixels, not density-independent units.
			LayoutParams icon_param = new LinearLayout.LayoutParams(72, 72);
			icon_view.setLayoutParams(icon_param);
			icon_view.setImageResource(me.iconid);

			// フォルダ名の設定
			TextView tv = (TextView) view.findViewById(R.id.txtFolder);
			tv.setText(me.displayname);
			tv.setTextColor(Color.WHITE);
			// Padding is also given in raw pixels.
			tv.setPadding(10, 15, 10, 15);

			return view;
		}
	}
}
