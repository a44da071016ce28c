/*
 * Shows one personalized ad as an image with a title and body, loaded in two background steps.
 * setParams copies the params bundle, cancels running tasks, hides the view and calls loadAd.
 * loadAd starts AdDataLoader, which reads the ad row by notification_id through
 * PersonalizeAdsParams and fills adData, adId, clickUrl, imageUrl and the two text views.
 * AdImageLoader then takes the bitmap from the file cache or over HTTP. Only then is the view made
 * visible and onAdLoaded called; the measure and size callbacks fit it to 85% of screen width and
 * the summed child heights.
 */
package com.quatefen.dprofiler.ads.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatefen.dprofiler.R;
import com.quatefen.dprofiler.database.PersonalizeAdsParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PersonalizeAdView extends LinearLayout {
    /**
     * Clicks reach the ad only through this inner layout, and only after adClickListener itself is
     * passed to setOnClickListener.
     */
    public LinearLayout adLayout;
    /**
     * Starts false, and loadAd returns at once while it is false, so callers must set it before
     * setParams or loadAd can load anything.
     */
    public boolean loadEnabled;
    private AdLoadListener listener;
    private Bundle params;
    private ImageView adImage;
    private TextView titleView;
    private TextView bodyView;
    private Map<String, String> adData;
    /**
     * Key taken from column 0 of the ad row; it is handed to onAdLoaded and also selects the
     * cached image file.
     */
    private long adId;
    private int targetWidth;
    private int targetHeight;
    private String clickUrl;
    private String imageUrl;
    /**
     * Set on the first successful image load and saved and restored; within this class it is only
     * written, never read for a decision.
     */
    private boolean dismissed;
    /**
     * Owned by this view: releaseImage recycles it before any new bitmap is stored, so at most one
     * ad bitmap is held.
     */
    private Bitmap adBitmap;
    private AdDataLoader dataTask;
    private AdImageLoader imageTask;
    /**
     * Opens clickUrl first and then forwards the click to userClickListener, so both run from one
     * tap.
     */
    public View.OnClickListener adClickListener;
    private View.OnClickListener userClickListener;


    /**
     * onAdLoaded fires only after the bitmap is shown; onFailedAd fires on a missing row, unusable
     * data, missing url or img_url, or no bitmap, but neither fires if the view or context was
     * collected first.
     */
    public interface AdLoadListener {
        void onAdLoaded(Long adId);

        void onFailedAd();
    }

    public PersonalizeAdView(Context context) {
        super(context);
        initViews();
    }

    public PersonalizeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Clearing first keeps a repeated call from stacking a second copy of the inflated
        // content.
        removeAllViews();
        // Inflated with attachToRoot false so it can be added below with explicit MATCH_PARENT
        // params instead of those from the layout file.
        View content = inflater.inflate(R.layout.content_personalize_ad, this, false);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adLayout = content.findViewById(R.id.ad_layout);
        adImage = content.findViewById(R.id.ad_img);
        titleView = content.findViewById(R.id.ad_title);
        bodyView = content.findViewById(R.id.ad_body);
        adClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty or null clickUrl no browser intent is sent, yet the user listener
                // below still runs.
                if (!TextUtils.isEmpty(clickUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The BROWSABLE category limits handlers to those that accept links opened
                    // from a browser.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(clickUrl));
                    getContext().startActivity(intent);
                }
                if (userClickListener != null) {
                    userClickListener.onClick(v);
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed sizing applies only once a bitmap is loaded and the image view is currently wider
        // than tall; otherwise the parent's specs pass through unchanged.
        if (adBitmap != null) {
            if (adImage.getWidth() > adImage.getHeight()) {
                computeSize();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // resizeImage runs first so the image params follow the new measured width; computeSize
        // then reads child heights and the view is re-measured to that exact size.
        resizeImage();
        computeSize();

        // 表示サイズの調整
        measure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is ignored entirely, including the superclass state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the superclass state nested under "superState" by onSaveInstanceState.
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            if (bundle.containsKey("mParams")) {
                params = bundle.getParcelable("mParams");
            }
            if (bundle.containsKey("mAdData")) {
                // Rebuilds the string map from the JSON saved by onSaveInstanceState, then
                // re-derives the two URLs from it.
                adData = (Map<String, String>) parseAdData(bundle.getString("mAdData"));
                clickUrl = adData.get("url");
                imageUrl = adData.get("img_url");
            }
            // getLong yields 0 when the key is absent.
            adId = bundle.getLong("mAdId");
            if (bundle.containsKey("mImg")) {
                adBitmap = bundle.getParcelable("mImg");
            }
            dismissed = bundle.getBoolean("mDismissed");
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // Nesting the superclass state lets onRestoreInstanceState hand exactly that object back
        // to the superclass.
        bundle.putParcelable("superState", superState);
        if (params != null) {
            bundle.putParcelable("mParams", params);
        }
        if (adData != null) {
            // Ad data is saved as a JSON string and rebuilt into a string map by parseAdData on
            // restore. The bitmap is not saved, so loadAd fetches it again.
            bundle.putString("mAdData", adData == null ? null : new JSONObject(adData).toString());
        }
        bundle.putLong("mAdId", adId);
        bundle.putBoolean("mDismissed", dismissed);
        return bundle;
    }

    /**
     * Returns null for null or empty input, input with no tokens, or a JSONException; otherwise
     * the converted first value, which is a map only when the JSON is an object, for example
     * "{"url":"u"}" becomes a map with url mapped to u.
     */
    private Object parseAdData(String adString) {
        if (TextUtils.isEmpty(adString)) {
            return null;
        }
        JSONTokener jsonTokener = new JSONTokener(adString);
        if (jsonTokener.more()) {
            try {
                return toPlainValue(jsonTokener.nextValue());
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /* JSONオブジェクトから文字列マップを生成する */
    private Object toPlainValue(Object objValue) throws JSONException {
        // Converts recursively: objects become LinkedHashMaps in the keys iterator order, arrays
        // become lists, String, Long, Double and null pass through, and any other type such as
        // Boolean throws IllegalArgumentException.
        if (objValue instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) objValue;
            Map<String, String> strMap = new LinkedHashMap<String, String>();
            Iterator<String> keyiter = jsonObj.keys();
            while (keyiter.hasNext()) {
                String key = keyiter.next();
                // Explicit JSON nulls are stored as Java null instead of the JSONObject.NULL
                // marker.
                if (jsonObj.isNull(key)) {
                    strMap.put(key, null);
                } else {
                    strMap.put(key, (String) toPlainValue(jsonObj.get(key)));
                }
            }
            return strMap;
        } else if (objValue instanceof JSONArray) {
            JSONArray jsonArr = (JSONArray) objValue;
            List<String> strList = new ArrayList<String>();
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                if (jsonArr.isNull(i)) {
                    strList.add(null);
                } else {
                    strList.add((String) toPlainValue(jsonArr.get(i)));
                }
            }
            return strList;
        } else if (objValue instanceof String) {
            return objValue;
        } else if (objValue instanceof Long) {
            return objValue;
        } else if (objValue instanceof Double) {
            return objValue;
        } else if (objValue == null) {
            return objValue;
        } else {
            throw new IllegalArgumentException("Unknown value type: " + objValue.getClass().getSimpleName());
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Only adClickListener is attached to adLayout; any other listener, null included, is kept
        // and called from adClickListener, and the superclass setter is not used.
        if (listener == adClickListener) {
            adLayout.setOnClickListener(listener);
        } else {
            this.userClickListener = listener;
        }
    }

    public void setPersonalizeAdListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void setParams(Bundle params) {
        // cancel(false) lets a running background step finish, but AsyncTask skips onPostExecute
        // for a cancelled task, so stale results never reach the view.
        if (dataTask != null) {
            dataTask.cancel(false);
        }
        if (imageTask != null) {
            imageTask.cancel(false);
        }
        // Copied so later changes to the caller's bundle do not alter the request that is loading.
        this.params = new Bundle(params);
        // Dropping the data and bitmap makes loadAd's already-loaded check fail, forcing a fresh
        // load.
        this.adData = null;
        releaseImage();
        setVisibility(GONE);
        loadAd();
    }

    /**
     * Does nothing without params or with loading disabled, and keeps an already complete ad (data
     * plus an unrecycled bitmap); otherwise hides the view and starts the data task.
     */
    public void loadAd() {
        if (params == null || !loadEnabled) {
            return;
        }
        if (adData != null && adBitmap != null && !adBitmap.isRecycled()) {
            return;
        }
        setVisibility(View.GONE);
        this.dataTask = new AdDataLoader(this, params);
        dataTask.execute();
    }

    /**
     * Weak references keep a pending task from holding the view or its context alive; the Object
     * result is a Pair of id and map, or null.
     */
    private static final class AdDataLoader extends AsyncTask<Void, Void, Object>{
        private final WeakReference<PersonalizeAdView> viewRef;
        private final WeakReference<Context> contextRef;
        private final Bundle params;

        public AdDataLoader(PersonalizeAdView view, Bundle params) {
            Context context = view.getContext();
            this.viewRef = new WeakReference<PersonalizeAdView>(view);
            this.contextRef = new WeakReference<Context>(context);
            this.params = params;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return queryAdData();
        }

        @Override
        protected void onPostExecute(Object adInfo) {
            Pair<Long, Map<String, String>> adInfoPair = (Pair<Long, Map<String, String>>) adInfo;
            PersonalizeAdView view = viewRef.get();
            Context context = contextRef.get();
            // If the view or context is gone the result is dropped without any listener call.
            if (view == null || context == null) {
                return;
            }
            if (adInfoPair == null) {
                // The old image is cleared before failure is reported, and the view stays hidden
                // as loadAd left it.
                view.releaseImage();
                if (view.listener != null) {
                    view.listener.onFailedAd();
                }
                return;
            }
            view.releaseImage();
            view.adData = adInfoPair.second;
            view.adId = adInfoPair.first;
            view.clickUrl = view.adData.get("url");
            view.imageUrl = view.adData.get("img_url");
            // Both URLs are required; title and body may be missing, and setText(null) then shows
            // empty text.
            if (TextUtils.isEmpty(view.clickUrl) || TextUtils.isEmpty(view.imageUrl)) {
                if (view.listener != null) {
                    view.listener.onFailedAd();
                }
                return;
            }

            view.titleView.setText(view.adData.get("title"));
            view.bodyView.setText(view.adData.get("body"));

            // 画像ロード
            view.imageTask = new AdImageLoader(view, view.adId, view.adData);
            // Stored on the view so a later setParams can cancel it.
            view.imageTask.execute();
        }

        /**
         * Runs on the background thread and uses only the first row matching notification_id,
         * reading the id from column 0 and the ad JSON from column 8; the cursor is closed in
         * finally on every return path.
         */
        private Pair<Long, Map<String, String>> queryAdData() {
            PersonalizeAdView view = viewRef.get();
            if (view == null) {
                return null;
            }

            // DB から読み出す
            Cursor c = null;
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            String[] selectionArgs = { params.getString("notification_id") };
            try {
                c = PersonalizeAdsParams.queryParams(context, "notification_id=?", selectionArgs, null);
                if (c != null && c.moveToNext()) {
                    // キー取得
                    long adId = c.getLong(0);
                    // アドデータ取得
                    String adString = c.getString(8);
                    if (TextUtils.isEmpty(adString)) {
                        return null;
                    }
                    Object adObj = null;
                    try {
                        // A parse failure leaves adObj null, which the instanceof check below
                        // rejects.
                        adObj = PersonalizeAdsParams.parseJson(adString);
                    } catch (JSONException e) {
                    }
                    // JSON arrays or scalars are rejected, so only an object map reaches the view.
                    if (!(adObj instanceof Map)) {
                        return null;
                    }
                    return Pair.create(adId, (Map<String, String>) adObj);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }
    }

    private static final class AdImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<PersonalizeAdView> viewRef;
        private final WeakReference<Context> contextRef;
        private final Map<String, String> adData;
        private final long adId;
        private final String imageUrl;

        public AdImageLoader(PersonalizeAdView view, long adId, Map<String, String> adData) {
            Context context = view.getContext();
            this.viewRef = new WeakReference<PersonalizeAdView>(view);
            this.contextRef = new WeakReference<Context>(context);
            this.adId = adId;
            this.adData = adData;
            // The image URL is captured at construction, so later changes to the view's imageUrl
            // do not redirect this task.
            this.imageUrl = adData.get("img_url");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return fetchImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            PersonalizeAdView view = viewRef.get();
            Context context = contextRef.get();
            if (view == null || context == null) {
                return;
            }
            // No bitmap from cache or network counts as a failed ad.
            if (bitmap == null) {
                view.releaseImage();
                if (view.listener != null) {
                    view.listener.onFailedAd();
                }
                return;
            }

            // The previous bitmap is recycled before the new one is stored, keeping one bitmap per
            // view.
            view.releaseImage();
            view.adBitmap = bitmap;
            if (view.adImage != null) {
                // FIT_XY stretches the bitmap to whatever bounds resizeImage assigns to the image
                // view.
                view.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                view.adImage.setImageBitmap(view.adBitmap);
                // resizeImage returns unchanged while the measured size is zero; onSizeChanged
                // calls it again once layout gives the view a size.
                view.setVisibility(VISIBLE);
                // 画像の拡大縮小等
                view.resizeImage();

                if (!view.dismissed) {
                    view.dismissed = true;
                }

                if (view.listener != null) {
                    view.listener.onAdLoaded(view.adId);
                }
            }
        }

        /**
         * Tries the cache file keyed by adId first, then an HTTP GET of imageUrl; any IOException
         * or non-200 status ends in null.
         */
        private Bitmap fetchImage() {
            PersonalizeAdView view = viewRef.get();
            if (view == null) {
                return null;
            }

            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            // キャッシュから読み出す
            File cache = PersonalizeAdsParams.getImageFile(context, adId);
            if (cache.exists()) {
                try {
                    InputStream in = new FileInputStream(cache);
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // A read failure is logged only when the "AdView" tag allows ERROR, then
                    // control falls through to the download.
                    if (Log.isLoggable("AdView", Log.ERROR)) {
                        Log.e("AdView", "Failed to load ad image: " + cache);
                    }
                    // ロード失敗
                }
            }

            // なければロードする
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(imageUrl).toURL().openConnection();
                try {
                    // Timeouts are in milliseconds: 2 seconds to connect and 5 seconds per read.
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                } finally {
                    // Runs after the stream's own finally has closed it, whether decoding
                    // succeeded or not.
                    connection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
            return null;
        }
    }

    /**
     * Width is 85% of the screen width; height is the title, body and image heights plus their
     * vertical margins, rounded. A 1080 px screen gives 918; heights 60+8+8, 120 and 400+16+16 sum
     * to 628.
     */
    private void computeSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dw = dm.widthPixels * 0.85f;
        int dh = dm.heightPixels;
        // 表示サイズの調整
        ViewGroup.MarginLayoutParams tparams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        ViewGroup.MarginLayoutParams bparams = (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
        adImage.getWidth();
        int ih = adImage.getHeight();
        // These are current laid-out heights, so before the first layout they are 0 and only the
        // margins count.
        float th = titleView.getHeight() + tparams.topMargin + tparams.bottomMargin;
        float bh = bodyView.getHeight() + bparams.topMargin + bparams.bottomMargin;
        ViewGroup.MarginLayoutParams iparams = (ViewGroup.MarginLayoutParams) adImage.getLayoutParams();
        ih += iparams.topMargin + iparams.bottomMargin;

        float h = th + bh + ih;
        this.targetWidth = (int) dw;
        this.targetHeight = (int) (h + 0.5f);
    }

    /**
     * 読み込み後の表示を調整する
     */
    private void resizeImage() {
        if (adImage == null || adBitmap == null) {
            return;
        }

        // Scales the bitmap to the view's measured width: with width 918 and a 600x300 bitmap,
        // ratio is 1.53, giving an image 918 by 459 minus the respective margins.
        float nw = getMeasuredWidth();
        float nh = getMeasuredHeight();
        if (nw <= 0 || nh <= 0) {
            return;
        }

        float ow = adBitmap.getWidth();
        float oh = adBitmap.getHeight();
        float ratio = nw / ow;
        ViewGroup.MarginLayoutParams iparams = (ViewGroup.MarginLayoutParams) adImage.getLayoutParams();
        nw = (ratio * ow) - iparams.leftMargin - iparams.rightMargin;
        nh = (ratio * oh) - iparams.topMargin - iparams.bottomMargin;
        Matrix matrix = adImage.getImageMatrix();
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        matrix.postScale(ratio, ratio);
        // The new size is written into the existing layout params and takes effect on the next
        // layout pass.
        adImage.getLayoutParams().width = (int) nw;
        adImage.getLayoutParams().height = (int) nh;
        adImage.invalidate();
    }

    private void releaseImage() {
        // The drawable is detached before recycling so the ImageView never draws a recycled
        // bitmap.
        adImage.setImageDrawable(null);
        if (adBitmap != null && !adBitmap.isRecycled()) {
            adBitmap.recycle();
            adBitmap = null;
        }
    }
}
