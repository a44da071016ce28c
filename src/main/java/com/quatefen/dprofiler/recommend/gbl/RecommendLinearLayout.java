/*
 * Shows one recommended item inside a LinearLayout, loaded through SearchLoader, and falls back to
 * a banner ad when the search fails. Construction takes a slot in the shared DprofilerSingleton
 * and binds the service when the first slot appears; onDestroy gives the slot back and tears the
 * singleton down when the last slot goes. setParams must succeed before refresh, refreshColor or
 * refreshFont do anything. If no service is set yet, refresh only records a pending flag, and
 * setDprofilerService replays it. View changes are posted through Handlers in two steps: the first
 * clears the layout, and a later post binds the item or loads the ad.
 */
package com.quatefen.dprofiler.recommend.gbl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.R;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.recommend.DprofilerSingleton;
import com.quatefen.dprofiler.recommend.RecommendItemBinder;
import com.quatefen.dprofiler.recommend.search.SearchLoader;
import com.quatefen.dprofiler.recommend.models.neo.EventNeo;

public final class RecommendLinearLayout extends LinearLayout {

	/**
	 * setParams accepts only these three styles. SearchLoader sends a different space value for
	 * HEIGHT_STYLE_SMALL.
	 */
	public static final int HEIGHT_STYLE_LARGE = -3;
	public static final int HEIGHT_STYLE_MIDDLE = -2;
	public static final int HEIGHT_STYLE_SMALL = -1;

	private Context context;
	private boolean paramsSet;
	private Typeface typeface;
	private int heightStyle;
	private int textColor;
	private int backgroundColor;
	private String adUnitId;
	private EventNeo event;
	/**
	 * Set once an item is bound or an ad request starts. After that refresh returns at once, so a
	 * layout fills only once and setParams does not reset this.
	 */
	private boolean shown;
	private int requestId;

	AdView adView;
	private boolean paused;
	/**
	 * Set when the view is narrower than 320dp or the ad fails to load, and it blocks any further
	 * ad load. setParams clears it.
	 */
	boolean adFailed;
	private boolean fallbackRequested;

	private SearchLoader searchLoader;

	/**
	 * Bit 1 records that refresh was called before a service was available.
	 */
	private int pendingFlags;
	private IDprofilerService service;
	private boolean enabled;

	public RecommendLinearLayout(Context context) {
		super(context);
		initialize(context);
	}
	
	public RecommendLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Re-reads the setting only while disabled. When the SDK turns on, it runs initialize again so
	 * the layout gets its slot late.
	 */
	private boolean checkEnabled() {
		if (!enabled) {
			enabled = SdkSettings.isSdkEnabled(context);
			if (enabled) {
				initialize(context);
			}
		}
		return enabled;
	}

