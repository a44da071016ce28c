/*
 * Reports one conversion to the ad server in the background and records it locally once the server
 * accepts it. On the worker thread, sendConversion builds a ConversionRequest for the first data
 * item, sends it with a 30-second client and parses the line-based reply into a ConversionResult,
 * returning null on any failure. On the UI thread, handleResult takes that result and, for status
 * 1, flags the data as sent and stores it through AdcConversionController with the AdcAppInfo held
 * in the listener field.
 */
package net.talterel.sdk.task;

import android.os.AsyncTask;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.http.ConversionRequest;
import net.talterel.sdk.http.TimeoutHttpClient;
import net.talterel.sdk.model.AdcConversionData;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;
import net.talterel.sdk.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

public final class ConversionTask extends AsyncTask<AdcConversionData, Void, Object> {
	private AdcAppInfo listener = null;
	
	
	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(AdcConversionData... params) {
		return sendConversion(params);
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {


		handleResult((ConversionResult) result);
	}
	
	public ConversionTask(AdcAppInfo listener) {
		this.listener = listener;
	}
	
	
	
	/**
	 * sending conversion info and receive the result.
	 * 
	 * @param params
	 * @return null if failed, ConversionResult if succeeded.
	 */
	protected ConversionResult sendConversion(AdcConversionData... params) {
		if (params==null || params.length==0) {
			return null;
		}
		
		if (!DeviceHelper.isNetworkConnected()) return null;

		ConversionResult result = new ConversionResult();
		// Only the first item is sent; any further items passed to execute are ignored.
		result.setData(params[0]);
		
		ConversionRequest request;
		try {
			request = new ConversionRequest(params[0].getArticleId(), listener);
		} catch (Exception e) {
			Logger.logError("AdcConversionTask init faild:", e);
			return null;
		}

		HttpClient client = new TimeoutHttpClient(30);
		try {
			Logger.logVerbose("AdcConversionTask try send...");
			HttpResponse response = client.execute(request);

			int status_code = response.getStatusLine().getStatusCode();
			// Only 200 counts as delivered; the finally block still shuts the client down on this
			// early return.
			if (status_code != HttpStatus.SC_OK) {
				Logger.logError("AdcConversionTask faild. HTTP Status code:" + status_code);
				return null;
			}
			
			HttpEntity entity = response.getEntity();
			
			if (entity == null) {
				Logger.logError("AdcConversionTask: Entity nothing.");
				return null;
			}
			
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(entity.getContent()));
			
			String line;
			while ( (line = reader.readLine()) != null ) {
				
				// Splits at the first colon and any spaces after it, so 'POINT: 15' gives key
				// 'POINT' and value '15'; a line without a colon yields one element and is
				// skipped.
				String[] keyAndValue = line.split(": *",2);
				
				if (keyAndValue == null || keyAndValue.length != 2) {
					Logger.logError("invalid response format '"+ line +"'");
					continue;
				}
				
				Logger.logVerbose("key[" + keyAndValue[0] + "],value[" + keyAndValue[1] + "]");
				
				// Later lines with the same key overwrite earlier ones, and unknown keys are
				// ignored. STATUS has no empty check or local catch, so 'STATUS:' or a non-numeric
				// value throws to the outer catch and discards the whole result.
				if ("STATUS".equals(keyAndValue[0]))
					result.setStatus(new Integer(keyAndValue[1]).intValue());
				else if ("POINT".equals(keyAndValue[0]) && !StringUtil.isEmpty(keyAndValue[1])) {
					
					try {
						// Parsed as an integer and then widened, so '1.5' fails, is only warned
						// about, and point stays 0.
						result.setPoint((float)new Integer(keyAndValue[1]).intValue());
					} catch (Exception e) {
						Logger.logWarning("point number error:" + e.getLocalizedMessage());
					}						
				}
				else if ("RES_AGAIN".equals(keyAndValue[0]) && !StringUtil.isEmpty(keyAndValue[1])) {
					
					try {
						result.setResAgain(new Integer(keyAndValue[1]).intValue());
					} catch (Exception e) {
						Logger.logWarning("res again number error:" + e.getLocalizedMessage());
					}
				}
			}
			
		} catch (Exception e) {
			Logger.logError("AdcConversionTask faild:", e);
			return null;
		}
		finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	protected void handleResult(ConversionResult result) {
		// Null stands for a failure already logged in the background step, so nothing is stored.
		if (result == null) return;
		
		// Status 1 is the only accepted value; the default 0, left when the reply has no STATUS
		// line, is reported as an error.
		if (result.getStatus() == 1) {
			// Marked before storing so the stored data already carries the sent flag.
			result.getData().setConversionSent(true);
			AdcConversionController.storeConversionData(result.getData(), listener);
			Logger.logVerbose("AdcConversionTask: status is success.:" + result.toString());
		}
		else 
			Logger.logError("error conversion sended:" + result.toString());
	}
	
	class ConversionResult {
		private int status = 0;
		private float point = 0;
		private int resAgain = 0;
		private AdcConversionData data = null;
		
		public ConversionResult() {
			
		}
		
		public AdcConversionData getData() {
			return data;
		}
		public void setData(AdcConversionData data) {
			this.data = data;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}

		public void setPoint(float point) {
			this.point = point;
		}

		public void setResAgain(int resAgain) {
			this.resAgain = resAgain;
		}

		@Override
		public String toString() {
			return "Result [status=" + status + ", point="
					+ point + ", resAgain=" + resAgain + ", data=" + data.toString() + "]";
		}
	}
}
