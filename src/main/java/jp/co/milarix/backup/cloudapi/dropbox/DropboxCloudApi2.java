/*
 * Implements the cloud-storage operations (listing, uploading, creating folders, deleting,
 * downloading and reading quota) on top of the Dropbox Core SDK v2 client. Each public wrapper
 * calls one SDK route and turns its exceptions into a result object carrying an HTTP-style status:
 * 400, 401, 409 with the route's error value, 429, 500 or 503. Network failures, malformed
 * responses and other SDK errors are rethrown as the app's own exceptions instead. The overriding
 * operations switch on that status, returning the payload on 200 and throwing
 * CloudIllegalStatusCodeException for the known error codes. setToken must run first, since it
 * builds the one client every call shares.
 */
package jp.co.milarix.backup.cloudapi.dropbox;

import android.content.Context;

import com.dropbox.core.BadRequestException;
import com.dropbox.core.BadResponseCodeException;
import com.dropbox.core.BadResponseException;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RateLimitException;
import com.dropbox.core.RetryException;
import com.dropbox.core.ServerException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DeleteError;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.UploadSessionStartResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.dropbox.results.AccountResult;
import jp.co.milarix.backup.api.dropbox.results.CopyResult;
import jp.co.milarix.backup.api.dropbox.results.DeleteResult;
import jp.co.milarix.backup.api.dropbox.results.FileDownloadResult;
import jp.co.milarix.backup.api.dropbox.results.FileListResult;
import jp.co.milarix.backup.api.dropbox.results.FileMetadataResult;
import jp.co.milarix.backup.api.dropbox.results.FolderListResult;
import jp.co.milarix.backup.api.dropbox.results.FolderResult;
import jp.co.milarix.backup.api.dropbox.results.MoveResult;
import jp.co.milarix.backup.api.dropbox.results.ThumbnailResult;
import jp.co.milarix.backup.api.dropbox.results.UserResult;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.settings.SettingsId;
import jp.co.milarix.backup.cloudapi.AbstractCloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;

/**
 * Cloud backend that takes the status-coded results of its own wrapper methods and turns them into
 * CloudFile values or cloud exceptions for the AbstractCloudApi caller.
 */
public class DropboxCloudApi2 extends AbstractCloudApi {
	
	private static final String CLIENT_IDENTIFIER = "JS Backup/4.3.0";
	/**
	 * Besides sizing each session chunk (8 << 20 = 8,388,608 bytes), this sets the single-request
	 * limit: files shorter than twice this value go up in one request.
	 */
	private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8L << 20; // 8M
	
	/**
	 * Stays null until setToken runs, so every operation depends on setToken having been called
	 * first.
	 */
	private DbxClientV2 client;

	public DropboxCloudApi2(Context context, long signInWatingMilliSecond) {
		super(context, signInWatingMilliSecond);
	}
	
	@Override
	public void setToken(String token) {
		// The same configured host is passed for all four host roles of DbxHost, so API, content,
		// web and notify traffic all go to it.
		final DbxRequestConfig config = DbxRequestConfig.newBuilder(CLIENT_IDENTIFIER).build();
		// the service's host, the setting dropbox_api_host
		final String host = mContext.getString(R.string.dropbox_api_host);
		client = new DbxClientV2(config, token, new DbxHost(host, host, host, host));
	}
	
