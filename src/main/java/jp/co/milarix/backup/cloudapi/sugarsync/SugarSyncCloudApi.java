/*
 * Talks to a cloud storage service through its XML REST interface: it builds XML request bodies by
 * hand, sends each request with a fresh Apache HttpClient, and passes most responses through
 * getResult, which rejects status 400 and above and captures the body text and the first Location
 * header. Authentication takes two steps: account credentials are traded for a refresh token, and
 * the refresh token for an access token. The access token lives in mAccessToken and is sent as the
 * Authorization header on every later call, so setToken or a reauthentication must run before
 * listing, uploading, deleting or downloading. When no parent is given, listing, upload and folder
 * creation find the root folder through the user representation's magicBriefcase link, and items
 * are otherwise addressed by their unique id appended to the API root.
 */
package jp.co.milarix.backup.cloudapi.sugarsync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.EntityWrapper;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.settings.SettingsId;
import jp.co.milarix.backup.cloudapi.AbstractCloudApi;
import jp.co.milarix.backup.cloudapi.CloudException;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.cloudapi.CloudIOException;
import jp.co.milarix.backup.cloudapi.CloudIllegalStatusCodeException;
import jp.co.milarix.backup.cloudapi.CloudReauthFailedException;
import jp.co.milarix.backup.cloudapi.CloudSpaceInfo;
import jp.co.milarix.backup.cloudapi.OnCloudProgressUpdateListener;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.StringUtils;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SugarSyncCloudApi extends AbstractCloudApi {
	/**
	 * Access token taken from the Location header of the authorization call. It is stored as-is
	 * and sent unchanged as the Authorization header value, with no scheme prefix. It is null
	 * until setToken or a reauthentication runs.
	 */
	private String mAccessToken;
	
	private final static String TAG = "SugarSyncCloudApi";
	/**
	 * Charset declared as the content encoding on every XML request entity; the entities
	 * themselves are encoded with the literal "UTF-8".
	 */
	private final static String requestCharset = "UTF-8";

	public SugarSyncCloudApi(Context context) {
		super(context);
	}
	
	public SugarSyncCloudApi(Context context, long _id) {
		super(context, _id);
	}

	/** The service's address, the setting sugarsync_api_root. */
	private String apiRoot() {
		return mContext.getString(R.string.sugarsync_api_root);
	}
	
	@SneakyThrows
	public String requestingRefreshToken(String email, String password, String applicationId, String accessKeyId, String privateAccessKey) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(apiRoot() + "/app-authorization");
			
			StringBuffer sbXml = new StringBuffer();
			sbXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			sbXml.append("<appAuthorization>");
			
			sbXml.append("<username>" + TextUtils.htmlEncode(email) + "</username>");
			sbXml.append("<password>" + TextUtils.htmlEncode(password) + "</password>");
			sbXml.append("<application>" + applicationId + "</application>");
			sbXml.append("<accessKeyId>" + accessKeyId + "</accessKeyId>");
			sbXml.append("<privateAccessKey>" + privateAccessKey + "</privateAccessKey>");
			
			sbXml.append("</appAuthorization>");
			
			StringEntity param = new StringEntity(sbXml.toString(), "UTF-8");
			param.setContentType("application/xml");
			param.setContentEncoding(requestCharset);
			// Chunked transfer sends the body without a Content-Length header.
			param.setChunked(true);
			post.setEntity(param);

			HttpResponse response = client.execute(post);

			SugarSyncResult result = getResult(response);
			if(result != null && !StringUtils.isEmpty(result.location)) {
				return result.location;
			}else {
				throw new CloudException("could not get refresh_token");
			}
		} catch (IOException e) {
			throw new CloudIOException(e);
		}
	}
	
	/**
	 * Trades a refresh token for an access token, using the app's key pair read from resources.
	 * The returned map holds the token under "accessToken", taken from the Location header, plus
	 * the expiration element's text under "expiration" and the user element's enabled attribute
	 * under "user". Those last two keys are simply absent if the body lacks them or fails to
	 * parse, because a parse error is only logged and the partial map is still returned.
	 */
	@SneakyThrows
	public Map<String,String> requestingAccessTokenInfo(String refreshToken) throws CloudException, CloudIOException, CloudIllegalStatusCodeException {
		Map<String,String> mapToken = new HashMap<String, String>();
		final String accessKeyId = mContext.getString(R.string.sugarsync_access_key_id);
		final String privateAccessKey = mContext.getString(R.string.sugarsync_private_access_key);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(apiRoot() + "/authorization");
			
			StringBuffer sbXml = new StringBuffer();
			sbXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			sbXml.append("<tokenAuthRequest>");
			
			sbXml.append("<accessKeyId>" + accessKeyId + "</accessKeyId>");
			sbXml.append("<privateAccessKey>" + privateAccessKey + "</privateAccessKey>");
			sbXml.append("<refreshToken>" + refreshToken + "</refreshToken>");
			
			sbXml.append("</tokenAuthRequest>");
			
			StringEntity param;
			try {
				param = new StringEntity(sbXml.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The platform always supports UTF-8, so this branch cannot be reached in
				// practice. Wrapping the exception in Error avoids declaring a checked exception.
				throw new Error(e);
			}
			param.setContentType("application/xml");
			param.setContentEncoding(requestCharset);
			param.setChunked(true);
			post.setEntity(param);

			HttpResponse response = client.execute(post);
			SugarSyncResult result = getResult(response);
			if(result != null && !StringUtils.isEmpty(result.location)) {
				mapToken.put("accessToken", result.location);

				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					StringReader input = new StringReader(result.body);
					parser.setInput(input);
					int eventType = parser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						// getName is null on text and document events; putting the literal first
						// in the equals checks below makes a null name simply match nothing.
						String name = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if("expiration".equals(name)) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the next() call below moves past the whole element.
								mapToken.put(name, parser.nextText());
							}else if("user".equals(name)) {
								mapToken.put(name, parser.getAttributeValue(null, "enabled"));
							}
							break;
						default:
						}
						eventType = parser.next();
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "error occured", e);
				}
				return mapToken;
			}else {
				throw new CloudException("could not get access_token");
			}
		} catch (IOException e) {
			throw new CloudIOException(e);
		}
	}

	@Override
	public void setToken(String token) {
		mAccessToken = token;
	}

	@Override
	public void reAuthenticate() throws IOException,CloudReauthFailedException {
		try {
			setToken(MultiCloudUtil2.refreshAccessToken(mContext, mServiceId));
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Network e) {
			throw new IOException(e.getMessage());
		} catch (MultiCloudUtil2.FailedToRefreshTokenException e) {
			throw new CloudReauthFailedException(e);
		}
	}
	
	@Override
	protected void reAuthenticate_v2() throws NetworkIOException,
			UnexpectedException {
		try {
			setToken(MultiCloudUtil2.refreshAccessToken(mContext, mServiceId));
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Network e) {
			throw e.cause;
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.Unexpected e) {
			throw e.cause;
		} catch (MultiCloudUtil2.FailedToRefreshTokenException.ErrorResponse e) {
			throw UnexpectedException.fromStatusCode(e.statusCode);
		}
	}
	
	@Override
	public List<CloudFile> list(CloudFile parent) throws CloudException,CloudIOException {
		List<CloudFile> list = new ArrayList<CloudFile>();
		try {
			String directoryPath = null;
			if(parent == null) {
				// ルートフォルダ取得
				Map<String,String> mapUser = getUserRepresentation();
				directoryPath = mapUser.get("magicBriefcase");
				// Missing when the user body lacked magicBriefcase or failed to parse early;
				// without it no root folder can be found.
				if(StringUtils.isEmpty(directoryPath)) {
					throw new CloudException("could not get rootDirectoryPath");
				}
				Map<String,String> representation = getFolderRepresentation(directoryPath);
				String contentsPath = representation.get("contents");
				if(!StringUtils.isEmpty(contentsPath)) {
						directoryPath = contentsPath;
				}else {
					throw new CloudException("could not get rootDirectory children path");
				}

			}else {
				// For example, a parent whose unique id is "abc" gives "<root>/abc/contents".
				directoryPath = apiRoot() + "/"+parent.getUnique() + "/contents";
			}
			Pair<List<Map<String, String>>, List<Map<String, String>>> collectionContents =  getCollectionContentsRepresentation(directoryPath);
			for(Map<String, String> mapCollection : collectionContents.first) {
				// ref is the child's full representation URL. It is used both to fetch the details
				// and as the identifier handed to SugarSyncFile.
				String representationPath = mapCollection.get("ref");
				Map<String, String> mapFolder = getFolderRepresentation(representationPath);
				list.add(new SugarSyncFile(representationPath, mapFolder, true));
			}
			for(Map<String, String> mapFile : collectionContents.second) {
				String representationPath = mapFile.get("ref");
				Map<String, String> mapFileRep = getFileRepresentation(representationPath);
				list.add(new SugarSyncFile(representationPath, mapFileRep, false));
			}
			
			return list;

		} catch (ParseException e) {
			throw new CloudException("", e);
		} catch (IOException e) {
			throw new CloudIOException(e);
		}
	}

	@Override
	@SneakyThrows
	public SugarSyncFile postFile(CloudFile parent, File filePost,
			OnCloudProgressUpdateListener listener) {
        try {
            String uniqueUri=null;
            if(parent == null) {
                    final Map<String, String> userRepresentation = getUserRepresentation();
    				// When parent is null the upload goes into the magicBriefcase root folder, the
    				// same folder list uses.
    				uniqueUri = userRepresentation.get("magicBriefcase");
            }else {
                    uniqueUri = apiRoot() + "/"+parent.getUnique();
            }
            
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(uniqueUri);

            StringBuffer sbXml = new StringBuffer();
            sbXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sbXml.append("<file>");
            sbXml.append("<displayName>" + TextUtils.htmlEncode(filePost.getName()) + "</displayName>");
            sbXml.append("</file>");

            StringEntity param = new StringEntity(sbXml.toString(), "UTF-8");
            param.setContentType("application/xml");
            param.setContentEncoding(requestCharset);
            param.setChunked(true);
            httpPost.setEntity(param);
            httpPost.setHeader("Authorization", mAccessToken);

            HttpResponse existResponse = httpClient.execute(httpPost);
        	SugarSyncResult result = getResult(existResponse);
    		// Location is the new entry's representation URL; the content goes to its /data
    		// subresource.
    		String location = result.location;
    		
    		HttpClient putHttpClient = new DefaultHttpClient();
    		
    		HttpPut put=new HttpPut(location + "/data");
    		// FileEntity streams the file from disk. With chunking on, the body goes out with
    		// chunked transfer encoding instead of a Content-Length.
    		FileEntity entity=new FileEntity(filePost, "application/octet-stream");
    		entity.setChunked(true);
    		put.setEntity(entity);
    		put.setHeader("Authorization", mAccessToken);
    		HttpResponse response = putHttpClient.execute(put);
    		// The result is discarded; this call only serves to throw on a status of 400 or above.
    		getResult(response);

    		// Strips the API root and the slash that follows it. For example, a Location of
    		// "<root>/abc" becomes "abc", which list, removeFile and download later prefix with
    		// "<root>/" again.
    		String fileid = location.replace(apiRoot() + "/", "");
    		return new SugarSyncFile(
    				fileid, filePost.getName(), System.currentTimeMillis(), filePost.length(), false);
        } catch (IOException e) {
        	throw new CloudIOException(e);
        }
	}
	
	@Override
	@SneakyThrows
	public CloudFile makeDirectory(CloudFile parent, String directoryName) {
		try {
			String uniqueUri=null;
			if(parent == null) {
				Map<String,String> mapUser = getUserRepresentation();
				uniqueUri = mapUser.get("magicBriefcase");
			}else {
				uniqueUri = apiRoot() + "/"+parent.getUnique();
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uniqueUri);
	
			StringBuffer sbXml = new StringBuffer();
			sbXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			sbXml.append("<folder>");
			
			sbXml.append("<displayName>" + TextUtils.htmlEncode(directoryName) + "</displayName>");
			
			sbXml.append("</folder>");
	
	        StringEntity param = new StringEntity(sbXml.toString(), "UTF-8");
	        param.setContentType("application/xml");
	        param.setContentEncoding(requestCharset);
	        param.setChunked(true);
	        httpPost.setEntity(param);
	        httpPost.setHeader("Authorization", mAccessToken);

	        HttpResponse existResponse = httpClient.execute(httpPost);
	        
        	SugarSyncResult result = getResult(existResponse);
    		String location = result.location;
    		
    		String fileid = location.replace(apiRoot() + "/", "");
    		return new SugarSyncFile(
    				fileid, directoryName, System.currentTimeMillis(), 0, true);
		} catch (IOException e) {
			throw new CloudIOException(e);
		}
	}

	@Override
	@SneakyThrows
	public void removeFile(CloudFile cloudFile) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			
			String uniqueUri = apiRoot() + "/"+cloudFile.getUnique();
			HttpDelete httpDelete = new HttpDelete(uniqueUri);
		    httpDelete.setHeader("Authorization", mAccessToken);
	
		    HttpResponse response = httpClient.execute(httpDelete);
        	getResult(response);
        } catch (IOException e) {
        	throw new CloudIOException(e);
        } catch (Exception e) {
        	// getResult throws CloudIllegalStatusCodeException without declaring it.
        	if(e instanceof CloudIllegalStatusCodeException
        			&& ((CloudIllegalStatusCodeException) e).getStatusCode() == HttpStatus.SC_NOT_FOUND) {
        		return;
        	}else {
        		throw e;
        	}
        }
	}

	@Override
	@SneakyThrows
	public void download(CloudFile cloudFile, File fileDownload,
			OnCloudProgressUpdateListener listener) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String uniqueUri = apiRoot() + "/"+cloudFile.getUnique()+"/data";
		    HttpGet httpGet = new HttpGet(uniqueUri);
		    httpGet.setHeader("Authorization", mAccessToken);
		    
		    HttpResponse response = httpClient.execute(httpGet);
		    int status = response.getStatusLine().getStatusCode();
		    if (!(status == HttpStatus.SC_OK || status == HttpStatus.SC_NO_CONTENT)) {
		    	throw new CloudIllegalStatusCodeException(status, "http status = " + response.getStatusLine());
		    }
		    HttpEntity entity = response.getEntity();
		    if (entity == null) {
		    	throw new CloudException("could not get entity");
		    }

		    FileOutputStream fos = null;
		    InputStream is = null;

		    try {
		        is = entity.getContent();
		        // FileOutputStream truncates an existing file here, so a partial earlier download
		        // does not survive.
		        fos = new FileOutputStream(fileDownload);
				byte[] buf = new byte[1024];
			    for (;;) {
			    	int len = is.read(buf);
			    	if (len == -1) {
			    		break;
			    	}
			    	fos.write(buf, 0, len);
			    }
		    } finally {
		        if (is != null) {
		        	is.close();
		        }
		        if (fos != null) {
		        	try {
		        		// sync forces the written bytes out to the storage device. A failure there
		        		// is only logged, so close still runs.
		        		fos.getFD().sync();
		        	}catch(IOException e) {
		        		Log.e(TAG, "", e);
		        	}
		        	fos.close();
		        }
		    }
        } catch (IOException e) {
        	throw new CloudIOException(e);
        }
	}

	@Override
	@SneakyThrows
	public SettingsId download_v2(final CloudFile cloudFile,
			final File fileDownload,
			final OnCloudProgressUpdateListener listener) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String uniqueUri = apiRoot() + "/"+cloudFile.getUnique()+"/data";
		    HttpGet httpGet = new HttpGet(uniqueUri);
		    httpGet.setHeader("Authorization", mAccessToken);
		    
		    Pair<Integer,Exception> result = httpClient.execute(httpGet, new ResponseHandler<Pair<Integer, Exception>>() {
				@Override
				public Pair<Integer, Exception> handleResponse(HttpResponse response) {
					int status = response.getStatusLine().getStatusCode();
					
					// SC_OK is 200, so this range covers every 2xx status.
					if (HttpStatus.SC_OK <= status && status <= 299) {
						// 2xx系
						if (response.getEntity() == null) {
							return new Pair<Integer, Exception>(
									status, UnexpectedException.stateError());
						}
						EntityWrapper e = EntityWrapper.wrap(response.getEntity());
						try {
						    InputStream is = e.getContent();
						    // Only the three checked types copy can raise are caught. They travel
						    // back in the pair because this handleResponse declares no exceptions.
						    copy(is, fileDownload, listener);
						    return new Pair<Integer, Exception>(status, null);
						}catch (NetworkIOException ex) {
							return new Pair<Integer, Exception>(status, ex);
						}catch (LocalIOException ex) {
							return new Pair<Integer, Exception>(status, ex);
						}catch (UnexpectedException ex) {
							return new Pair<Integer, Exception>(status, ex);
						}
					}else if (status == HttpStatus.SC_BAD_REQUEST
								|| status == HttpStatus.SC_UNAUTHORIZED
								|| status == HttpStatus.SC_FORBIDDEN
								|| status == HttpStatus.SC_NOT_FOUND) {
						// リクエストエラー、ファイルが存在しないなど
						return new Pair<Integer, Exception>(status, null);
					}else if (HttpStatus.SC_INTERNAL_SERVER_ERROR <= status
							&& status <= 599) {
						// SugarSync側のエラー
						return new Pair<>(status, null);
					}else {
						// 予期せぬ値
						return new Pair<>(status, UnexpectedException.fromStatusCode(status));
					}
				}
		    });
		    
		    // A null exception means either a 2xx with the file written or one of the error
		    // statuses mapped to null above. For example, a 404 yields new SettingsId(404) and
		    // nothing is written to fileDownload.
		    if (result.second == null) {
		    	// 成功
		    	return new SettingsId(result.first);
		    }else {
		    	// 失敗
		    	Exception e = result.second;
		    	// The casts restore each checked type so the caller receives it as itself; any
		    	// other exception is wrapped as an unexpected state error.
		    	if (e instanceof NetworkIOException) {
		    		throw (NetworkIOException) e;
		    	}else if (e instanceof LocalIOException) {
		    		throw (LocalIOException) e;
		    	}else if (e instanceof UnexpectedException) {
		    		throw (UnexpectedException) e;
		    	}else {
		    		throw UnexpectedException.wrapStateError(e);
		    	}
		    }
		    
        } catch (IOException e) {
        	// An IOException from execute itself, such as a failed connection, is treated as a
        	// network error.
        	throw new NetworkIOException(e);
        }
	}

	@Override
	public CloudSpaceInfo getCloudSpaceInfo() throws CloudIOException {
		try {
			final Map<String,String> mapUser = getUserRepresentation();
			final long limit = Long.parseLong(mapUser.get("limit"));
			final long usage = Long.parseLong(mapUser.get("usage"));
			return new CloudSpaceInfo(limit, usage);
		} catch (IOException e) {
			throw new CloudIOException(e);
		}
	}
	
	@SneakyThrows
	private SugarSyncResult getResult(HttpResponse response) {
		SugarSyncResult result = new SugarSyncResult();
		
	    int status = response.getStatusLine().getStatusCode();
	    if (status >= HttpStatus.SC_BAD_REQUEST) {
	    	throw new CloudIllegalStatusCodeException(status);
    	}
	    
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream resp = entity.getContent();
    		
    		if (resp != null) {

    			// Stringとして取得
            	InputStreamReader is = null;
            	BufferedReader br = null;
            	try {
                	is = new InputStreamReader(resp);
                	br = new BufferedReader(is);
					StringBuffer sb = new StringBuffer();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
						sb.append("\n");
					}
                	
					// body stays null when the response has no entity or no content stream; the
					// parsing methods pass it straight to StringReader.
					result.body = sb.toString();
            	} finally {
            		if (br != null) {
            			br.close();
            		}
            		if (is != null) {
            			is.close();
            		}
            	}
    		}
        }
        
        // If several Location headers are present, only the first one is used.
        Header[] locationHeaders = response.getHeaders("Location");
        if (locationHeaders != null && locationHeaders.length > 0) {
        	result.location = locationHeaders[0].getValue();
        }

		return result;
	}
	
	/**
	 * GETs the user resource and flattens the recognised elements into a map from element name to
	 * text; other elements are ignored. If the same name appears twice, the later value wins. When
	 * the body fails to parse, the error is logged and the method returns whatever was collected
	 * before it, possibly an empty map.
	 */
	private Map<String,String> getUserRepresentation() throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(apiRoot() + "/user");
	    get.setHeader("Authorization", mAccessToken);

	    HttpResponse response = client.execute(get);
	    
	    SugarSyncResult resultSugar = getResult(response);
	    
	    Map<String,String> map = new HashMap<String, String>();
	    
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        StringReader input = new StringReader(resultSugar.body);
			parser.setInput(input);
	        int eventType = parser.getEventType();
	
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	            	Log.d(TAG, name);
	                if("username".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("nickname".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("salt".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("limit".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("usage".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("workspaces".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("syncfolders".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("deleted".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("magicBriefcase".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("webArchive".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("mobilePhotos".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("albums".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("recentActivities".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("receivedShares".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("publicLinks".equals(name)) {
		                map.put(name, parser.nextText());
	                }
	                break;
                case XmlPullParser.END_TAG:
	            }
	            eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			Log.e(TAG, "error occured", e);
		}
 
		return map;
	}
	
	/**
	 * Parses a folder representation with the same pattern as getUserRepresentation. The contents
	 * value is the link list follows to reach the children, and the whole map is handed to
	 * SugarSyncFile for folders.
	 */
	private Map<String,String> getFolderRepresentation(String fileUri) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(fileUri);
	    get.setHeader("Authorization", mAccessToken);

	    HttpResponse response = client.execute(get);
	    SugarSyncResult resultSugar = getResult(response);
	    
	    Map<String,String> map = new HashMap<String, String>();
	    
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        StringReader input = new StringReader(resultSugar.body);
			parser.setInput(input);
	        int eventType = parser.getEventType();
	
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	            	Log.d(TAG, name);
	                if("displayName".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("dsid".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("timeCreated".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("collections".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("files".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("contents".equals(name)) {
		                map.put(name, parser.nextText());
	                }
	                break;
                case XmlPullParser.END_TAG:
	            }
	            eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			Log.e(TAG, "error occured", e);
		}
 
		return map;
	}
	
	/**
	 * Parses a file representation the same way, except for publicLink, where the enabled
	 * attribute is stored instead of the text. Every value stays a string.
	 */
	private Map<String,String> getFileRepresentation(String fileUri) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(fileUri);
	    get.setHeader("Authorization", mAccessToken);

	    HttpResponse response = client.execute(get);
	    SugarSyncResult resultSugar = getResult(response);
	    
	    Map<String,String> map = new HashMap<String, String>();
	    
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        StringReader input = new StringReader(resultSugar.body);
			parser.setInput(input);
	        int eventType = parser.getEventType();
	
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if("displayName".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("dsid".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("timeCreated".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("parent".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("size".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("lastModified".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("mediaType".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("presentOnServer".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("fileData".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("versions".equals(name)) {
		                map.put(name, parser.nextText());
	                }else if("publicLink".equals(name)) {
		                map.put(name, parser.getAttributeValue(null, "enabled"));
	                }
	                break;
                case XmlPullParser.END_TAG:
	            }
	            eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			Log.e(TAG, "error occured", e);
		}
 
		return map;
	}
	
	private Pair<List<Map<String,String>>, List<Map<String,String>>> getCollectionContentsRepresentation(String fileUri) throws IOException {
		// Starts paging at index 0; the two-argument form fetches the pages that follow.
		return getCollectionContentsRepresentation(fileUri, 0);
	}
	
	/**
	 * Fetches one page of a folder's contents using a start query parameter. Entries are split
	 * into folders (collection elements) and files (file elements), each a map of the displayName,
	 * ref and contents found inside it. If the collectionContents root says hasMore, the method
	 * recurses from end+1 and appends that page after this one, so order follows the server and
	 * the recursion depth equals the page count. For example, end="499" with hasMore="true" leads
	 * to a request with ?start=500.
	 */
	private Pair<List<Map<String,String>>, List<Map<String,String>>> getCollectionContentsRepresentation(String fileUri, int startIndex) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(fileUri + "?start=" + startIndex);
	    get.setHeader("Authorization", mAccessToken);

	    HttpResponse response = client.execute(get);
	    SugarSyncResult resultSugar = getResult(response);
	    
		List<Map<String,String>> listFolder = new ArrayList<Map<String,String>>();
		List<Map<String,String>> listFile = new ArrayList<Map<String,String>>();
	    
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        StringReader input = new StringReader(resultSugar.body);
			parser.setInput(input);
	        int eventType = parser.getEventType();
	
	    	// These default to false and 0, so a page without these attributes ends the paging.
	    	boolean hasMore = false;
	    	int end = 0;
	        Map<String,String> mapElement = null;
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	            	Log.d(TAG, name);
	                if("collectionContents".equals(name)) {
	                	for(int i=0; i<parser.getAttributeCount(); i++) {
	                		String attributeName = parser.getAttributeName(i);
	                		if("hasMore".equals(attributeName)) {
	                			hasMore = Boolean.parseBoolean(parser.getAttributeValue(i));
	                		}else if("end".equals(attributeName)) {
	                			end = Integer.parseInt(parser.getAttributeValue(i));
	                		}
	                	}
	                }else if("collection".equals(name) 
	                		 || "file".equals(name)) {
	                	// A new map begins at each collection or file element; displayName, ref
	                	// and contents tags that follow go into it until the next element starts.
	                	mapElement = new HashMap<String, String>();
	                }
	                if("displayName".equals(name)) {
	                	mapElement.put(name, parser.nextText());
	                }else if("ref".equals(name)) {
	                	mapElement.put(name, parser.nextText());
	                }else if("contents".equals(name)) {
	                	mapElement.put(name, parser.nextText());
	                }
	                break;
                case XmlPullParser.END_TAG:
                	// Each element is added at its closing tag, once all of its child values are
                	// in place.
                	if("collection".equals(name)) {
                		if(mapElement != null) {
                			listFolder.add(mapElement);
                		}
                    }else if("file".equals(name)) {
                		if(mapElement != null) {
                			listFile.add(mapElement);
                		}
                    }
	            }
	            eventType = parser.next();
	        }
	        
	        // This is reached only when the whole page parsed; a parse error jumps to the catch
	        // below, so no further pages are fetched and the entries gathered so far are returned.
	        if(hasMore) {
	        	Pair<List<Map<String, String>>, List<Map<String, String>>> collectionContentsRepresentation = 
	        			getCollectionContentsRepresentation(fileUri, end+1);
	        	listFolder.addAll(collectionContentsRepresentation.first);
	        	listFile.addAll(collectionContentsRepresentation.second);
	        }
		} catch (XmlPullParserException e) {
			Log.e(TAG, "error occured", e);
		}
 
		return new Pair<List<Map<String,String>>, List<Map<String,String>>>(
				listFolder, listFile);
	}
	
	/**
	 * Raw outcome of getResult: body is the full response text or null, and location is the first
	 * Location header or null.
	 */
	private static class SugarSyncResult {
		private String body;
		private String location;
	}
}
