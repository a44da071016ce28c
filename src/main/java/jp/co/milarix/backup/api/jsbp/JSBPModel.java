/*
 * Connects the backup code to the JS3 service. It fetches temporary upload credentials, reports an
 * uploaded file's metadata, lists registered thumbnails from a local database as media items, and
 * builds the metadata request for one local file. The two network methods share one lazily created
 * client and read the account ids through a new JS3Model on each call. Their failures come back as
 * checked exception families, split into error-status, network and unexpected cases.
 */
package jp.co.milarix.backup.api.jsbp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.jsbv.provider.GeoAccessHelper;
import jp.co.milarix.backup.api.js3.GetTempAuthResponse;
import jp.co.milarix.backup.api.js3.dto.GpsInfoDto;
import jp.co.milarix.backup.api.js3.dto.TempAuthDto;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jsbp.entity.MediaUploadRequest;
import jp.co.milarix.backup.repository.RegisteredThumbnailRepository;
import jp.co.milarix.backup.domain.model.media.LocalMedia;
import jp.co.milarix.backup.domain.model.media.MediaItemRecord;
import jp.co.milarix.backup.dto.RegisteredThumbnailDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Client;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.FileUtils;

public class JSBPModel {
	
	private Context context;
	
	private JS3Client client;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the client on first use and reuses it afterwards, so a later setContext does not
	 * change the context the client was built with. Calling a network method before setContext
	 * builds the client with a null context.
	 */
	private JS3Client getClient() {
		if (client == null) 
			client = new JS3Client(context);
		return client;
	}
	
	/**
	 * Reads the account id, asks the service for temporary credentials and returns them only on
	 * status 200. Any other status becomes ErrorResponse carrying that code, so a 401 surfaces as
	 * ErrorResponse with statusCode 401. Network and unexpected failures from the client are
	 * wrapped with their cause.
	 */
	public TempAuthDto requestTempAuth()
		throws FailedToGetTempAuthException.ErrorResponse
			, FailedToGetTempAuthException.Network
			, FailedToGetTempAuthException.Unexpected
	{
		try {
			JS3Model js3Model = new JS3Model();
			js3Model.isDeviceIdMissing(context);
			
			long ownerId = js3Model.getProvJsbvAccountId(); 
			GetTempAuthResponse response = getClient().getTempAuth(ownerId);
			int statusCode = response.getStatusCode();
			switch(statusCode) {
			case 200:
				return response.getTempAuth();
			case 400:
				throw new FailedToGetTempAuthException.ErrorResponse(statusCode);
			case 401:
				throw new FailedToGetTempAuthException.ErrorResponse(statusCode);
			// Any other status also ends in ErrorResponse with the code.
			default:
				throw new FailedToGetTempAuthException.ErrorResponse(statusCode);
			}
		} catch (NetworkIOException e) {
			throw new FailedToGetTempAuthException.Network(e);
		} catch (UnexpectedException e) {
			throw new FailedToGetTempAuthException.Unexpected(e);
		}
	}
	
	/**
	 * Sends the request with both account ids and the given keys. Only status 200 counts as
	 * success, so even 204 throws ErrorResponse with that code. Network and unexpected failures of
	 * the call are wrapped with their cause.
	 */
	public void uploadMedia(String accessKey, String secretKey, MediaUploadRequest request)
		throws FailedToCreateMediaDataException.ErrorResponse
			, FailedToCreateMediaDataException.Network
			, FailedToCreateMediaDataException.Unexpected
	{
		JS3Model js3Model = new JS3Model();
		js3Model.isDeviceIdMissing(context);
		
		long ownerId = js3Model.getProvJsbvAccountId(); 
		long folderId = js3Model.getProvChargeAccountId();
		try {
			int statusCode = getClient().createMediaData(ownerId, folderId, accessKey, secretKey, request).getStatusCode();
			switch(statusCode) {
			case 200:
				return;
			case 204:
				throw new FailedToCreateMediaDataException.ErrorResponse(statusCode);
			case 400:
				throw new FailedToCreateMediaDataException.ErrorResponse(statusCode);
			case 401:
				throw new FailedToCreateMediaDataException.ErrorResponse(statusCode);
			default:
				throw new FailedToCreateMediaDataException.ErrorResponse(statusCode);
			}
		} catch (NetworkIOException e) {
			throw new FailedToCreateMediaDataException.Network(e);
		} catch (UnexpectedException e) {
			throw new FailedToCreateMediaDataException.Unexpected(e);
		}
	}
	
	/**
	 * Private constructors mean only JSBPModel creates these. Callers can catch the base type for
	 * every failure of requestTempAuth, or a subtype for one case. ErrorResponse has no cause,
	 * only the HTTP status.
	 */
	public static class FailedToGetTempAuthException extends Exception {
		private FailedToGetTempAuthException() {
		}
		private FailedToGetTempAuthException(Throwable cause) {
			super(cause);
		}
		
		public static class Unexpected extends FailedToGetTempAuthException {
			private Unexpected(UnexpectedException cause) {
				super(cause);
			}
		}
		
		public static class Network extends FailedToGetTempAuthException {
			private Network(NetworkIOException cause) {
				super(cause);
			}
		}
		
		public static class ErrorResponse extends FailedToGetTempAuthException{
			public final int statusCode;
			private ErrorResponse(int statusCode) {
				this.statusCode = statusCode;
			}
		}
	}
	