	@Override
	public List<CloudFile> list(CloudFile dir) throws 
				CloudException, CloudIOException, 
				CloudIllegalStatusCodeException  {
		// A null directory means the root, which the v2 listing route addresses with an empty
		// path.
		String unique = dir == null ? "": dir.getUnique();
		
		try {
			List<CloudFile> list = new ArrayList<CloudFile>();
			FolderListResult result = listFolder(unique);
			// Only 200 continues; the listed error codes become a checked
			// CloudIllegalStatusCodeException, and any other code becomes an unchecked
			// IllegalStateException.
			switch (result.getResultCode()) {
			case 200:
				break;
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			default:
				throw new IllegalStateException("statusCode="+result.getResultCode());    
			}
			
			ListFolderResult results = result.getPayload();
			// Follows pagination: entries from every page are appended in order, and the cursor of
			// the current page fetches the next one until hasMore is false.
			while (true) {
				List<Metadata> entries = results.getEntries();
				for (Metadata metadata : entries) {
					list.add(new DropboxFile2(metadata));
				}
				if (!results.getHasMore()) {
					break;
				}
				
				// A failure on a later page throws, and the entries already gathered are
				// discarded.
				FolderResult continueResult = listFolderContinue(results.getCursor());
				switch (continueResult.getResultCode()) {
				case 200:
					break;
				case 401:
				case 400:
				case 429:
				case 500:
				case 503:
				case 409:
					throw new CloudIllegalStatusCodeException(
							continueResult.getResultCode());
				default:
					throw new IllegalStateException("statusCode="+continueResult.getResultCode());    
				}
				results = continueResult.getPayload();
			}
			return list;
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}
	
	/**
	 * Returns 200 with the first page; a route-specific failure comes back as 409 carrying the
	 * ListFolderError, and the other SDK failures map to the fixed codes below.
	 */
	public FolderListResult listFolder(String path) 
			throws NetworkIOException, UnexpectedException {
		try {
			ListFolderResult result =  client.files().listFolder(path);
			return new FolderListResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new FolderListResult(400);
		} catch (InvalidAccessTokenException e) {
			return new FolderListResult(401);
		} catch (ListFolderErrorException e) {
			return new FolderListResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new FolderListResult(429);
		} catch (ServerException e) {
			return new FolderListResult(500);
		} catch (RetryException e) {
			return new FolderListResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * Same status mapping as listFolder, but it takes the cursor from a previous page, and a 409
	 * carries a ListFolderContinueError.
	 */
	public FolderResult listFolderContinue(String cursor)
			throws NetworkIOException, UnexpectedException {
		try {
			ListFolderResult result =  client.files().listFolderContinue(cursor);
			return new FolderResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new FolderResult(400);
		} catch (InvalidAccessTokenException e) {
			return new FolderResult(401);
		} catch (ListFolderContinueErrorException e) {
			return new FolderResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new FolderResult(429);
		} catch (ServerException e) {
			return new FolderResult(500);
		} catch (RetryException e) {
			return new FolderResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public CloudFile postFile(CloudFile parentDir, File localFile,
			final OnCloudProgressUpdateListener listener)
					throws CloudException, CloudIOException,
					CloudIllegalStatusCodeException {
		FileMetadata metadata = null;
		
		String remotePath;
		// A null parent places the file at the root; otherwise the name is joined to the parent's
		// unique path, so a parent "/Backup" and a file "a.jpg" give "/Backup/a.jpg".
		if (parentDir == null) {
			remotePath = "/" + localFile.getName();
		} else {
			remotePath = parentDir.getUnique() + "/" + localFile.getName();
		}
		
		FileInputStream in = null;
		IOException closeError = null;
		try {
			in = new FileInputStream(localFile);
			long length = localFile.length();
			// With the 8 MiB chunk size the cut-off is 16 MiB: a 10 MiB file is sent in one
			// request, while a 16 MiB or larger file goes through an upload session.
			if (length < CHUNKED_UPLOAD_CHUNK_SIZE * 2) {
				metadata = uploadOneRequest(remotePath, in);
			} else {
				metadata = uploadMultiRequest(remotePath, in, length);
			}
		} catch (FileNotFoundException e) {
			throw new CloudException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					closeError = e;
				}
			}
		}
		// A close failure is reported only when the upload itself succeeded.
		if (closeError != null) {
			throw new CloudException(closeError);
		}
		return new DropboxFile2(metadata);
	}
	
	/**
	 * Sends the whole stream in one request and returns the stored file's metadata on 200,
	 * converting every other outcome into a cloud exception.
	 */
	private FileMetadata uploadOneRequest(String remotePath, FileInputStream in) 
			throws CloudException, CloudIOException,
					CloudIllegalStatusCodeException {
		try {
			ThumbnailResult result = upload(remotePath, in);
			switch (result.getResultCode()) {
			case 200:
				return result.getPayload();
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			default:
				throw new IllegalStateException("statusCode="+result.getResultCode());    
			}
		} catch (LocalIOException e) {
			throw new CloudException(e);
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}
	
	/**
	 * uploadAndFinish reads the stream to its end; an IOException from it is treated as a local
	 * read failure, and a route-specific error is returned as 409 with the UploadError.
	 */
	public ThumbnailResult upload(String path, InputStream in) 
			throws LocalIOException, NetworkIOException, 
					UnexpectedException {
		try {
			FileMetadata result =  client.files().upload(path).uploadAndFinish(in);
			return new ThumbnailResult(200, result);
		} catch (IOException e) {
			throw new LocalIOException(e);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new ThumbnailResult(400);
		} catch (InvalidAccessTokenException e) {
			return new ThumbnailResult(401);
		} catch (UploadErrorException e) {
			return new ThumbnailResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new ThumbnailResult(429);
		} catch (ServerException e) {
			return new ThumbnailResult(500);
		} catch (RetryException e) {
			return new ThumbnailResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * FileOutputStream that reports the running count of bytes written after each write, so
	 * download progress follows what reaches the file.
	 */
	private static class ProgressFileOutputStream extends FileOutputStream {
		
		private final OnCloudProgressUpdateListener listener;
		/**
		 * Cumulative byte count since the stream was opened; it only grows while a listener is
		 * set.
		 */
		private long progress = 0L;

		private ProgressFileOutputStream(File file,
				OnCloudProgressUpdateListener listener)
				throws FileNotFoundException {
			super(file);
			this.listener = listener;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
			progress(1);
		}
		
		@Override
		public void write(byte[] buffer) throws IOException {
			super.write(buffer);
			// Counts the whole array, since this overload writes every element of it.
			progress(buffer.length);
		}
		
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress(count);
		}
		
		/**
		 * With a null listener nothing is counted or reported; otherwise the listener gets the
		 * running total, with 0L always passed as its second argument.
		 */
		private void progress(int count) {
			if (listener != null) {
				progress += count;
				listener.onProgressUpdate(progress, 0L);
			}
		}
		
	}



	/**
	 * Runs a three-step session: start sends the first chunk, append sends each full middle chunk,
	 * and finish sends the remainder and commits the file to remotePath. All three read the same
	 * stream in turn, so each step continues where the previous one stopped.
	 */
	private FileMetadata uploadMultiRequest(String remotePath, FileInputStream in,
			final long length) throws CloudException, CloudIOException,
			CloudIllegalStatusCodeException {
		try {
			MoveResult startResult = uploadSessionStart(in);
			switch (startResult.getResultCode()) {
			case 200:
				break;
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						startResult.getResultCode());
			default:
				throw new IllegalStateException(
						"statusCode=" + startResult);
			}
			
			// The session id ties the append and finish calls to the data already sent by start.
			UploadSessionStartResult start = startResult.getPayload();
			String sessionId = start.getSessionId();
			// Start has already consumed one full chunk, so the next write begins at byte
			// 8,388,608.
			long offset = CHUNKED_UPLOAD_CHUNK_SIZE;
			
			// Appends while more than one chunk remains, leaving the final 1 to 8 MiB for finish.
			// For 20 MiB: start sends 8, one append at offset 8 MiB sends 8 more, offset becomes
			// 16 MiB, and finish sends the last 4; for exactly 16 MiB the loop never runs and
			// finish sends 8.
			while (length - offset > CHUNKED_UPLOAD_CHUNK_SIZE) {
				DeleteResult appendResult = uploadSessionAppend(sessionId, offset, in);
				switch (appendResult.getResultCode()) {
				case 200:
					break;
				case 401:
				case 400:
				case 429:
				case 500:
				case 503:
				case 409:
					throw new CloudIllegalStatusCodeException(
							appendResult.getResultCode());
				default:
					throw new IllegalStateException(
							"statusCode=" + appendResult.getResultCode());
				}
				
				// The offset advances by a full chunk on the assumption that the append consumed
				// exactly CHUNKED_UPLOAD_CHUNK_SIZE bytes, which holds while the file is at least
				// that much longer than the offset.
				offset += CHUNKED_UPLOAD_CHUNK_SIZE;
			}
			
			// The cursor offset must equal the bytes already sent in this session, and finish
			// reads whatever is left in the stream.
			CopyResult finishResult = 
					uploadSessionFinish(remotePath, sessionId, offset, in);
			switch (finishResult.getResultCode()) {
			case 200:
				return finishResult.getPayload();
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						finishResult.getResultCode());
			default:
				throw new IllegalStateException(
						"statusCode=" + finishResult.getResultCode());
			}
		}catch (LocalIOException e) {
			throw new CloudException(e);
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}
	
	/**
	 * uploadAndFinish with a limit reads at most one chunk from the stream and leaves it
	 * positioned right after that chunk. Any route-specific error is caught as DbxApiException and
	 * returned as 409 with no payload.
	 */
	public MoveResult uploadSessionStart(InputStream in) 
			throws LocalIOException, NetworkIOException, 
					UnexpectedException {
		try {
			UploadSessionStartResult result =  client.files().uploadSessionStart().uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
			return new MoveResult(200, result);
		} catch (IOException e) {
			throw new LocalIOException(e);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new MoveResult(400);
		} catch (InvalidAccessTokenException e) {
			return new MoveResult(401);
		} catch (DbxApiException e) {
			return new MoveResult(409, (Void) null);
		} catch (RateLimitException e) {
			return new MoveResult(429);
		} catch (ServerException e) {
			return new MoveResult(500);
		} catch (RetryException e) {
			return new MoveResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * Sends the next chunk at the given offset; success carries no payload, and a session lookup
	 * failure, such as a wrong offset or unknown session, comes back as 409 with its error value.
	 */
	public DeleteResult uploadSessionAppend(String sessionId, long offset, InputStream in) 
			throws LocalIOException, NetworkIOException, 
					UnexpectedException {
		try {
			UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
			client.files().uploadSessionAppendV2(cursor).uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
			return new DeleteResult(200, (Void) null);
		} catch (IOException e) {
			throw new LocalIOException(e);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new DeleteResult(400);
		} catch (InvalidAccessTokenException e) {
			return new DeleteResult(401);
		} catch (UploadSessionLookupErrorException e) {
			return new DeleteResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new DeleteResult(429);
		} catch (ServerException e) {
			return new DeleteResult(500);
		} catch (RetryException e) {
			return new DeleteResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * Reads the stream to its end as the final piece, then commits the session to path; 200
	 * carries the metadata of the stored file.
	 */
	public CopyResult uploadSessionFinish(String path, String sessionId, 
			long offset, InputStream in) 
			throws LocalIOException, NetworkIOException, 
					UnexpectedException {
		try {
			UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
			FileMetadata result =  client.files().uploadSessionFinish(cursor, new CommitInfo(path)).uploadAndFinish(in);
			return new CopyResult(200, result);
		} catch (IOException e) {
			throw new LocalIOException(e);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new CopyResult(400);
		} catch (InvalidAccessTokenException e) {
			return new CopyResult(401);
		} catch (UploadSessionFinishErrorException e) {
			return new CopyResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new CopyResult(429);
		} catch (ServerException e) {
			return new CopyResult(500);
		} catch (RetryException e) {
			return new CopyResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public CloudFile makeDirectory(CloudFile parentDir, String filename)
			throws CloudException, CloudIOException, 
			CloudIllegalStatusCodeException {
		String newPath;
		// Same path building as postFile: a null parent means the root, otherwise the name is
		// appended to the parent's unique path.
		if (parentDir == null) {
			newPath = "/" + filename;
		} else {
			newPath = parentDir.getUnique() + "/" + filename;
		}
		
		try {
			FileMetadataResult result = createFolder(newPath);
			switch (result.getResultCode()) {
			case 200:
				// The folder metadata is wrapped in the same DropboxFile2 type that listing
				// produces.
				return new DropboxFile2(result.getPayload());
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			default:
				throw new IllegalStateException("statusCode="+result.getResultCode());    
			}
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}

	/**
	 * Creates one folder at path; a route-specific refusal comes back as 409 with the
	 * CreateFolderError.
	 */
	public FileMetadataResult createFolder(String path) 
			throws NetworkIOException, UnexpectedException {
		try {
			FolderMetadata result =  client.files().createFolder(path);
			return new FileMetadataResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new FileMetadataResult(400);
		} catch (InvalidAccessTokenException e) {
			return new FileMetadataResult(401);
		} catch (CreateFolderErrorException e) {
			return new FileMetadataResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new FileMetadataResult(429);
		} catch (ServerException e) {
			return new FileMetadataResult(500);
		} catch (RetryException e) {
			return new FileMetadataResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public void removeFile(CloudFile file) throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {
		try {
			// No null check is made, so the file argument must not be null.
			FileDownloadResult result = delete(file.getUnique());
			switch (result.getResultCode()) {
			case 200:
				return;
			case 409:
				DeleteError metadata = result.getPayload();
				// Deleting a path that no longer exists counts as success, so repeating a removal,
				// or removing an already deleted file, does not fail.
				if (metadata.isPathLookup() && metadata.getPathLookupValue().isNotFound()) {
					return;
				}
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			default:
				throw new IllegalStateException("statusCode="+result.getResultCode());    
			}
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}

	/**
	 * Deletes the file or folder at path; a 409 carries the DeleteError that removeFile inspects.
	 */
	public FileDownloadResult delete(String path)
			throws NetworkIOException, UnexpectedException {
		try {
			Metadata result =  client.files().delete(path);
			return new FileDownloadResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new FileDownloadResult(400);
		} catch (InvalidAccessTokenException e) {
			return new FileDownloadResult(401);
		} catch (DeleteErrorException e) {
			return new FileDownloadResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new FileDownloadResult(429);
		} catch (ServerException e) {
			return new FileDownloadResult(500);
		} catch (RetryException e) {
			return new FileDownloadResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	/**
	 * Streams the remote file into toFile while reporting progress. The file is synced to disk and
	 * closed whether or not the download worked.
	 */
	@Override
	public void download(CloudFile file, File toFile,
			OnCloudProgressUpdateListener listener) throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {

		final String unique;
		FileOutputStream stream = null;
		IOException fdError = null;
		IOException closeError = null;

		try {
			try {
				unique = file.getUnique();
				// Opening the stream creates or truncates toFile; if it cannot be opened, the
				// FileNotFoundException below becomes a CloudException.
				stream = new ProgressFileOutputStream(toFile, listener);
				int result = download(unique, stream).getResultCode();
				switch (result) {
				case 200:
					break;
				// Known error statuses are reported to the caller.
				case 401:
				case 400:
				case 429:
				case 500:
				case 503:
				case 409:
					throw new CloudIllegalStatusCodeException(result);
				default:
					throw new IllegalStateException("statusCode="+result);    
				}
			} catch (FileNotFoundException e) {
				throw new CloudException(e);
			} catch (LocalIOException e) {
				throw new CloudException(e);
			} catch (NetworkIOException e) {
				throw new CloudIOException(e);
			} catch (UnexpectedException e) {
				throw new CloudException(e);
			}
		} finally {
			// Syncing before closing forces the written bytes to the device. If the try block
			// already threw, these errors are only recorded, and the earlier exception is the one
			// that propagates.
			if (stream != null) {
				try {
					stream.getFD().sync();
				} catch (IOException e) {
					fdError = e;
				}
				try {
					stream.close();
				} catch (IOException e) {
					closeError = e;
				}
			}
		}
		// Only reached after a successful download; a sync failure is reported in preference to a
		// close failure, and only one of them is thrown.
		if (fdError != null) {
			throw new CloudException(fdError);
		}
		if (closeError != null) {
			throw new CloudException(closeError);
		}
	}

	@Override
	public SettingsId download_v2(CloudFile file, File toFile,
			OnCloudProgressUpdateListener listener) throws LocalIOException,
			NetworkIOException, UnexpectedException {
		FileOutputStream stream = null;
		IOException fdError = null;
		IOException closeError = null;
		int result;
		try {
			try {
				String unique = file.getUnique();
				// Same stream setup as download, but a missing target file becomes
				// LocalIOException because this variant throws the lower-level exceptions.
				stream = new ProgressFileOutputStream(toFile, listener);
				result = download(unique, stream).getResultCode();
				// Known error codes do not throw here; they fall through to the returned
				// SettingsId, and only an unrecognised code throws IllegalStateException.
				switch (result) {
				case 200:
					break;
				case 401:
				case 400:
				case 429:
				case 500:
				case 503:
				case 409:
					break;
				default:
					throw new IllegalStateException("statusCode="+result);    
				}
			} catch (FileNotFoundException e) {
				throw new LocalIOException(e);
			}
		} finally {
			if (stream != null) {
				try {
					stream.getFD().sync();
				} catch (IOException e) {
					fdError = e;
				}
				try {
					stream.close();
				} catch (IOException e) {
					closeError = e;
				}
			}
		}
		// Sync and close failures are reported as LocalIOException, with the sync failure taking
		// precedence.
		if (fdError != null) {
			throw new LocalIOException(fdError);
		}
		if (closeError != null) {
			throw new LocalIOException(closeError);
		}
		// Unlike download, the status code is handed back to the caller instead of being thrown.
		// Network and unexpected errors propagate unwrapped.
		return new SettingsId(result);
	}

	/**
	 * Writes the file body into out and returns its metadata on 200; out is not closed here, since
	 * the callers close it in their finally blocks. A failure writing to out becomes
	 * LocalIOException.
	 */
	public FileListResult download(String path, OutputStream out)
			throws LocalIOException, NetworkIOException, UnexpectedException {
		try {
			FileMetadata result =  client.files().download(path).download(out);
			return new FileListResult(200, result);
		} catch (IOException e) {
			throw new LocalIOException(e);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new FileListResult(400);
		} catch (InvalidAccessTokenException e) {
			return new FileListResult(401);
		} catch (DownloadErrorException e) {
			return new FileListResult(409, e.errorValue);
		} catch (RateLimitException e) {
			return new FileListResult(429);
		} catch (ServerException e) {
			return new FileListResult(500);
		} catch (RetryException e) {
			return new FileListResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}

	@Override
	public CloudSpaceInfo getCloudSpaceInfo() throws CloudException,
			CloudIOException, CloudIllegalStatusCodeException {
		try {
			UserResult result = getSpaceUsage();
			switch (result.getResultCode()) {
			case 200:
				break;
			case 401:
			case 400:
			case 429:
			case 500:
			case 503:
			case 409:
				throw new CloudIllegalStatusCodeException(
						result.getResultCode());
			default:
				throw new IllegalStateException("statusCode="+result.getResultCode());    
			}
			
			// The used byte count comes from the payload, and the total comes from whichever
			// allocation kind the account has.
			long used = result.getPayload().getUsed();
			com.dropbox.core.v2.users.SpaceAllocation allocation = 
					result.getPayload().getAllocation();
			// Stays 0 when the allocation is neither individual nor team, so such an account is
			// reported with a total of 0 and its actual used bytes.
			long total = 0;
			if (allocation.isIndividual()) {
				total = allocation.getIndividualValue().getAllocated();
			} else if (allocation.isTeam()) {
				total = allocation.getTeamValue().getAllocated();
			}
			return new CloudSpaceInfo(total, used);
		} catch (NetworkIOException e) {
			throw new CloudIOException(e);
		} catch (UnexpectedException e) {
			throw new CloudException(e);
		}
	}

	/**
	 * Reads the account's space usage; any route-specific error is caught as DbxApiException and
	 * returned as 409 with no payload.
	 */
	public UserResult getSpaceUsage() 
			throws NetworkIOException, UnexpectedException {
		try {
			com.dropbox.core.v2.users.SpaceUsage result =  
					client.users().getSpaceUsage();
			return new UserResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new UserResult(400);
		} catch (InvalidAccessTokenException e) {
			return new UserResult(401);
		} catch (DbxApiException e) {
			return new UserResult(409, (Void) null);
		} catch (RateLimitException e) {
			return new UserResult(429);
		} catch (ServerException e) {
			return new UserResult(500);
		} catch (RetryException e) {
			return new UserResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * Fetches the signed-in account with the same status mapping, returning 409 with no payload
	 * for any route-specific error.
	 */
	public AccountResult accountInfo() 
			throws NetworkIOException, UnexpectedException {
		try {
			com.dropbox.core.v2.users.FullAccount result =  
					client.users().getCurrentAccount();
			return new AccountResult(200, result);
		} catch (com.dropbox.core.NetworkIOException e) {
			throw new NetworkIOException(e);
		} catch (BadResponseException e) {
			throw createUnexpectedExceptionBadResponseException(e);
		} catch (BadRequestException e) {
			return new AccountResult(400);
		} catch (InvalidAccessTokenException e) {
			return new AccountResult(401);
		} catch (DbxApiException e) {
			return new AccountResult(409, (Void) null);
		} catch (RateLimitException e) {
			return new AccountResult(429);
		} catch (ServerException e) {
			return new AccountResult(500);
		} catch (RetryException e) {
			return new AccountResult(503);
		} catch (DbxException e) {
			throw UnexpectedException.wrapOtherError(e);
		}
	}
	
	/**
	 * A response with an unexpected HTTP status keeps that status in the UnexpectedException; any
	 * other unreadable response is wrapped as a format error.
	 */
	private static UnexpectedException createUnexpectedExceptionBadResponseException(
			BadResponseException e) {
		if (e instanceof BadResponseCodeException) {
			BadResponseCodeException ce = (BadResponseCodeException)e;
			return UnexpectedException.fromStatusCode(ce.getStatusCode());
		} else {
			return UnexpectedException.wrapFormatError(e);
		}
	}
	
	/**
	 * Does nothing here, so a rejected token is only seen by callers as status 401 from the
	 * wrappers.
	 */
	@Override
	protected void reAuthenticate() {
	}
	
	@Override
	protected void reAuthenticate_v2() {
	}
}
