/*
 * Loads images for an ImageView off the UI thread. setRequest clears the current picture and
 * queues the key on a per-view Channel, whose WorkerThread takes requests one at a time, calls the
 * subclass's loadBitmap and posts the result back through a Handler to the thread that created the
 * channel. A result is shown only if its key still equals the view's latest request; otherwise its
 * bitmap is recycled. Every channel is registered in one static set, so the static dispose can
 * stop all worker threads and drop their pending posts at once.
 */
package jp.co.milarix.backup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public abstract class AbstractDelayImageView<RequestKey> extends ImageView {
    /**
     * Shared by all views and guarded by its own monitor; it is emptied only by dispose.
     */
    private static Set<Disposable> mWorkerChannelSet = new HashSet<Disposable>();

    private RequestKey mRequestKey;
    private Disposable mWorkerChannel;

    public static void dispose() {
        synchronized(mWorkerChannelSet) {
            for(Disposable d : mWorkerChannelSet) {
                if(d == null) {
                    continue;
                }

                d.dispose();
            }

            mWorkerChannelSet.clear();
        }
    }

    public static void appendWorkerChannel(Disposable d) {
        synchronized(mWorkerChannelSet) {
            mWorkerChannelSet.add(d);
        }
    }

    public AbstractDelayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequest(RequestKey param) {
        mRequestKey = param;

        // The cast means the view may hold only a BitmapDrawable or nothing. The old bitmap is
        // recycled before the view is cleared.
        BitmapDrawable old = (BitmapDrawable)getDrawable();
        if(old != null) {
            old.getBitmap().recycle();
        }
        setImageDrawable(null);

        // The channel and its thread are created on the first request, on the calling thread, and
        // the Handler binds to that thread.
        if(mWorkerChannel == null) {
            mWorkerChannel = new Channel();
            appendWorkerChannel(mWorkerChannel);
        }

        ((Channel)mWorkerChannel).putRequest(new RequestData(this, param));
    }

    /**
     * Runs on the Handler's thread, and a null result leaves the view empty. Comparing with
     * mRequestKey drops stale results: if keys A then B were requested, A's bitmap arrives first,
     * fails the check and is recycled.
     */
    private void setBitmap(Bitmap bitmap, RequestKey key) {
        if(bitmap != null) {
            if(mRequestKey.equals(key)) {
                BitmapDrawable old = (BitmapDrawable)getDrawable();
                if(old != null) {
                    old.getBitmap().recycle();
                }
                setImageDrawable(new BitmapDrawable(bitmap));
            }
            else {
                bitmap.recycle();
            }
        }
    }

    protected abstract Bitmap loadBitmap(RequestKey requestKey);

    private class RequestData {
        public AbstractDelayImageView<RequestKey> view;
        public RequestKey data;

        public RequestData(AbstractDelayImageView<RequestKey> v, RequestKey d) {
            view = v;
            data = d;
        }
    }

    private class Channel implements Disposable {
        private Queue<RequestData> mQueue;
        private Handler mHandler;
        private boolean mDisposed;
        private WorkerThread mThread;

        public Channel() {
            super();
            mQueue = new LinkedList<RequestData>();
            mHandler = new Handler();
            mDisposed = false;
            mThread = new WorkerThread(this);
            mThread.start();
        }

        /**
         * Once the channel is disposed, requests are dropped without notice; notifyAll wakes the
         * worker blocked in takeRequest.
         */
        public synchronized void putRequest(RequestData rd) {
            if(!mDisposed) {
                mQueue.add(rd);
                notifyAll();
            }
        }

        /**
         * Blocks until a request is queued and returns null once disposed, which tells the worker
         * to stop. An interrupt is ignored and the wait resumes.
         */
        public synchronized RequestData takeRequest() {
            if(!mDisposed) {
                while(mQueue.peek() == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    // disposed while waiting: let the worker thread end
                    if(mDisposed) {
                        return null;
                    }
                }
                return mQueue.remove();
            }
            else {
                return null;
            }
        }

        /**
         * Skips posting after dispose, so no result reaches a view once the channels are torn
         * down.
         */
        public synchronized void post(Runnable r) {
            if(!mDisposed) {
                mHandler.post(r);
            }
        }

        @Override
        public synchronized void dispose() {
            // Clearing the Handler's queue drops results already posted; notifyAll wakes a waiting
            // worker so it sees mDisposed and exits.
            mDisposed = true;
            mHandler.removeCallbacksAndMessages(null);
            notifyAll();
        }
    }

    private class WorkerThread extends Thread {
        private Channel mChannel;

        public WorkerThread(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            while(true) {
                // Requests are handled strictly in queue order, one bitmap load at a time per
                // view.
                final RequestData data = mChannel.takeRequest();
                if(data == null) {
                    break;
                }
                // loadBitmap runs on this worker thread, so implementations must not touch views.
                final Bitmap bitmap = data.view.loadBitmap(data.data);
                setBitmap(data, bitmap);
            }
        }

        private void setBitmap(final RequestData data, final Bitmap bitmap) {
            mChannel.post(new Runnable() {
                @Override
                public void run() {
                    data.view.setBitmap(bitmap, data.data);
                }
            });
        }
    }

    private interface Disposable {
        public void dispose();
    }
}
