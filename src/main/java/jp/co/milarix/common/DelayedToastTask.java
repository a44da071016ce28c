/*
 * Keeps a short toast on screen for roughly a given time. Delays over two seconds repost the toast
 * on a Handler every two seconds. Shorter ones run as an AsyncTask that shows the toast, sleeps
 * off the delay in the background, then cancels it.
 */
package jp.co.milarix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

public class DelayedToastTask extends AsyncTask<String,Integer,Integer> implements Runnable{
    private Toast toast = null;
    private long delayMillis = 0;
    /**
     * Bound to the Looper of the constructing thread, so create must be called on a thread that
     * has one, such as the main thread.
     */
    private Handler handler = new Handler();
    
    @SuppressLint("ShowToast")
    public static DelayedToastTask create(Context context,int resId,long millis){
        DelayedToastTask task = new DelayedToastTask();
        task.toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        task.delayMillis = millis;
        return task;
    }
    public void start(){
        if (delayMillis > 2000) {
        	// For 5000 ms the toast is shown at 0 and 2000 ms, then again at 3000 ms.
        	for (long i = 0; i < delayMillis - 2000; i += 2000) {
        		handler.postDelayed(this, i);
        	}
            handler.postDelayed(this, delayMillis - 2000);
		} else {
			execute();
		}
    }
    @Override
    public void run() {
        toast.show();
    }
    @Override
    protected Integer doInBackground(String... params) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    protected void onPreExecute() {
        toast.show();
    }
    @Override
    protected void onPostExecute(Integer result) {
        toast.cancel();
    }
}