	private void initialize(Context context) {
		this.context = context;
		this.enabled = SdkSettings.isSdkEnabled(context);
		if (!checkEnabled()) {
			return;
		}

		this.event = null;
		this.searchLoader = null;
		this.paramsSet = false;
		this.typeface = null;
		this.adUnitId = null;
		this.shown = false;
		this.adView = null;

		DprofilerSingleton signleton = DprofilerSingleton.getInstance();
		// Each layout takes a fresh id from the shared counter and uses it as its key in slots;
		// onDestroy removes that key.
		int requestId = ++signleton.counter;
		assert signleton.slots.get(requestId) == null;
		// The service is bound only when no other layout holds a slot, so all live layouts share
		// one connection. Binding goes through the application context, so it is not tied to this
		// view's context.
		if (signleton.slots.isEmpty()) {
			Context appcontext = context.getApplicationContext();
			Intent sv = DprofilerSingleton.createServiceIntent(context);
			appcontext.bindService(sv, signleton.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		signleton.slots.put(requestId, signleton.new Placeholder());

		this.requestId = requestId;
	}

	public boolean isSetParams() {
		return paramsSet;
	}

	/**
	 * Returns without changing anything for an unknown heightStyle or a text colour that is not
	 * fully opaque; for example 0x80FFFFFF has alpha 0x80 and is rejected. On success it resets
	 * the ad flags so a fallback can be tried again.
	 */
	public void setParams(Typeface typeface, String adUnitId, int heightStyle, int textColor, int background) {
		if (!checkEnabled()) {
			return;
		}

        switch (heightStyle) {
            case HEIGHT_STYLE_LARGE:
            case HEIGHT_STYLE_MIDDLE:
            case HEIGHT_STYLE_SMALL:
                break;
            default:
                return;
        }

        if (Color.alpha(textColor) != 0xff) {
            return;
        }

        this.typeface = typeface;
        this.adUnitId = adUnitId;
        this.heightStyle = heightStyle;
        this.textColor = textColor;
		this.backgroundColor = background;
		this.paramsSet = true;

		this.adFailed = false;
		this.fallbackRequested = false;
	}
	
	public void refreshColor(final int textColor, final int backgroundColor) {
		if (!checkEnabled()) {
			return;
		}

		if (this.paramsSet == false) {
            return;
        }

        if (Color.alpha(textColor) != 0xff) {
            return;
        }

        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

		// new Handler() attaches to the calling thread's Looper, so this must be called on a
		// thread that has one. The inner post reads the fields when it runs, so the latest colours
		// are used.
		final Handler handler = new Handler();
		final RecommendLinearLayout layout = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				clearAdView();
				handler.post(new Runnable() {
					@Override
					public void run() {
						RecommendItemBinder.bindItem(layout, typeface, heightStyle, RecommendLinearLayout.this.backgroundColor, RecommendLinearLayout.this.textColor, event);
					}
				});
			}
		});

	}

	/**
	 * Follows the same pattern as refreshColor: it stores the font, then posts a clear followed by
	 * a rebind of the current event.
	 */
	public void refreshFont(final Typeface typeface) {
		if (!checkEnabled()) {
			return;
		}

		if (this.paramsSet == false) {
            return;
        }

        this.typeface = typeface;

		final Handler handler = new Handler();
		final RecommendLinearLayout layout = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				clearAdView();
				handler.post(new Runnable() {
					@Override
					public void run() {
						RecommendItemBinder.bindItem(layout, RecommendLinearLayout.this.typeface, heightStyle, backgroundColor, textColor, event);
					}
				});
			}
		});
	}

	/**
	 * Starts at most one search: a non-null searchLoader means a request is still in flight. The
	 * loader is cleared once its result has been handled.
	 */
	public void refresh() {
		if (service == null) {
			pendingFlags |= 1;
			return;
		}
		pendingFlags &= ~1;

		if (!checkEnabled()) {
			return;
		}

		if (this.paramsSet == false || this.shown == true) {
            return;
        }

		// The search type carries heightStyle, which SearchLoader maps to its space parameter.
		SearchLoader.SearchParams params = new SearchLoader.SearchParams();
		params.type = this.heightStyle;

		final Handler handler = new Handler();
		if (searchLoader != null) {
			return;
		}

		final RecommendLinearLayout layout = this;
		searchLoader = new SearchLoader(getContext(), service, params, new SearchLoader.SearchCallback() {
			@Override
			public void onSuccess(SearchLoader.SearchResult result) {
				// SearchTask calls onSuccess only when items is non-empty, so taking element 0 is
				// always possible.
				if (shown) {
					return;
				}

				event = result.response.items.get(0);

				handler.post(new Runnable() {
					@Override
					public void run() {
						clearAdView();
						if (!fallbackRequested) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									RecommendItemBinder.bindItem(layout, typeface, heightStyle, backgroundColor, textColor, event);
									shown = true;
								}
							});
						} else {
							requestFallbackAd();
						}
						// Cleared inside the posted runnable, so a new search can start only after
						// this result has been applied.
						searchLoader = null;
					}
				});
			}

			@Override
			public void onFailure(int errno, String message) {
				// Also reached through cancelRequest during onDestroy. By then adUnitId is null,
				// so loadAdView does nothing.
				requestFallbackAd();
				searchLoader = null;
			}

			void requestFallbackAd() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						int height = layout.getHeight();
						int width = layout.getWidth();

						float density = getResources().getDisplayMetrics().density;
						// Converts 320dp to pixels, rounded. At density 2.0 this is 640.5, giving
						// 640, so a width of 600px sets adFailed. A view that has not been laid
						// out yet has width 0 and always fails.
						int px = (int) (320f * density + 0.5f);

						// AdMobのバナー表示には幅320dp以上が必要
						if (width < px) {
							adFailed = true;
						}

						clearAdView();
						if (!adFailed && !shown) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadAdView(adUnitId);

								}
							});
						}
					}
				});
			}
		});
		return;
	}

	/**
	 * paused changes only while an adView exists, and loadAdView refuses to create one while
	 * paused.
	 */
	public void onPause() {
		if (!checkEnabled()) {
			return;
		}

		if (this.adView != null) {
			this.paused = true;
			this.adView.pause();
		}
	}

	public void onResume() {
		if (!checkEnabled()) {
			return;
		}

		if (this.adView != null) {
			this.paused = false;
			this.adView.resume();
		}
	}

	/**
	 * Cancels any running search and releases views and fields, then frees this layout's slot.
	 * When no slots remain, it unbinds the service, releases the session and nulls
	 * DprofilerSingleton.instance so the shared state is discarded.
	 */
	public void onDestroy() {
		if (!checkEnabled()) {
			return;
		}

		if (this.adView != null) {
			this.adView.setAdListener(null);
			this.adView.setOnClickListener(null);
			this.adView.destroy();
			this.adView = null;
			this.paused = false;
		}
		this.setOnClickListener(null);
		this.removeAllViews();

		this.typeface = null;
		this.adUnitId = null;
		this.event = null;

		if (this.searchLoader != null) {
			SearchLoader loader = this.searchLoader;
			if (loader.task != null) {
				loader.task.cancelRequest();
				loader.task = null;
			}
			this.searchLoader = null;
		}

		this.context = null;

		DprofilerSingleton singleton = DprofilerSingleton.getInstance();
		// Uses getContext() here because this.context has already been nulled above.
		Context context = getContext();
		int requestId = this.requestId;
		if (singleton.slots != null && singleton.slots.get(requestId) != null) {
			singleton.slots.remove(requestId);
			if (singleton.slots.isEmpty()) {
				context.getApplicationContext().unbindService(singleton.serviceConnection);
				if (singleton.slots != null) {
					if (!singleton.slots.isEmpty()) {
						singleton.slots.clear();
						context.getApplicationContext().unbindService(singleton.serviceConnection);
					}
					singleton.slots = null;
				}
				if (singleton.session != null) {
					singleton.session.release();
					singleton.session = null;
				}
				singleton.service = null;
				DprofilerSingleton.instance = null;
			}
		}
	}

	/**
	 * When a refresh is pending, it is replayed on the main thread. getHandler() is null while the
	 * view is detached, and in that case a main-looper Handler is created instead.
	 */
	public void setDprofilerService(IDprofilerService service) {
		this.service = service;
		if ((pendingFlags & 1) == 1) {
			Handler h = getHandler();
			if (h == null || h.getLooper().getThread() != Looper.getMainLooper().getThread()) {
				h = new Handler(Looper.getMainLooper());
			}
			h.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	/**
	 * Empties the layout and destroys the current ad. The listener is removed first so the old
	 * AdView's callbacks no longer touch this layout.
	 */
	private void clearAdView() {
		this.removeAllViews();
		this.setOnClickListener(null);

		if (this.adView != null) {
			this.adView.setAdListener(null);
			this.adView.destroy();
			this.adView = null;
		}
	}

	private void loadAdView(String adUnitId) {

		// Does nothing when an ad already exists, the layout is paused or no ad unit id is set; in
		// those cases shown stays false.
		if (this.adView == null && !this.paused && adUnitId != null && !adUnitId.isEmpty()) {
			this.adView = new AdView(getContext().getApplicationContext());
			this.adView.setAdSize(AdSize.BANNER);
			this.adView.setAdUnitId(adUnitId);
			AdListener listener = new AdListener(){
			    @Override
			    public void onAdClosed() {
			        super.onAdClosed();
			    }

			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			        super.onAdFailedToLoad(errorCode);
			    	// A failed load blocks retries and empties the layout. shown stays true, so
			    	// refresh will not start a new search.
			    	adFailed = true;
			        clearAdView();
			    }

			    @Override
			    public void onAdLeftApplication() {
			        super.onAdLeftApplication();
			    }

			    @Override
			    public void onAdOpened() {
			        super.onAdOpened();
			    }

			    @Override
			    public void onAdLoaded() {
			        super.onAdLoaded();
			    }
			};
			
			this.adView.setAdListener(listener);
			
			LayoutInflater inflater = (LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.layout_normal_admob, null);
			baseLayout.addView(this.adView);
			this.setBackgroundColor(backgroundColor);
			this.addView(baseLayout);
			
			AdRequest adRequest = new AdRequest.Builder().build();
		    this.adView.loadAd(adRequest);
		    
		    // shown is set when the request is sent, not when the ad arrives.
		    this.shown = true;
		}
	}
}
