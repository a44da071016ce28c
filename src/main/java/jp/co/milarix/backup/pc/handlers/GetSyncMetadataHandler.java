/*
 * Reports up to two storage locations, the primary external storage directory and a detected SD
 * card, each with its free byte count, in reply to "GetSyncMetadata". doHandle builds the list
 * through setSdcardPathList, which resolves both paths in canonical form, takes the SD card path
 * from the resource dictionary, the index server or StorageUtil in that order, and turns each path
 * into a SyncMetadata through generationMetadata. A location with no free space is left out, and
 * an empty list is answered with NOT_FOUND instead of a body.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.pc.structs.GetSyncMetadata;
import jp.co.milarix.backup.pc.structs.SyncMetadata;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;
import jp.co.milarix.util.PreferenceUtil;

public class GetSyncMetadataHandler extends
		DroidCommandHandler<BaseRequestHeader> {

	public GetSyncMetadataHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		return "GetSyncMetadata";
	}

	@Override
	public Class<BaseRequestHeader> getRequestHeaderClass() {
		return BaseRequestHeader.class;
	}

	@Override
	protected void doHandle(BaseRequestHeader requestHeader,
			JHPReadableBody request, ResponseSender responseWriter) {

		GetSyncMetadata getSyncMetadata = new GetSyncMetadata();
		getSyncMetadata.metadata = setSdcardPathList();

		// Zero entries, when neither path resolves or both lack free space, yields a bare
		// NOT_FOUND status.
		if( getSyncMetadata.metadata.size() <=0){
			responseWriter.send(ResponseStatus.NOT_FOUND);			
		} else {
			responseWriter.send(new ResponseHeader(ResponseStatus.OK),
					ChannelBody.ofEncrypted(getSyncMetadata,mContext));
		}

	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

	/**
	 * The external path comes from the first source giving a non-null result: the resource
	 * dictionary, then the index server, then the StorageUtil SD card directory.
	 */
	private List<SyncMetadata> setSdcardPathList() {
		List<SyncMetadata> listSyncMetadata = new ArrayList<SyncMetadata>();

		String canPathInternalSD = null;
		try {
			// Canonical form lets the equality test below catch two spellings of one directory; on
			// IOException no internal entry is added.
			canPathInternalSD = Environment.getExternalStorageDirectory().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String canPathExternalSD = sdcardPathFromDictionary();
		if( canPathExternalSD == null ){
			canPathExternalSD = sdcardPathFromIndexServer();
		}
		if( canPathExternalSD == null ){
			try {
				canPathExternalSD = StorageUtil.getSdCardDirectory().getCanonicalPath();
			} catch (IOException e) {
				canPathExternalSD = null;
			}			
		}

		if( canPathInternalSD != null){
			SyncMetadata item = null;
			item = generationMetadata(canPathInternalSD, SyncMetadata.INTERNAL);
			if( item != null) {listSyncMetadata.add(item);}
		}


		// Worked case: internal "/x" and external "/x" give one INTERNAL entry; with a null
		// internal path, any resolved external path is still added.
		if( canPathExternalSD != null && (canPathInternalSD == null || !canPathInternalSD.equals(canPathExternalSD))){
			SyncMetadata item = null;
			item = generationMetadata(canPathExternalSD, SyncMetadata.EXTERNAL);
			if( item != null) {listSyncMetadata.add(item);}
		}
	
		return listSyncMetadata;
	}

	/*
	 * リソースに定義されたパスのうち、存在するディレクトリでフラグの最下位ビットが
	 * 立っていないものが1つだけの場合、そのパスを返す。
	 */
	private String sdcardPathFromDictionary(){
		String result = null;
		try {
			Map<String,Integer> map = new HashMap<String,Integer>();
			Resources res = mContext.getResources();
			TypedArray typedArray= res.obtainTypedArray(R.array.list_sdcard_paths);
			TypedArray item = null;
			File file = null;
			for(int i=0; i < typedArray.length(); i++){
				// -1 marks an element that is not a resource reference, and that element is
				// skipped.
				int resId = typedArray.getResourceId(i, -1);
				item = (resId != -1) ? res.obtainTypedArray(resId) : null;
				if (item != null){
					// Each nested array must hold exactly a path and a flag; arrays of other
					// lengths are ignored but still recycled.
					if( item.length() == 2){
						file = new File(item.getString(0));
						if(	file.exists() && file.isDirectory() ){
							// Keyed by absolute path, so a path listed twice keeps the flag of its
							// later entry.
							map.put(file.getAbsolutePath(), item.getInteger(1, 0));
						}
					}
					item.recycle();		
				}
			}
			typedArray.recycle();

			// 候補が複数ある場合は採用しない
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				// Example: existing paths A flagged 0 and B flagged 1 give A; A flagged 0 and B
				// flagged 2 both pass, so the result is null.
				if ((entry.getValue() & 1) == 1) {
					continue;
				}
				if (TextUtils.isEmpty(result)) {
					result = entry.getKey();
				} else {
					result = null;
					break;
				}
			}
			if ( !TextUtils.isEmpty(result)) {
				// Canonical so that it compares correctly with the canonical internal path in
				// setSdcardPathList.
				result = new File(result).getCanonicalPath();
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing resource, makes this source yield null, so the index
			// server is tried next.
			result = null;
		}
		return result;
	}

	private String sdcardPathFromIndexServer(){
		String result = null;
		try{
			if(PreferenceUtil.isIndexServerEnabled(mContext )){
				JsCloudClient client = new JsCloudClient(mContext);
				// The server is asked by device model only when the index-server preference is on;
				// its answer is used only if it names an existing directory.
				String extPath=  client.getSdCardInfo(Build.MODEL);
						
				if( !TextUtils.isEmpty(extPath) ){
					File file = new File(extPath);
					if(	file.exists() && file.isDirectory() ){
						result = file.getCanonicalPath();
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	private long getAvailableSize(File startPath){
		long freeSize = StorageUtil.getAvailableBytes(startPath);
		return freeSize;
	}


	private SyncMetadata generationMetadata(String path, int storageType){
		SyncMetadata result = null;
		long freeSize = getAvailableSize(new File(path));

		// Zero or negative free bytes drop the location from the list instead of reporting it with
		// no capacity.
		if ( freeSize <=0 ) {
			result = null;
		} else {
			result = new SyncMetadata();
			result.storageType = storageType;
			result.path = path;
			result.capacity = freeSize;
		}

		return result;
	}
}
