/*
 * Sends one ad impression in the background and flags the matching ad as sent. sendImpression
 * skips ads already flagged, issues an AdRequest2 to the ad's impression URL with a 3-second
 * client, treats HTTP 200 as success without reading the body, and returns the article id.
 * markSent then runs on the UI thread and uses that id to find the ad in the tracker's list.
 */
package net.talterel.sdk.task;

import android.os.AsyncTask;

import net.talterel.sdk.TalterelClient;
import net.talterel.sdk.http.AdRequest2;
import net.talterel.sdk.http.TimeoutHttpClient;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

public final class ImpressionTask extends AsyncTask<AdcAdData, Void, Object> {
	private TalterelClient tracker = null;
	
	
	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(AdcAdData... params) {
		return sendImpression(params);
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {

		markSent((String) result);
	}


	public ImpressionTask(TalterelClient tracker) {
		this.tracker = tracker;
	}
	
	/**
	 * 
	 * 
	 * @param params
	 * @return null if failed, resultString articleId if succeeded.
	 */
	protected String sendImpression(AdcAdData... params) {
		if (params==null || params.length==0) return null;
		
		if (!DeviceHelper.isNetworkConnected()) return null;

		// Checked before any network work, so an ad flagged by an earlier task is not reported
		// again.
		if (params[0].isImpSent()) return null;
		
		AdRequest2 request;
		try {
			request = new AdRequest2(params[0].getImpUrl(), this.tracker.getAppInfo());
		} catch (Exception e) {
			Logger.logError("AdcImpressionTask init faild:", e);
			return null;
		}

		HttpClient client = new TimeoutHttpClient(3);
		try {
			Logger.logVerbose("AdcImpressionTask try send...");
			HttpResponse response = client.execute(request);
			int status_code = response.getStatusLine().getStatusCode();

			if (status_code != HttpStatus.SC_OK) {
				Logger.logError("AdcImpressionTask faild. HTTP Status code:" + status_code);
				return null;
			}
		} catch (Exception e) {
			Logger.logError("AdcImpressionTask faild:", e);
			return null;
		}
		
		finally {
			client.getConnectionManager().shutdown();
		}

		return params[0].getArticleId();
	}

	protected void markSent(String articleId) {
		// Null is what sendImpression returns for every failure or skip, so nothing is flagged.
		if (articleId == null) return;
		
		// Only the first ad with an equal article id is flagged; the loop stops there.
		for (AdcAdData ad : this.tracker.getAds()) {
			if (ad.getArticleId().equals(articleId)) {
				ad.setImpSent(true);
				Logger.logDebug("AdcImpressionTask impression sended articleId:" + articleId);
				break;
			}
		}	
	}
	
}
