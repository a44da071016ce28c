/*
 * Holds up to four independent snapshots of one storage item: the cloud entry as it is now, the
 * cloud entry as last downloaded, the device file as it is now, and the device file as last
 * downloaded. Each snapshot is selected by a TYPE_ constant, and nearly every public method
 * switches on that constant to reach the matching slot. A slot must be created with allocate
 * before any setter writes to it, because the setters silently skip a missing slot. Getters hide
 * data for entries marked deleted, and copyTo moves a snapshot between the current and downloaded
 * slots on one side. Static factories build ready-made snapshots for a cloud top folder, a cloud
 * owner code or an existing device path.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable, so a whole snapshot set, inner entries included, can be written out as one object
 * graph.
 */
public class StorageData implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The four slot selectors are distinct single bits: 1, then 1*1*2 = 2, 2*1*2 = 4 and 4*1*2 =
	 * 8. allocate and the owner-code methods test them as bits, so allocate(1|4) creates both
	 * current slots. The other methods compare with ==, so a combined value falls into their error
	 * branch.
	 */
	public static final int TYPE_CURRENT_CLOUD			= 1;
	public static final int TYPE_DOWNLOADED_CLOUD		= TYPE_CURRENT_CLOUD*1*2;
	public static final int TYPE_CURRENT_DEVICE			= TYPE_DOWNLOADED_CLOUD*1*2;
	public static final int TYPE_DOWNLOADED_DEVICE		= TYPE_CURRENT_DEVICE*1*2;

	/**
	 * Compared against cloud paths in isValidCloudPath; such a path is rejected as invalid.
	 */
	private static String rootId;
	/**
	 * The four prefixes are set once in the static block and only prepended to the text that
	 * describe returns for the matching slot.
	 */
	private static String cloudCurrentPrefix;
	private static String deviceCurrentPrefix;
	private static String cloudDownloadedPrefix;
	private static String deviceDownloadedPrefix;
	
	/**
	 * Each slot stays null until allocate creates it; a null slot makes setters no-ops, makes
	 * isDelete report true and makes most getters return their -1 or null default.
	 */
	private CloudEntry currentCloud;
	private CloudEntry downloadedCloud;
	private DeviceEntry currentDevice;
	private DeviceEntry downloadedDevice;


	/**
	 * As a non-static inner class, each entry keeps a reference to its enclosing StorageData, so
	 * serializing an entry also writes the outer object, which is Serializable as well.
	 */
	private class FileEntry implements Serializable {

		private static final long serialVersionUID = 1L;
		private boolean folder;
		/**
		 * -1 marks a size or time that was never set; getters on the outer class also return -1
		 * for deleted or missing entries.
		 */
		private long fileSize = -1;
		private long lastModified = -1;
		private String path = null;
		private String hash = null;
		/**
		 * -1 until a control type is set; isDelete2 compares this value against the not-found and
		 * deleted codes.
		 */
		private int controlType = -1;


		public FileEntry() {
		}


		public final void setLastModified(long lastModified) {
			try {
				this.lastModified = lastModified;
			} catch (CloudOperationException e) {
			}

		}


		public final long getFileSize2() {
			return fileSize;
		}


		public final String getHash2() {
			return hash;
		}


		public final void setPath(String path) {
			try {
				this.path = path;
			} catch (CloudOperationException e) {
			}
		}


		/**
		 * Returns the text after the last separator. The result is null for a null path, a path
		 * ending in a separator, or the empty-path constant. Example: "/a/b/c.txt" gives "c.txt",
		 * and "c.txt" with no separator is returned whole.
		 */
		public final String getFileName2() {
			try {
				if (getPath2() == null) {
					return null;
				}

				// A path with a trailing separator names a directory, so it has no file name to
				// return.
				if (getPath2().endsWith(File.separator)) {
					return null;
				}

				// "/hoge/fuga/filename.ext.bk"を"filename.ext.bk"にパースするための処理
				int lastIndex = getPath2().lastIndexOf(File.separator);

				// lastIndex 0, as in "/x", still yields the substring "x".
				if (lastIndex >= 0) {
					String name = getPath2();
					return name.substring(lastIndex + 1, getPath2().length());
				} else if (lastIndex < 0 && !path.equals(Const.EMPTY_PATH)) {
					return path;
				} else {
					return null;
				}
			} catch (CloudOperationException e) {
			}
			return null;
		}


		public final void setFileSize(long fileSize) {
			try {
				this.fileSize = fileSize;
			} catch (CloudOperationException e) {
			}

		}


		public final void setHash(String hash) {
			try {
				this.hash = hash;
			} catch (CloudOperationException e) {
			}
		}


		public final void setFolder(boolean folder) {
			try {
				this.folder = folder;
			} catch (CloudOperationException e) {
			}
		}


		public final boolean isFolder2() {
			return folder;
		}


		public final String getPath2() {
			return path;
		}


		/**
		 * An entry counts as deleted when its control type is either the not-found or the deleted
		 * code; any other value, including the -1 default, does not.
		 */
		public final boolean isDelete2() {
			try {
				if (controlType == Const.RET_NOT_FOUND || controlType == Const.RET_DELETED) {
					return true;
				}
			} catch (CloudOperationException e) {
			}
			return false;
		}


		public final int getControlType2() {
			return controlType;
		}
		
		/**
		 * Builds a labelled dump of the fields whose bit is set in flag: 1 name, 2 path, 4 size, 8
		 * modified time, 16 hash, 32 control type. Example: flag 6 appends only the path and size
		 * parts, in that order.
		 */
		public StringBuilder toStringBuilder(int flag){
			try{
				StringBuilder stringBuilder = new StringBuilder();
				
				if(1 == (1 & flag)){
					stringBuilder.append(Const.LABEL_FILE_NAME + getFileName2());
				}
				if(2 == (2 & flag)){
					stringBuilder.append(Const.LABEL_PATH + path);
				}
				if(4 == (4 & flag)){
					stringBuilder.append(Const.LABEL_FILE_SIZE + fileSize);
				}
				if(8 == (8 & flag)){
					stringBuilder.append(Const.LABEL_LAST_MODIFIED + lastModified);
				}
				if(16 == (16 & flag)){
					stringBuilder.append(Const.LABEL_HASH + hash);
				}
				if(32 == (32 & flag)){
					stringBuilder.append(Const.LABEL_CONTROL_TYPE + controlType);
				}
				return stringBuilder;
			}catch(CloudOperationException e){
			}
			
			return null;
		}


		public final long getLastModified2() {
			return lastModified;
		}


		/**
		 * There is no third state: any entry whose folder flag is false counts as a file, even one
		 * never filled in.
		 */
		public final boolean isFile2() {
			return !folder;
		}


		public final void setControlType(int controlType) {
			try {
				this.controlType = controlType;
			} catch (CloudOperationException e) {
			}
		}
	}

	/**
	 * Adds nothing to FileEntry; the separate type lets the device slots be typed apart from the
	 * cloud slots.
	 */
	class DeviceEntry extends FileEntry {

		private static final long serialVersionUID = 1L;

		public DeviceEntry() {
			super();
		}
		
	}

	/**
	 * Adds the cloud-only identifiers, mode and flags; each starts as null or -1 until a setter
	 * runs.
	 */
	class CloudEntry extends FileEntry {

		private static final long serialVersionUID = 1L;
		private String fid = null;
		private String parentFid = null;
		private int mode = -1;
		private String ownerApCode = null;
		private int flags = -1;


		public CloudEntry() {
			super();
		}


		public final void setOwnerApCode(String ownerApCode) {
			try {
				this.ownerApCode = ownerApCode;
			} catch (CloudOperationException e) {
			}
		}


		public final void setParentFid(String parentFid) {
			try {
				this.parentFid = parentFid;
			} catch (CloudOperationException e) {
			}
		}


		public final int getMode() {
			return mode;
		}


		public final void setFlags(int flags) {
			try {
				this.flags = flags;
			} catch (CloudOperationException e) {
			}
		}


		public final String getOwnerApCode2() {
			return ownerApCode;
		}


		public final void setMode(int mode) {
			try {
				this.mode = mode;
			} catch (CloudOperationException e) {
			}
		}


		public final String getFid2() {
			return fid;
		}


		public final void setFid(String fid) {
			try {
				this.fid = fid;
			} catch (CloudOperationException e) {
			}
		}


		public final String getParentFid() {
			return parentFid;
		}


		/**
		 * Logs the flags value before returning it.
		 */
		public final int getFlags() {
			try {
				Logger.debug(XorStringDecoder.decode(-26, "") + flags + "");
				return flags;
			} catch (CloudOperationException e) {
				return 0;
			}
		}



		/**
		 * Appends the cloud fields for bits 64 fid, 128 parent fid, 256 mode and 512 flags, then
		 * the base fields for the low six bits of the same mask, so cloud parts come first. The
		 * parameter shadows the field, hence this.flags when the stored value is appended.
		 */
		@Override
		public StringBuilder toStringBuilder(int flags){
			StringBuilder stringBuilder;
			try{
				stringBuilder = new StringBuilder();
				if(64 == (64 & flags)){
					stringBuilder.append(Const.LABEL_FID + fid);
				}	
				if(128 == (128 & flags)){
					stringBuilder.append(Const.LABEL_PARENT_FID + parentFid);
				}
				if(256 == (256 & flags)){
					stringBuilder.append(Const.LABEL_MODE + mode);
				}
				if(512 == (512 & flags)){
					stringBuilder.append(Const.LABEL_FLAGS + this.flags);
				}
				
				// The same mask is passed down, so a mask of 65535 prints every field of both
				// levels.
				stringBuilder.append(super.toStringBuilder(flags));
				
			}catch(CloudOperationException e){
				return null;
			}
			return stringBuilder;
		}
	}

	static {
		// Loads the root id and the four describe prefixes once, when the class is first
		// initialised.
		try{
		rootId = new String(XorOffsetDecoder.decode("", 60));
		cloudCurrentPrefix = new String(XorStringDecoder.decode(-39, ""));
		deviceCurrentPrefix= new String(XorOffsetDecoder.decode("", -16));
		cloudDownloadedPrefix = new String(XorOffsetDecoder.decode("", -17));
		deviceDownloadedPrefix = new String(XorOffsetDecoder.decode("", 3));
		} catch (CloudOperationException ex) {}
	}

	/**
	 * Logs the describe output of every slot whose boolean is true, using mask 65535 so all field
	 * bits are set. A null snapshot logs one line and returns.
	 */
	public static void dumpData( final StorageData sd, final boolean currentCloud, final boolean downloadedCloud, final boolean currentDevice, final boolean downloadedDevice ){		
		if(sd == null){
			Logger.debug(XorOffsetDecoder.decode("", 1537));
			return;
		}
		if(currentCloud){
			Logger.debug(XorOffsetDecoder.decode("", 55) + sd.describe(StorageData.TYPE_CURRENT_CLOUD, 65535));
		}
		if(downloadedCloud){
			Logger.debug(XorOffsetDecoder.decode("", 9) + sd.describe(StorageData.TYPE_DOWNLOADED_CLOUD, 65535));
		}
		if(currentDevice){
			Logger.debug(XorOffsetDecoder.decode("", -76) + sd.describe(StorageData.TYPE_CURRENT_DEVICE, 65535));
		}
		if(downloadedDevice){
			Logger.debug(XorOffsetDecoder.decode("", 5) + sd.describe(StorageData.TYPE_DOWNLOADED_DEVICE, 65535));
		}
	}
	
	/**
	 * Logs the array length, then each index followed by that element's dump; null elements are
	 * handled inside dumpData.
	 */
	public static void dumpAll( final StorageData[] sdArray, final boolean currentCloud, final boolean downloadedCloud, final boolean currentDevie, final boolean downloadedDevice ){
		try{
		if(sdArray == null){
			Logger.debug(XorStringDecoder.decode(3, ""));
			return;
		}
		Logger.debug(XorOffsetDecoder.decode("", 1617) + sdArray.length );
		for( int i = 0; i < sdArray.length; i++ ){
			Logger.debug(XorOffsetDecoder.decode("", 167) + i);
			StorageData.dumpData(sdArray[i], currentCloud, downloadedCloud, currentDevie, downloadedDevice);
		}
		}catch(CloudOperationException ex){
			
		}
	}


	/**
	 * Builds a current-cloud folder snapshot at the cloud top path owned by the root owner code.
	 * It returns null when that code fails isValidCloudPath, that is when it is null, empty or
	 * equal to the root id.
	 */
	public static StorageData getCloudTopFolder() {
		try {
			StorageData sd = new StorageData();
			if(!isValidCloudPath(ApIds.ROOT_AP_CODE)){
				return null;
			}
				
			// allocate must come before the setters, since they do nothing on an empty slot.
			sd.allocate(TYPE_CURRENT_CLOUD);
			sd.setFolder(TYPE_CURRENT_CLOUD, true);
			sd.setPath(TYPE_CURRENT_CLOUD, Const.CLOUD_TOP_PATH);
			sd.setOwnerApCode(TYPE_CURRENT_CLOUD, ApIds.ROOT_AP_CODE);
			return sd;
		} catch (CloudOperationException e) {
			
		}
		return null;
	}

	/**
	 * Builds a current-device snapshot for an existing path. The result is null for null or empty
	 * input, a path that does not exist, or an exception raised while checking existence.
	 */
	public static StorageData getDeviceInfo(String path) {
		if (path == null || path.equals("")) {
			Logger.error(XorOffsetDecoder.decode("", 100));
			return null;
		}


		// パスが存在しているかの評価を行う
		File file = null;
		file = new File(path);

		try {
			// A SecurityException from exists is caught by the generic catch below and treated
			// like a missing path.
			if (!file.exists()) {
				Logger.error(XorStringDecoder.decode(539, ""));
				return null;
			}
		} catch (Exception e) {
			Logger.error(XorStringDecoder.decode(6, ""), e);
			return null;
		}

		StorageData sd = null;
		sd = new StorageData();
		sd.allocate(TYPE_CURRENT_DEVICE);
		// Anything that exists but is not a regular file, such as a directory, is stored as a
		// folder.
		sd.setFolder(TYPE_CURRENT_DEVICE, !file.isFile());
		// The absolute form is stored so later parent-path derivation in getParentInfo works from
		// a rooted path.
		sd.setPath(TYPE_CURRENT_DEVICE, file.getAbsolutePath());
		return sd;
	}

	/**
	 * Rejects null, the empty-path constant and the root id; every other string passes, with no
	 * further format check.
	 */
	static public boolean isValidCloudPath(String path) {
		try {
			if (path == null || path.equals(Const.EMPTY_PATH) || path.equals(rootId)) {
				return false;
			}

 			return true;
		} catch (CloudOperationException e) {
		}
		return false;
	}

	/**
	 * Returns true only for a non-null code that differs from the root owner code.
	 */
	static public boolean isNotRootAp(final String ownerApCode) {
		try {
			if ((ownerApCode == null) || (ownerApCode.equals(ApIds.ROOT_AP_CODE)) )  {
				return false;
			}
 			return true;
		} catch (CloudOperationException e) {
		}
		return false;
	}

	/**
	 * The argument is used as an owner code, not as a stored path. The root code goes through
	 * getCloudTopFolder, and any other valid code gets a folder snapshot at the cloud top path
	 * with that owner.
	 */
	public static StorageData getCloudInfo(String path) {
		StorageData sd = null;
		try {
			
			if (!isValidCloudPath(path)) {
				Logger.error("");
				return null;
			}

			if (path.equals(ApIds.ROOT_AP_CODE)) {
				return getCloudTopFolder();
			}
			sd = new StorageData();
			sd.allocate(TYPE_CURRENT_CLOUD);
			sd.setFolder(TYPE_CURRENT_CLOUD, true);
			sd.setPath(TYPE_CURRENT_CLOUD, Const.CLOUD_TOP_PATH);
			sd.setOwnerApCode(TYPE_CURRENT_CLOUD, path);
		} catch (CloudOperationException e) {
			return null;
		}
		return sd;
	}

	/**
	 * Returns the slot's prefix followed by its toStringBuilder dump for the describe mask; an
	 * unknown type or an empty slot returns a fixed fallback text instead.
	 */
	public final String describe(int infoType, int describe) {
		if (TYPE_CURRENT_CLOUD == infoType ) {
			if(currentCloud != null ){
				return cloudCurrentPrefix + currentCloud.toStringBuilder(describe).toString();
			}
		} else if (	TYPE_DOWNLOADED_CLOUD == infoType){
			if(downloadedCloud != null){
				return cloudDownloadedPrefix + downloadedCloud.toStringBuilder(describe).toString();
			}
		} else if( TYPE_CURRENT_DEVICE == infoType ){
			if(currentDevice != null){
				return deviceCurrentPrefix + currentDevice.toStringBuilder(describe).toString();
			}
		} else if ( TYPE_DOWNLOADED_DEVICE == infoType){
			if(downloadedDevice != null){
				return deviceDownloadedPrefix + downloadedDevice.toStringBuilder(describe).toString();
			}
		}
		return (new String(XorStringDecoder.decode(80, "")));
	}

	/**
	 * Reads the stored path even for entries marked deleted; getPath is the variant that hides
	 * deleted entries.
	 */
	public final String resolvePath(int infoType) {
		String path = null;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return null;
			}
			path = currentCloud.getPath2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return null;
			}
			path = downloadedCloud.getPath2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return null;
			}
			path = currentDevice.getPath2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return null;
			}
			path = downloadedDevice.getPath2();
		} else {
			Logger.error(XorStringDecoder.decode(6, ""));
			return null;
		}
		return path;
	}

	/**
	 * Creates each slot whose bit is set and leaves existing slots untouched, so calling it again
	 * never wipes stored data. Example: allocate(3) fills both cloud slots if they are null.
	 */
	public final void allocate(int infoType) {
		if ((infoType & TYPE_CURRENT_CLOUD) == TYPE_CURRENT_CLOUD	&& currentCloud == null) {
			currentCloud = new CloudEntry();
		}
		if ((infoType & TYPE_DOWNLOADED_CLOUD) == TYPE_DOWNLOADED_CLOUD	&& downloadedCloud == null) {
			downloadedCloud = new CloudEntry();
		}
		if ((infoType & TYPE_CURRENT_DEVICE) == TYPE_CURRENT_DEVICE	&& currentDevice == null) {
			currentDevice = new DeviceEntry();
		}
		if ((infoType & TYPE_DOWNLOADED_DEVICE) == TYPE_DOWNLOADED_DEVICE && downloadedDevice == null) {
			downloadedDevice = new DeviceEntry();
		}
	}

	/**
	 * Like the other per-slot setters: an unallocated slot is skipped silently and an unknown type
	 * only logs.
	 */
	public final void setLastModified(int infoType, long lastModified) {
		try {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setLastModified(lastModified);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setLastModified(lastModified);
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return;
			}
			currentDevice.setLastModified(lastModified);
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return;
			}
			downloadedDevice.setLastModified(lastModified);
		} else {
			Logger.error(XorOffsetDecoder.decode("", 52));
		}
		} catch ( CloudOperationException ex ) {
			
		}
	}

	public final void setPath(int infoType, String path) {

		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setPath(path);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setPath(path);
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return;
			}
			currentDevice.setPath(path);
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return;
			}
			downloadedDevice.setPath(path);
		} else {
			Logger.error(XorOffsetDecoder.decode("", 35));
		}
	}

	/**
	 * Returns -1 when the slot is missing or the type is unknown.
	 */
	public int getControlType(int infoType) {
		int controlType = -1;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return controlType;
			}
			controlType = currentCloud.getControlType2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return controlType;
			}
			controlType = downloadedCloud.getControlType2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return controlType;
			}
			controlType = currentDevice.getControlType2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return controlType;
			}
			controlType = downloadedDevice.getControlType2();
		} else {
			Logger.error(XorStringDecoder.decode(76, ""));
		}
		return controlType;
	}

	/**
	 * Device slots carry no fid, so both device types return null without logging.
	 */
	public String getFid(int infoType) {
		String fid = null;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return fid;
			}
			fid = currentCloud.getFid2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return fid;
			}
			fid = downloadedCloud.getFid2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			return null;
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			return null;
		} else {
			Logger.error(XorOffsetDecoder.decode("", 2135));
			return null;
		}
		return fid;
	}

	/**
	 * isDelete runs first, so a missing slot or a deleted entry yields null before any slot is
	 * read.
	 */
	public String getFileName(int infoType) {
		if (isDelete(infoType)) {
			return null;
		}
		String fileName = null;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return fileName;
			}
			fileName = currentCloud.getFileName2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return fileName;
			}
			fileName = downloadedCloud.getFileName2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return fileName;
			}
			fileName = currentDevice.getFileName2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return fileName;
			}
			fileName = downloadedDevice.getFileName2();
		} else {
			Logger.error(XorOffsetDecoder.decode("", 25));
		}
		return fileName;
	}

	/**
	 * -1 is returned for deleted entries, folders and missing slots alike, so callers cannot tell
	 * those cases apart by the value alone.
	 */
	public long getFileSize(int infoType) {
		if (isDelete(infoType)) {
			return -1;
		}
		if (!isFile(infoType)) {
			return -1;
		}
		long fileSize = -1;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return fileSize;
			}
			fileSize = currentCloud.getFileSize2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return fileSize;
			}
			fileSize = downloadedCloud.getFileSize2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return fileSize;
			}
			fileSize = currentDevice.getFileSize2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return fileSize;
			}
			fileSize = downloadedDevice.getFileSize2();
		} else {
			Logger.error(XorStringDecoder.decode(69, ""));
		}
		return fileSize;
	}

	/**
	 * Same guards as getFileSize: deleted entries and folders give null.
	 */
	public String getHash(int infoType) {
		if (isDelete(infoType)) {
			return null;
		}
		if (!isFile(infoType)) {
			return null;
		}
		String hash = null;
		if (TYPE_CURRENT_CLOUD == infoType) {

			if (currentCloud == null) {
				return hash;
			}
			hash = currentCloud.getHash2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return hash;
			}
			hash = downloadedCloud.getHash2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return hash;
			}
			hash = currentDevice.getHash2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return hash;
			}
			hash = downloadedDevice.getHash2();
		} else {
			Logger.error(XorOffsetDecoder.decode("", 34));

		}
		return hash;
	}

	/**
	 * Only the deleted check applies here, so a folder can still report its modified time.
	 */
	public long getLastModified(int infoType) {
		if (isDelete(infoType)) {
			return -1;
		}
		long lastModified = -1;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return lastModified;
			}
			lastModified = currentCloud.getLastModified2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return lastModified;
			}
			lastModified = downloadedCloud.getLastModified2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return lastModified;
			}
			lastModified = currentDevice.getLastModified2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return lastModified;
			}
			lastModified = downloadedDevice.getLastModified2();
		} else {
			Logger.error(XorStringDecoder.decode(6, ""));
		}
		return lastModified;
	}

	/**
	 * Uses bit tests, with the current-cloud bit checked first, so infoType 3 reads the current
	 * cloud. A null or root owner on the entry is reported as the root owner code. Device types
	 * return null and a missing slot returns null.
	 */
	public String getOwnerApCode(int infoType) {
		if ((infoType & TYPE_CURRENT_CLOUD) == TYPE_CURRENT_CLOUD) {
			if (currentCloud == null) {
				return null;
			}
			String cloudOwnerApCode = currentCloud.getOwnerApCode2();
			if(isNotRootAp(cloudOwnerApCode)) {
				return cloudOwnerApCode;
			}
		} else if ((infoType & TYPE_DOWNLOADED_CLOUD) == TYPE_DOWNLOADED_CLOUD) {
			if (downloadedCloud == null) {
				return null;
			}
			String cloudOwnerApCode = downloadedCloud.getOwnerApCode2();
			if(isNotRootAp(cloudOwnerApCode)) {
				return cloudOwnerApCode;
			}
		} else {
			// Not cloud entry
			return null;
		}
		// Reached only when a cloud entry exists but its owner failed isNotRootAp, so null maps to
		// the root code. Example: stored owner null returns the root owner code.
		return ApIds.ROOT_AP_CODE;
	}


	

	/**
	 * Mode exists only on cloud entries; device types return -1 without logging.
	 */
	public final int getMode(int infoType) {
		int mode = -1;

		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return mode;
			}
			mode = currentCloud.getMode();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return mode;
			}
			mode = downloadedCloud.getMode();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			return mode;
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			return mode;

		} else {
			Logger.error(XorOffsetDecoder.decode("", 77));
		}
		return mode;
	}

	/**
	 * Builds a folder snapshot for the parent directory in the same slot type. Cloud entries need
	 * a parent fid, which becomes the parent's fid. A non-root path ending in a separator is
	 * refused.
	 */
	public StorageData getParentInfo(int infoType) {
		// The slot must already exist; this also rejects unknown type values.
		if (!isDataInfo(infoType)) {
			Logger.error(XorOffsetDecoder.decode("", 6));
			return null;
		}
		String parentFid = null;
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return null;
			}
			parentFid = currentCloud.getParentFid();
			// 親FIDが無いクラウド情報は親情報を作らない
			if (parentFid == null) {
				return null;
			}
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return null;
			}
			parentFid = downloadedCloud.getParentFid();
			if (parentFid == null) {
				return null;
			}
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			parentFid = null;
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			parentFid = null;
		} else {
			Logger.error(XorOffsetDecoder.decode("", -37));
			return null;
		}
		// resolvePath is used rather than getPath, so a parent can still be derived for an entry
		// marked deleted.
		String path = resolvePath(infoType);
		if (path == null) {
			Logger.error(XorOffsetDecoder.decode("", 4));
			return null;
		}

		if (path.endsWith(File.separator) && !path.equals(File.separator)) {
			Logger.error(XorStringDecoder.decode(-66, ""));
			return null;
		}
		// Derivation examples: "/a/b" has index 2 and gives "/a"; "/a" has index 0 and gives "/";
		// "/" itself has no parent; "name" with no separator gives the empty-path constant; the
		// empty-path constant itself returns null.
		int slashIndex = path.lastIndexOf(File.separator);
		String parentPath = null;
		if (slashIndex > 0) {
			parentPath = path.substring(0, slashIndex);
		} else if (slashIndex == 0 && !path.equals(File.separator)) {
			parentPath = File.separator;
		} else if (slashIndex < 0 && !path.equals(Const.EMPTY_PATH)) {
			parentPath = Const.EMPTY_PATH;
		} else {
			return null;
		}
		// The parent gets only folder, path, fid and owner; size, hash, time, control type and its
		// own parent fid stay at their defaults.
		StorageData parentSD = new StorageData();
		parentSD.allocate(infoType);
		parentSD.setFolder(infoType, true);
		parentSD.setPath(infoType, parentPath);
		// For device types setFid returns without storing, so device parents have no fid.
		parentSD.setFid(infoType, parentFid);
		// For device types getOwnerApCode returns null and setOwnerApCode ignores those types, so
		// no owner is set.
		parentSD.setOwnerApCode(infoType, getOwnerApCode(infoType));
		return parentSD;
	}

	/**
	 * Hides deleted or missing entries by returning null, then falls through to the raw
	 * resolvePath.
	 */
	public String getPath(int infoType) {

		try{
		if (isDelete(infoType)) {
			return null;
		}
		return resolvePath(infoType);
		} catch (CloudOperationException ex) {}
		return null;
	}

	/**
	 * Flags are kept only for the current cloud slot; any other type logs and returns -1, as does
	 * a missing current cloud slot.
	 */
	public final int getFlags(int infoType) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud != null) {
				return currentCloud.getFlags();
			}
		} else {
			Logger.error(XorOffsetDecoder.decode("", 585));
		}
		return -1;
	}

	/**
	 * True only when the slot for this exact type value has been allocated; combined bit values
	 * log and return false.
	 */
	public boolean isDataInfo(int infoType) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud != null) {
				return true;
			}
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud != null) {
				return true;
			}
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice != null) {
				return true;
			}
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice != null) {
				return true;
			}
		} else {
			Logger.error(XorOffsetDecoder.decode("", 5));
		}
		return false;
	}

	/**
	 * A missing slot and an unknown type both count as deleted, which makes the getters that call
	 * this return their empty defaults.
	 */
	public boolean isDelete(int infoType) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return true;
			}
			return currentCloud.isDelete2();
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return true;
			}
			return downloadedCloud.isDelete2();
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return true;
			}
			return currentDevice.isDelete2();
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return true;
			}
			return downloadedDevice.isDelete2();
		} else {
			Logger.error(XorOffsetDecoder.decode("", 174));
		}
		return true;
	}

	/**
	 * A missing slot gives false here and in isFolder, so both can be false at once.
	 */
	public boolean isFile(int infoType) {
		try {
			if (TYPE_CURRENT_CLOUD == infoType) {
				if (currentCloud == null) {
					return false;
				}
				return currentCloud.isFile2();
			} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
				if (downloadedCloud == null) {
					return false;
				}
				return downloadedCloud.isFile2();
			} else if (TYPE_CURRENT_DEVICE == infoType) {
				if (currentDevice == null) {
					return false;
				}
				return currentDevice.isFile2();
			} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
				if (downloadedDevice == null) {
					return false;
				}
				return downloadedDevice.isFile2();
			} else {
				Logger.error(XorOffsetDecoder.decode("", 3));
			}
		} catch (CloudOperationException e) {
		}
		return false;
	}

	public boolean isFolder(int infoType) {
		try {
			if (TYPE_CURRENT_CLOUD == infoType) {
				if (currentCloud == null) {
					return false;
				}
				return currentCloud.isFolder2();
			} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
				if (downloadedCloud == null) {
					return false;
				}
				return downloadedCloud.isFolder2();
			} else if (TYPE_CURRENT_DEVICE == infoType) {
				if (currentDevice == null) {
					return false;
				}
				return currentDevice.isFolder2();
			} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
				if (downloadedDevice == null) {
					return false;
				}
				return downloadedDevice.isFolder2();
			} else {
				Logger.error(XorOffsetDecoder.decode("", 34));
			}
		} catch (CloudOperationException e) {
		}
		return false;
	}

	/**
	 * Copies one slot into its counterpart on the same side, allocating the target first; any
	 * other pair, or an unallocated source, does nothing.
	 */
	public final void copyTo(int fromInfoType, int toInfoType) {
		if( !isDataInfo(fromInfoType) ){
			return;
		}
		// カレントとダウンロード済みの間のコピーのみ対応
		if( (( TYPE_CURRENT_CLOUD == fromInfoType ) && ( TYPE_DOWNLOADED_CLOUD == toInfoType )) || 
				(( TYPE_DOWNLOADED_CLOUD == fromInfoType ) && ( TYPE_CURRENT_CLOUD == toInfoType )) ||
				(( TYPE_CURRENT_DEVICE == fromInfoType ) && ( TYPE_DOWNLOADED_DEVICE == toInfoType )) ||
				(( TYPE_DOWNLOADED_DEVICE == fromInfoType ) && ( TYPE_CURRENT_DEVICE == toInfoType )) ){
			allocate( toInfoType );
			setFolder( toInfoType, isFolder( fromInfoType ));
			// Values pass through the filtering getters, so a deleted source copies -1 size, -1
			// time and a null path and hash, and a folder copies size -1.
			setFileSize( toInfoType, getFileSize( fromInfoType ));
			setLastModified( toInfoType, getLastModified( fromInfoType ));
			setPath( toInfoType, getPath( fromInfoType ));
			setHash( toInfoType, getHash( fromInfoType ));
			// The control type is read raw, so a deleted marker is carried to the target.
			setControlType( toInfoType, getControlType( fromInfoType ));
			setFid( toInfoType, getFid( fromInfoType ));
			// The parent snapshot's fid, read back from the same slot type, is the source's parent
			// fid. When no parent can be built, the target keeps whatever parent fid it already
			// had.
			StorageData parentSD = getParentInfo( fromInfoType );
			if (null != parentSD) {

				setParentFid(toInfoType, parentSD.getFid(fromInfoType));
			}
			// Mode, fid and owner are only stored for cloud targets; the device-side setters
			// ignore them. The flags value is not copied.
			setMode(toInfoType, getMode(fromInfoType));
			setOwnerApCode(toInfoType, getOwnerApCode(fromInfoType));
		}
	}
	
	public final void setFid(int infoType, String fid) {
		try {
			if (TYPE_CURRENT_CLOUD == infoType) {
				if (currentCloud == null) {
					return;
				}
				currentCloud.setFid(fid);
			} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
				if (downloadedCloud == null) {
					return;
				}
				downloadedCloud.setFid(fid);
			} else if (TYPE_CURRENT_DEVICE == infoType) {
				return;
			} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
				return;
			} else {

				Logger.error(XorOffsetDecoder.decode("", 555));
			}
		} catch (CloudOperationException ex) {}
	}
	
	/**
	 * デバイス側のパスがワークフォルダ配下にあるかどうかを判定する.
	 *
	 * @return ワークフォルダのパスから始まるパスならtrue
	 */
	public final boolean isInWorkFolder(){

    // getPath returns null for a missing or deleted device entry, which gives false below.
    String deviceFilePath = this.getPath(TYPE_CURRENT_DEVICE);

    if(deviceFilePath == null){

      return false;
    }

    String topDirPath = WorkFolder.getInfoFilePath();

    // A plain string prefix test on the two paths, with no separator boundary check.
    if(deviceFilePath.startsWith(topDirPath)){

      return true;
    }else{

      return false;
    }
  }	

	public final void setFileSize(int infoType, long fileSize) {
		try {
			if (TYPE_CURRENT_CLOUD == infoType) {
				if (currentCloud == null) {
					return;
				}
				currentCloud.setFileSize(fileSize);
			} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
				if (downloadedCloud == null) {
					return;
				}
				downloadedCloud.setFileSize(fileSize);
			} else if (TYPE_CURRENT_DEVICE == infoType) {
				if (currentDevice == null) {
					return;
				}
				currentDevice.setFileSize(fileSize);
			} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
				if (downloadedDevice == null) {
					return;
				}
				downloadedDevice.setFileSize(fileSize);
			} else {
				Logger.error(XorOffsetDecoder.decode("", 4));
			}
		} catch (CloudOperationException ex) {}
	}

	/**
	 * Device types return without storing or logging; only the cloud slots hold a mode.
	 */
	public final void setMode(int infoType, int mode) {

		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setMode(mode);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setMode(mode);
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			return;
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			return;
		} else {
			Logger.error(XorOffsetDecoder.decode("", 5));
		}
	}

	public final void setHash(int infoType, String hash) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setHash(hash);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setHash(hash);
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return;
			}
			currentDevice.setHash(hash);
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return;
			}
			downloadedDevice.setHash(hash);
		} else {
			Logger.error(XorStringDecoder.decode(-85, ""));
		}
	}

	public final void setFolder(int infoType, boolean folder) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setFolder(folder);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setFolder(folder);
		} else if (TYPE_CURRENT_DEVICE == infoType) {
			if (currentDevice == null) {
				return;
			}
			currentDevice.setFolder(folder);
		} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
			if (downloadedDevice == null) {
				return;
			}
			downloadedDevice.setFolder(folder);
		} else {
			Logger.error(XorOffsetDecoder.decode("", 4));
		}
	}

	/**
	 * Only cloud slots hold a parent fid; every other type, device types included, logs an error
	 * and stores nothing.
	 */
	public final void setParentFid(int infoType, String parentFid) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud == null) {
				return;
			}
			currentCloud.setParentFid(parentFid);
		} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
			if (downloadedCloud == null) {
				return;
			}
			downloadedCloud.setParentFid(parentFid);
		} else {
			Logger.error(XorStringDecoder.decode(531, ""));
		}
	}

	public final void setControlType(int infoType, int controlType) {
		try {
			if (TYPE_CURRENT_CLOUD == infoType) {
				if (currentCloud == null) {
					return;
				}
				currentCloud.setControlType(controlType);
			} else if (TYPE_DOWNLOADED_CLOUD == infoType) {
				if (downloadedCloud == null) {
					return;
				}
				downloadedCloud.setControlType(controlType);
			} else if (TYPE_CURRENT_DEVICE == infoType) {
				if (currentDevice == null) {
					return;
				}
				currentDevice.setControlType(controlType);
			} else if (TYPE_DOWNLOADED_DEVICE == infoType) {
				if (downloadedDevice == null) {
					return;
				}
				downloadedDevice.setControlType(controlType);
			} else {
				Logger.error(XorOffsetDecoder.decode("", 3));
			}
		} catch (CloudOperationException ex) {}
	}

	/**
	 * Bit tests like getOwnerApCode, so infoType 3 writes the current cloud slot; types with
	 * neither cloud bit are ignored without logging.
	 */
	public final void setOwnerApCode(int infoType, String ownerApCode) {
		try {
			if ((infoType & TYPE_CURRENT_CLOUD) == TYPE_CURRENT_CLOUD) {
				if (currentCloud == null) {
					return;
				}
				currentCloud.setOwnerApCode(ownerApCode);
			} else if ((infoType & TYPE_DOWNLOADED_CLOUD) == TYPE_DOWNLOADED_CLOUD) {
				if (downloadedCloud == null) {
					return;
				}
				downloadedCloud.setOwnerApCode(ownerApCode);
			}
		} catch ( CloudOperationException ex ) {
			
		}
	}

	/**
	 * Writes only the current cloud slot; other types log, and a missing slot is skipped.
	 */
	public final void setFlags(int infoType, int flags) {
		if (TYPE_CURRENT_CLOUD == infoType) {
			if (currentCloud != null) {
				currentCloud.setFlags(flags);
			}
		} else {
			Logger.error(XorOffsetDecoder.decode("", 1197));
		}
	}

}