	/**
	 * Same three-way split as above, for uploadMedia failures.
	 */
	public static class FailedToCreateMediaDataException extends Exception {
		private FailedToCreateMediaDataException() {
		}
		private FailedToCreateMediaDataException(Throwable cause) {
			super(cause);
		}
		
		public static class Unexpected extends FailedToCreateMediaDataException {
			private Unexpected(UnexpectedException cause) {
				super(cause);
			}
		}
		
		public static class Network extends FailedToCreateMediaDataException {
			private Network(NetworkIOException cause) {
				super(cause);
			}
		}
		
		public static class ErrorResponse extends FailedToCreateMediaDataException {
			public final int statusCode;
			private ErrorResponse(int statusCode) {
				this.statusCode = statusCode;
			}
		}
	}
	

    /**
     * Wraps each row from RegisteredThumbnailRepository in a MediaItem, keeping the repository's
     * order; no rows give an empty list.
     */
    public List<MediaItemRecord> loadMediaItems(SQLiteDatabase db) {
    	List<MediaItemRecord> result = new ArrayList<MediaItemRecord>();
    	for(RegisteredThumbnailDto record : RegisteredThumbnailRepository.list(db)) {
    		result.add(new MediaItem(record));
    	}
    	return result;
    }
    
    /**
     * Maps a thumbnail row onto MediaItemRecord using its local path, file size and file name.
     */
    private static final class MediaItem extends MediaItemRecord {
    	private MediaItem(RegisteredThumbnailDto src) {
    		super(src.localPath, src.fileSize, src.fileName);
        	
    	}
    }

	
	/**
	 * Fills the request from the file itself, then adds location and capture time. A location
	 * stored through GeoAccessHelper wins; without one, EXIF coordinates are used if valid.
	 * takenAt starts as the file's last-modified time and is replaced by the EXIF original date
	 * when that parses; the pattern is parsed in the device's default time zone.
	 */
	public MediaUploadRequest buildUploadRequest(long fileSize, String key, LocalMedia media) {
		MediaUploadRequest req = new MediaUploadRequest();
		req.fileSize = fileSize;
		req.key = key;
		req.deviceModel = Build.MODEL;
		req.filePath = media.getFile().getAbsolutePath();
		req.mediaType = 8;
		req.contentId = media.getContentId();
		req.takenAt = media.getFile().lastModified();
		req.fileLength = media.getFile().length();
		req.mimeType = FileUtils.getMimeType(media.getFile());
		req.fileName = media.getFile().getName();
		
		// The 8 passed here is the same value set as req.mediaType above.
		GpsInfoDto geoData = GeoAccessHelper.getJs3GpsInfoDto(context, 8, media.getFile());
		if(geoData == null) {
			// no stored location: read it from the file's EXIF data
			geoData = new GpsInfoDto();
			try {
				ExifInterface exif = new ExifInterface(media.getFile().getAbsolutePath());
				double[] latlon = exif.getLatLong();
				if(latlon != null) {
					double latitude = latlon[0];
					double longitude = latlon[1];
					// An exact 0,0 pair or coordinates out of range are dropped, and only the flag
					// is set to 1. A valid pair is stored as strings, so 35.5 becomes "35.5", with
					// the flag set to 0.
					if (!isValidLocation(latitude, longitude)){
						geoData.acquisitionYN = 1;
					}else{
						geoData.lat = Double.toString(latitude);
						geoData.lon = Double.toString(longitude);
						geoData.acquisitionYN = 0;
					}
				}else{
					geoData.acquisitionYN = 1;
				}
				
				// Date parsing has its own try, so a bad date leaves the location already worked
				// out intact and leaves takenAt at the last-modified time.
				try{
					String dateString = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
					if(dateString != null) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
						req.takenAt = dateFormat.parse(dateString).getTime();
					}
				} catch (Exception ignore){
				}

				
			} catch(Exception ignore2){
				// Reached when the EXIF data cannot be opened or its coordinates fail to load. The
				// request is returned with flag 1 and no coordinates, and takenAt stays at the
				// last-modified time.
				geoData.acquisitionYN = 1;
				req.geoInfo = JS3Client.GpsInfoDto2Json(geoData);
				return req;
			}
			
		}else{
			// A stored location is kept as is. EXIF is read here only for the capture date, and
			// any failure leaves takenAt unchanged.
			try{
				ExifInterface exif = new ExifInterface(media.getFile().getAbsolutePath());
				String dateString = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
				if(dateString != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
					req.takenAt = dateFormat.parse(dateString).getTime();
				}
			} catch(Exception ignore) {
			}
			
		}
		req.geoInfo = JS3Client.GpsInfoDto2Json(geoData);
		return req;
	}
	
	/**
	 * Rejects the 0,0 pair and anything beyond ±90 latitude or ±180 longitude. The bounds are
	 * inclusive, so 90,180 passes while 90.1,0 fails.
	 */
	private boolean isValidLocation(double latitude, double longitude) {
		if ((latitude == 0d) && (longitude == 0d)) {
			return false;
		}
		if ((latitude < -90d) || (latitude > 90d)) {
			return false;
		}
		if ((longitude < -180d) || (longitude > 180d)) {
			return false;
		}
		return true;
	}
}
