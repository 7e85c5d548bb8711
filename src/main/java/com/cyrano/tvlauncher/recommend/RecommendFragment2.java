/*
 * Builds and runs a TV home page with category tabs, a hero carousel of recommended items,
 * watch-history cards read from the local album store, a hot-ranking row, a clock, weather text, a
 * notice marquee and a network icon. onCreateView inflates the layout once, and bindViews wires
 * the listeners and starts every load. loadRecommend posts to the device's top endpoint and fills
 * the carousel through setHeroItems, then chains loadPlayRank, whose JSON reply becomes the
 * ranking row. The carousel and the clock run on Handlers that onStop and onDestroy cancel and
 * onResume restarts. Opening any item first passes checkVipAccess, which reads the login name and
 * the expiry from the "cyrano" preferences.
 */
package com.cyrano.tvlauncher.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrano.tvlauncher.ClearActivity;
import com.cyrano.tvlauncher.EmpowerActivity;
import com.cyrano.tvlauncher.HistoryActivity;
import com.cyrano.tvlauncher.HomeActivity;
import com.cyrano.tvlauncher.SettingPlayActivity;
import com.cyrano.tvlauncher.UserActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.domain.Recommend;
import com.cyrano.tvlauncher.domain.RecommendInfo;
import com.cyrano.tvlauncher.network.GsonRequest;
import com.cyrano.tvlauncher.utils.AesUtil;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.Md5Encoder;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.utils.TimeUtil;
import com.cyrano.tvlauncher.utils.ToastUtils;
import com.cyrano.tvlauncher.view.AlwaysMarqueeTextView;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.SearchActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.VodTypeActivity;
import com.cyrano.tvlauncher.vod.db.Album;
import com.cyrano.tvlauncher.vod.domain.VideoDetailInfo;
import com.tvduanhjk.top.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose view and loaded data outlive view recreation, because rootView is kept and reused
 * by onCreateView.
 */
public class RecommendFragment2 extends BaseFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every login and expiry check reads "userName" and "vip" from these preferences, so they
		// must be opened before any click handler can run.
		prefs = getActivity().getSharedPreferences("cyrano", Context.MODE_PRIVATE);
	}
	
    private LinearLayout categoryContainer;
    private HorizontalScrollView categoryScroll;
    private TextView homeTab;


	private LinearLayout heroIndicators;


    private View rootView;

    private TextView timeView;


    
    private TextView weatherView;


    private ScrollView mainScroll;


    private FrameLayout heroContainer;


    /**
     * Reused by scrollToView so no Rect is allocated on each focus change; it holds the focused
     * view's bounds converted into mainScroll coordinates.
     */
    private final Rect visibleRect = new Rect();

  


	private ImageView heroImage;

	private TextView heroTitle;


	/**
	 * Holds at most 8 slides and is replaced by setHeroItems; heroIndex, heroNext, heroPrev and
	 * openHeroDetail all index into it.
	 */
	private List<RecommendInfo> heroItems = new ArrayList<RecommendInfo>();
	
    

    /**
     * The slide currently shown; heroNext and heroPrev compute the next slide from it, and clicks
     * open the item at this position.
     */
    private int heroIndex = 0;
    
    /**
     * When true, the next showHero sets the picture directly with no slide animation; setHeroItems
     * sets it back to true for each new list.
     */
    private boolean firstHeroShow = true;
 
    private ImageView wifiIcon;
    private BroadcastReceiver networkReceiver;
	/**
	 * Cleared by setHeroItems whenever the hero list is replaced, so entries keyed by position
	 * never refer to an older list.
	 */
	private final HashMap<Integer, VideoDetailInfo> detailCache = new HashMap<Integer, VideoDetailInfo>();

    /**
     * Mirrors the index last passed to showHero; setHeroItems resets it to -1 before the first
     * slide of a new list.
     */
    private int lastHeroIndex = -1;
    /**
     * Lets unregisterNetworkReceiver run only after a successful register, and only once.
     */
    private boolean receiverRegistered = false;

    private int lastAnimatedIndex = -1;

    private LinearLayout settingButton;
    /**
     * Created lazily by whichever load runs first; onDestroy cancels the requests tagged with this
     * fragment and stops the queue.
     */
    private RequestQueue requestQueue;
    /**
     * Assigned in loadRecommend; the hero and the cards skip their image requests while it is
     * still null.
     */
    private ImageLoader imageLoader;
    
    private SharedPreferences prefs;
    private LinearLayout searchButton;
    private LinearLayout clearButton;
    private LinearLayout hotContainer;
    private AlwaysMarqueeTextView noticeView;
    /**
     * Parallel to the ranking list: entry i is the play-count text shown on the card ranked i + 1.
     */
    private List<String> playCounts = new ArrayList<String>();
    private LinearLayout favoriteButton;
    private LinearLayout userButton;

    private LinearLayout historyContainer;
 



    /**
     * Non-null only while the carousel loop is scheduled; stopCarousel nulls it so a task that is
     * already running does not schedule itself again.
     */
    private Handler carouselHandler;
    private Runnable carouselTask;
    
	/**
	 * Non-null only while the clock loop runs; the loop checks it before rescheduling itself.
	 */
	private Handler timeHandler;

	/**
	 * Stops any earlier loop first so repeated calls never stack two timers; with 0 or 1 slides
	 * nothing is scheduled, otherwise the slide advances 8 s after this call and every 8 s after
	 * that.
	 */
	private void startCarousel() {
	    stopCarousel();
	    if (heroItems.size() <= 1) return;
	
	    carouselHandler = new Handler();
	    carouselTask = new Runnable() {
	        @Override
	        public void run() {
	            heroNext();
	            // The handler can be nulled by stopCarousel while heroNext runs, and this check
	            // ends the loop in that case.
	            if (carouselHandler != null) {
	            	carouselHandler.postDelayed(this, 8000L);
	            }
	        }
	    };
	    carouselHandler.postDelayed(carouselTask, 8000L);
	}
   
    /**
     * Listens for connectivity broadcasts and redraws the network icon; bindViews calls it once,
     * and onDestroy undoes it.
     */
    private void registerNetworkReceiver() {
        if (getActivity() == null) return;

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    updateWifiIcon();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
        receiverRegistered = true;

        // Sets the icon at once, so it is right before the first broadcast arrives.
        updateWifiIcon();
    }


    /**
     * Marks the dot at position current as active and every other dot as inactive; with one slide
     * or none buildIndicators added no dots, so the loop does nothing.
     */
    private void updateIndicators(int current) {
        if (heroIndicators == null) return;

        int count = heroIndicators.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = heroIndicators.getChildAt(i);
            if (v == null) continue;

            v.setBackgroundResource(i == current
					? R.drawable.shape_dot_active_starry
					: R.drawable.shape_dot_inactive_starry);
        }
    }

    /**
     * Runs only after a successful register and while an activity is attached; a failure in the
     * system call is logged and the flag is still cleared.
     */
    private void unregisterNetworkReceiver() {
        if (!receiverRegistered) return;
        if (networkReceiver == null) return;
        if (getActivity() == null) return;

        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failed attempt, so a second call does not try again.
        receiverRegistered = false;
    }

	/**
	 * Shows slide index, clamping it into range first: with 8 slides, 9 becomes 7 and -2 becomes
	 * 0. It then updates the title, the picture, the dots and the change hook.
	 */
	private void showHero(int index) {
	    if (heroItems.size() == 0) return;

	    if (index < 0) index = 0;
	    if (index >= heroItems.size()) index = heroItems.size() - 1;

	    int old = heroIndex;
	    heroIndex = index;
	    lastHeroIndex = index;

	    RecommendInfo info = heroItems.get(index);

	    if (heroTitle != null) {
	        heroTitle.setText(info.getTjinfo() == null ? "" : info.getTjinfo());
	    }

	    if (heroImage != null && imageLoader != null) {
	        final String url = info.getTjpicur();
	        
	        // 调试：记录图片URL
	        android.util.Log.d("HeroDebug", "Hero[" + index + "] 图片URL: " + url + ", 标题: " + info.getTjinfo());

	        // This is the first slide after a reload, so it clears any offset or fade left by an
	        // interrupted animation and sets the picture with no slide.
	        if (firstHeroShow) {
	            firstHeroShow = false;
	            heroImage.setTranslationX(0f);
	            heroImage.setAlpha(1f);
	            if (!TextUtils.isEmpty(url)) {
	                imageLoader.get(url, ImageLoader.getImageListener(heroImage, 0, 0));
	            }
	        } else {
	            // Cancelling a ViewPropertyAnimator also drops its pending end action, so a quick
	            // second key press abandons the earlier picture swap and only the newest one
	            // loads.
	            heroImage.animate().cancel();

	            // The slide moves 30% of the image width, for example 384 px on a 1280 px image,
	            // and 300 px before layout has given the image a width.
	            final float dist = (heroImage.getWidth() > 0) ? heroImage.getWidth() * 0.3f : 300f;
	            // Left from the first of three or more items wraps to the last and slides backward.
	            final int last = heroItems.size() - 1;
	            // With 5 slides, a move from 4 to 0 counts as forward because it wraps from the
	            // last slide to the first. A forward move slides the old picture out to the left
	            // and brings the new one in from the right.
	            final boolean forward = (index > old && !(old == 0 && index == last && last > 1))
	                    || (old == last && index == 0);

	            heroImage.animate()
	                    .translationX(forward ? -dist : dist)
	                    .alpha(0f)
	                    .setDuration(200L)
	                    .withEndAction(new Runnable() {
	                        @Override
	                        public void run() {
	                            // The picture is requested while the view is transparent, so the
	                            // new image appears as it slides back in.
	                            if (!TextUtils.isEmpty(url)) {
	                                imageLoader.get(url, ImageLoader.getImageListener(heroImage, 0, 0));
	                            }
	                            // Starts the new picture on the side opposite to the exit, so it
	                            // keeps moving in the same direction as the old one.
	                            heroImage.setTranslationX(forward ? dist : -dist);
	                            heroImage.animate()
	                                    .translationX(0f)
	                                    .alpha(1f)
	                                    .setDuration(250L)
	                                    .start();
	                        }
	                    })
	                    .start();
	        }

	        lastAnimatedIndex = index;
	    }

	    // The dots and the hook update even when the image views are missing, so the dots still
	    // follow keys and the timer.
	    updateIndicators(index);
	    onHeroChanged(index);
	}

    /**
     * Enlarges a focused view by 5% over 150 ms and returns it to full size on focus loss; it
     * changes scale only, so neighbouring views are not moved.
     */
    private void applyFocusScale(View v, boolean hasFocus) {
	    if (v == null) return;
	    final float scale = hasFocus ? 1.05f : 1f;
	    v.animate()
	            .scaleX(scale)
	            .scaleY(scale)
            .setDuration(150L)
            .start();
}

    /**
     * Empty hook that showHero calls after every slide change.
     */
    private void onHeroChanged(int index) {}

 
    /**
     * Steps back one slide with wrap-around and leaves restarting the timer to the caller.
     */
    private void heroPrev() {
	    if (heroItems.size() == 0) return;
	
	    // Adds the size before the modulo because Java's % keeps the sign of a negative operand:
	    // with 5 slides, index 0 gives (0 - 1 + 5) % 5 = 4.
	    int next = (heroIndex - 1 + heroItems.size()) % heroItems.size();
	    showHero(next);
	}

    /**
     * Returns true when playback may open. On false it has already shown a toast and started the
     * login or authorisation screen, so callers only need to return. "vip" is read as an expiry in
     * epoch seconds.
     */
    private boolean checkVipAccess() {
        String userName = prefs.getString("userName", null);
        String vip = prefs.getString("vip", null);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(vip)) {
            ToastUtils.showToast(getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
			startActivity(new Intent(getActivity(), UserActivity.class));
            return false;
        }
        try {
            // This exact stored string grants access without any comparison against the clock.
            if ("999999999".equals(vip)) {
                return true;
            }
            // Example: with vip "1700000000" and a current time of 1700000500 s, the account
            // counts as expired and passes only when the Trystate preference is 1.
            long nowSec = System.currentTimeMillis() / 1000L;
            long vipSec = Long.parseLong(vip);
            if (nowSec >= vipSec) {
                // An expired account is still allowed when the Trystate integer preference equals
                // 1.
                int trystate = PrefsUtils.getInt(getActivity(), "Trystate", 0);
                if (trystate != 1) {
                    ToastUtils.showToast(getActivity(), R.string.Account_expiration, R.drawable.toast_err);
					startActivity(new Intent(getActivity(), EmpowerActivity.class));
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
			startActivity(new Intent(getActivity(), UserActivity.class));
            return false;
        }
    }

    
    /**
     * Rebuilds the history row from scratch on each call, which happens from bindViews and on
     * every onResume. It keeps the first album for each title and stops after 50 cards.
     */
    private void loadHistory() {
        if (historyContainer == null) return;

        historyContainer.removeAllViews();

        try {
            AlbumDao dao = new AlbumDao(getActivity());
            // Only albums stored with type 2 are read here.
            List<Album> list = dao.queryByType(2);
            if (list == null) list = new ArrayList<Album>();

            if (list.size() == 0) {
                TextView empty = new TextView(getActivity());
                empty.setText("暂无观看记录");
                empty.setTextColor(0xFF8A8D96);
                empty.setTextSize(14);
                empty.setPadding(dp(16), dp(20), dp(16), dp(20));
                historyContainer.addView(empty);
                return;
            }

            // Duplicate titles are skipped and only the first one in query order is kept; albums
            // with a null title are never treated as duplicates.
            java.util.Set<String> seen = new java.util.HashSet<String>();
            int drawn = 0;

            // The count of 50 counts cards actually drawn, so skipped duplicates do not use up the
            // limit.
            for (int i = 0; i < list.size() && drawn < 50; i++) {
                Album album = list.get(i);

                String title = album.getAlbumTitle();
                if (title != null && seen.contains(title)) {
                    continue;
                }
                if (title != null) {
                    seen.add(title);
                }

                View card = buildHistoryCard(album);
                historyContainer.addView(card);

                drawn++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one 8 dp dot per slide, with the first one active to match showHero(0); with one slide
     * or none the row is left empty.
     */
    private void buildIndicators(int count) {
        if (heroIndicators == null) return;

        heroIndicators.removeAllViews();

        // One slide needs no dots, and an empty list needs none either.
        if (count <= 1) return;

        for (int i = 0; i < count; i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(0, 0, dp(8), 0);
            dot.setLayoutParams(lp);

            dot.setBackgroundResource(i == 0
					? R.drawable.shape_dot_active_starry
					: R.drawable.shape_dot_inactive_starry);

            heroIndicators.addView(dot);
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel: 3 dp at density 1.5 gives (int)(4.5 +
     * 0.5) = 5.
     */
    private int dp(int v) {
	    float density = getResources().getDisplayMetrics().density;
	    return (int) (v * density + 0.5f);
	}

	/**
	 * Nulling the handler also stops a clock task that is already running, because the task checks
	 * the field before rescheduling itself.
	 */
	private void stopTimeUpdates() {
		if (timeHandler != null) {
			timeHandler.removeCallbacksAndMessages(null);
			timeHandler = null;
		}
	}

  
	/**
	 * Opens the screen for a tab's type code. HOME only scrolls the page to the top, LIVE and
	 * EMPOWER depend on the login state, USER opens the account screen, and any other code opens
	 * the category list with TYPE and TYPENAME extras.
	 */
	private void navigate(String type, String typeName) {
	    if (TextUtils.isEmpty(type)) return;
	
	    // The match is case-insensitive here, unlike the other type codes.
	    if ("HOME".equalsIgnoreCase(type)) {
	        if (mainScroll != null) {
	            mainScroll.smoothScrollTo(0, 0);
	        }
	        return;
	    }
	
	    Intent intent = null;
	
	    // With no login this opens the login screen. A valid expiry opens the live player when the
	    // Constant.ogy integer preference is 1 and shows a toast otherwise, and an expired account
	    // goes to the authorisation screen.
	    if ("LIVE".equals(type)) {
	        String userName = prefs.getString("userName", null);
	        if (TextUtils.isEmpty(userName)) {
	            intent = new Intent(getActivity(), UserActivity.class);
	        } else {
	            long nowSec = System.currentTimeMillis() / 1000L;
	            long vipSec = 0L;
	            try {
	                // A missing or non-numeric vip value reads as 0, so it counts as expired
	                // unless it is exactly "999999999".
	                vipSec = Long.parseLong(prefs.getString("vip", "0"));
	            } catch (Exception e) {
	                vipSec = 0L;
	            }
	            if (nowSec <= vipSec || "999999999".equals(prefs.getString("vip", ""))) {
                    // The live player opens only when the Constant.ogy preference equals 1; this
                    // branch starts its own activity or toast and returns, and never reaches the
                    // shared startActivity.
                    if (PrefsUtils.getInt(getActivity(), Constant.ogy, 0) == 1) {
                        startActivity(new Intent(
                            getActivity(),
                            com.cyrano.tvlauncher.vod.LivePlayerActivity.class
                        ));
                    } else {
                        ToastUtils.showToast(context, R.string.Not_yet_activated, R.drawable.toast_shut);
                    }
                    return;

	            } else {
	                intent = new Intent(getActivity(), EmpowerActivity.class);
	            }
	        }
	    } else if ("USER".equals(type)) {
	        intent = new Intent(getActivity(), UserActivity.class);
	    } else if ("EMPOWER".equals(type)) {
	        String userName = prefs.getString("userName", null);
	        if (TextUtils.isEmpty(userName)) {
	            intent = new Intent(getActivity(), UserActivity.class);
	        } else {
	            intent = new Intent(getActivity(), EmpowerActivity.class);
	        }
        } else {
            // Any unlisted type code is passed through unchanged to the category list screen
            // together with the tab label.
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", type);
            bundle.putString("TYPENAME", typeName);
            intent = new Intent(getActivity(), VodTypeActivity.class);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }    

 

    /**
     * Decrypts the stored base URL and device id with CIPHER_KEY and posts to
     * "<base>/api.php/<device id>/top". A successful reply fills the carousel and only then
     * requests the ranking, so a failed recommend request also leaves the ranking unloaded.
     */
    private void loadRecommend() {
	    String baseUrl = CacheUtil.decrypt(
	            PrefsUtils.getString(getActivity(), Constant.BASE_URL, ""),
	            Constant.CIPHER_KEY
	    );
	    String deviceId = CacheUtil.decrypt(
	            PrefsUtils.getString(getActivity(), Constant.DEVICE_ID, ""),
	            Constant.CIPHER_KEY
	    );
      
	    if (requestQueue == null) {
	        requestQueue = Volley.newRequestQueue(context, new HurlStack());
	    }
	
	    // Assigned before the request is sent, so the history cards and hero built after this
	    // point can request their images.
	    imageLoader = AppImageLoaders.getImageLoader();
	
	    // If the stored values are empty, the URL has only the path, and the error listener below
	    // ignores the failure.
	    String url = baseUrl + "/api.php/" + deviceId + "/top";
	    GsonRequest<Recommend> request = new GsonRequest<Recommend>(
	            Request.Method.POST,
	            url,
	            Recommend.class,
	            new Response.Listener<Recommend>() {
	                @Override
	                public void onResponse(Recommend rec) {
	                    // A null body leaves the current slides in place and skips the ranking
	                    // request.
	                    if (rec == null) return;
	
	                    List<RecommendInfo> list = rec.getData();
	                    if (list == null) list = new ArrayList<RecommendInfo>();
	
	                    // Replaces the slides, rebuilds the dots, shows slide 0 and restarts the
	                    // timer.
	                    setHeroItems(list);
	
	                    loadPlayRank();
	                }
	            },
	            new Response.ErrorListener() {
	                // Failures are dropped silently, and the carousel keeps whatever it showed
	                // before.
	                @Override
	                public void onErrorResponse(VolleyError error) {}
	            }
	    ) {
	        // Volley calls this when the request is sent, so the token read here is the one stored
	        // at that moment, decrypted with CIPHER_KEY.
	        @Override
	        public Map<String, String> getHeaders() {
	        	Map<String, String> headers = new HashMap<String, String>();
        		String authorization = PrefsUtils.getString(getActivity(), Constant.TOKEN, "");
				authorization = CacheUtil.decrypt(authorization, Constant.CIPHER_KEY);
				headers.put("Authorization", authorization);
				return headers;
	        }
	
	
        // Form fields sent with the POST: an encrypted data value, a signature, the time, a key
        // derived from the time, the SDK level and the chosen interface style.
        @Override
        protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<>();
			try {
				// data is built by AesUtil.encrypt from the MD5 digests of REQUEST_SECRET and
				// CIPHER_KEY together with REQUEST_SECRET; if encryption throws, the field is left
				// out and the other fields are still sent.
				params.put("data", AesUtil.encrypt(
						Md5Encoder.encode(Constant.REQUEST_SECRET),
						Md5Encoder.encode(Constant.CIPHER_KEY),
						Constant.REQUEST_SECRET
				));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Base64.DEFAULT adds a line break to the end of the encoded signature.
			params.put("sign", Base64.encodeToString(ToastUtils.sign(Constant.REQUEST_SECRET).getBytes(), Base64.DEFAULT));
			params.put("time", TimeUtil.getTimestamp());
			params.put("key", CacheUtil.encrypt(TimeUtil.getTimestamp(), TimeUtil.getTimestamp()));
			params.put("os", Integer.toString(Build.VERSION.SDK_INT));
			// An unset Interface_Style preference is sent as 6.
			params.put("Style", String.valueOf(PrefsUtils.getInt(getActivity(), "Interface_Style", 6)));
        	return params;
        }

    };

    // The tag lets onDestroy cancel this request by fragment with cancelAll(this).
    request.setTag(this);
    requestQueue.add(request);

}


	/**
	 * Shows 24-hour time, for example 9:05 pm as "21:05"; a new formatter is built on each call.
	 */
	private void updateTime() {
	    if (timeView == null) return;
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	    timeView.setText(sdf.format(new Date()));
	}
	
  
/**
 * Scrolls the tab strip so the tab is centred: with a 1000 px strip, a tab at left 1200 that is
 * 100 px wide gives 1200 - 500 + 50 = 750. A negative result is clamped to 0.
 */
private void scrollCategoryTo(View tab) {
	if (categoryScroll == null || tab == null) return;

	int scrollW = categoryScroll.getWidth();
	int left = tab.getLeft();
	int w = tab.getWidth();

	// Overshoot past the right end is limited by HorizontalScrollView itself.
	int x = left - (scrollW / 2) + (w / 2);
	if (x < 0) x = 0;

	categoryScroll.smoothScrollTo(x, 0);
}

    
/**
 * Shows at most 10 ranking cards numbered from 1, or a placeholder line when the list is null or
 * empty.
 */
private void showHotRank(List<RecommendInfo> list) {
	if (hotContainer == null) return;

	hotContainer.removeAllViews();

	if (list == null || list.size() == 0) {
		TextView empty = new TextView(getActivity());
		empty.setText("暂无排行数据");
		empty.setTextColor(0xFF8A8D96);
		empty.setTextSize(14);
		empty.setPadding(dp(16), dp(20), dp(16), dp(20));
		hotContainer.addView(empty);
		return;
	}

	// For example, 14 parsed items give 10 cards and 3 items give 3 cards.
	int max = Math.min(10, list.size());
	for (int i = 0; i < max; i++) {
		RecommendInfo info = list.get(i);
		// The count text is taken from the same position in playCounts, and is blank when that
		// list is shorter.
		String playCount = i < playCounts.size() ? playCounts.get(i) : "";
		View card = buildHotCard(info, i + 1, playCount);
		hotContainer.addView(card);
	}
}

	/**
	 * Fetches the 7-day top 10 from the separately stored user API URL. An empty URL means no
	 * request, and the ranking row keeps its earlier content.
	 */
	private void loadPlayRank() {
		String baseUrl = CacheUtil.decrypt(PrefsUtils.getString(getActivity(), Constant.USER_API_URL, ""), Constant.CIPHER_KEY);
		android.util.Log.d("PlayRank", "userApiUrl: " + baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			android.util.Log.w("PlayRank", "userApiUrl is empty");
			return;
		}

		// One trailing slash is removed, so the appended path joins with exactly one slash.
		if (baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack());
        }

		// The ranking list and its counts come from this GET; a failure is only logged.
		String url = baseUrl + "/api.php?act=play_rank&limit=10&days=7";
		android.util.Log.d("PlayRank", "request url: " + url);

		StringRequest request = new StringRequest(
			Request.Method.GET,
			url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					android.util.Log.d("PlayRank", "response: " + response);
					try {
						parsePlayRank(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					android.util.Log.e("PlayRank", "request failed: " + (error != null ? error.getMessage() : "unknown"));
				}
			}
		);

		request.setTag(this);
		requestQueue.add(request);
	}

	/**
	 * Empty text hides the weather view completely instead of leaving an empty gap.
	 */
	private void showWeather(String text) {
		if (weatherView == null) return;

		if (TextUtils.isEmpty(text)) {
			weatherView.setText("");
			weatherView.setVisibility(View.GONE);
		} else {
			weatherView.setVisibility(View.VISIBLE);
			weatherView.setText(text);
		}
	}

	/**
	 * Shows only the text cached under "weather_cache"; no network request is made here.
	 */
	private void loadWeather() {
	    String cached = prefs.getString("weather_cache", "");
	    showWeather(cached);
	}

	/**
	 * Makes the hero area respond to left and right keys, scroll into view when it gains focus,
	 * and open the current slide on click.
	 */
	private void setupHero() {
	    if (heroContainer == null) return;
	
	    heroContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) scrollToView(v);
	        }
	    });
	
	    heroContainer.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Key-up events and every other key pass through, so up and down can still move
	            // focus away from the hero.
	            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
	
	            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	                heroNext();
	                restartCarousel();
	                return true;
	            }
	            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                heroPrev();
	                restartCarousel();
	                return true;
	            }
	            return false;
	        }
	    });
	
	    heroContainer.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            openHeroDetail();
	        }
	    });
	}

    /**
     * Opens the slide under heroIndex after the access check, passing its link, state and
     * upper-cased type.
     */
    private void openHeroDetail() {
	    if (heroItems.size() == 0) return;
	
	    RecommendInfo info = heroItems.get(heroIndex);
	    if (info == null) return;
	
	    if (!checkVipAccess()) return;
	
	    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
	    intent.putExtra("nextlink", info.getTjurl());
	    intent.putExtra("vodstate", info.getState());
	    // The type is upper-cased, for example "movie" becomes "MOVIE"; a null type is sent as an
	    // empty string.
	    intent.putExtra("vodtype", info.getTjtype() == null ? "" : info.getTjtype().toUpperCase());
	    startActivity(intent);
	}

    
/**
 * Accepts only a JSON object whose code is 200; a missing code defaults to 201 and is rejected.
 * Any parse failure is logged and leaves the row as it was.
 */
private void parsePlayRank(String response) {
	if (TextUtils.isEmpty(response)) return;
	try {
		org.json.JSONObject root = new org.json.JSONObject(response);
		// An empty or failed response returns before playCounts is cleared, so the counts still
		// match the cards on screen.
		int code = root.optInt("code", 201);
		if (code != 200) return;

		org.json.JSONArray arr = root.optJSONArray("data");
		if (arr == null || arr.length() == 0) return;

		List<RecommendInfo> list = new ArrayList<RecommendInfo>();
		// Cleared only after the checks pass, then refilled in the same order as the list so
		// showHotRank can match them by position.
		playCounts.clear();

		for (int i = 0; i < arr.length(); i++) {
			org.json.JSONObject item = arr.getJSONObject(i);
			RecommendInfo info = new RecommendInfo();
			info.setTjurl(item.optString("tjurl", ""));
			info.setTjinfo(item.optString("tjinfo", ""));
			info.setTjpicur(item.optString("tjpicur", ""));
			info.setTjtype(item.optString("tjtype", ""));
			info.setState(item.optString("state", ""));
			list.add(info);
			// The count is shown exactly as the server formats it, and is empty when the field is
			// missing.
			String count = item.optString("play_count_str", "");
			playCounts.add(count);
		}

		showHotRank(list);

	} catch (Exception e) {
		e.printStackTrace();
	}
}
	
	/**
	 * Builds a focusable tab that turns white and enlarges when focused, scrolls itself into view
	 * both in the strip and on the page, and calls navigate on click.
	 */
	private TextView buildNavTab(final String name, final String type, boolean selected) {
	    final TextView tab = new TextView(getActivity());
	
	    tab.setText(name);
	    tab.setSingleLine(true);
	    tab.setEllipsize(TextUtils.TruncateAt.END);
	    tab.setTextSize(16);
		tab.setTextColor(0xFF8A8D96);
	    tab.setFocusable(true);
	    tab.setFocusableInTouchMode(true);
		tab.setBackgroundResource(R.drawable.selector_nav_starry);
	    tab.setPadding(dp(12), dp(8), dp(12), dp(8));
	    tab.setSelected(selected);
	
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT
	    );
	    lp.setMargins(0, 0, dp(18), 0);
	    tab.setLayoutParams(lp);
	
	    tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tab.setTextColor(Color.WHITE);
					tab.setSelected(true);
					scrollCategoryTo(tab);
					scrollToView(tab);
				} else {
					// The HOME tab stays selected after focus leaves, so the strip keeps marking
					// it; the other tabs drop their selection.
					if (!"HOME".equalsIgnoreCase(type)) {
						tab.setSelected(false);
					}
	            	tab.setTextColor(0xFF8A8D96);
	            }
	            applyFocusScale(tab, hasFocus);
	        }
	    });
	
	    tab.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            navigate(type, name);
	        }
	    });
	
	    return tab;
	}

	/**
	 * Draws the time at once and then every 60 s. bindViews and onResume both call it, so the
	 * previous loop is stopped first to keep only one.
	 */
	private void startClockTimer() {
	    updateTime();
	    // The first tick comes 60 s after this call, not at the next minute boundary.
	    stopTimeUpdates();
	
	    timeHandler = new Handler();
	    timeHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            updateTime();
	            if (timeHandler != null) {
	                timeHandler.postDelayed(this, 60_000L);
	            }
	        }
	    }, 60_000L);
	}

    /**
     * startCarousel already cancels the pending advance, so a key press restarts the full 8 s
     * countdown.
     */
    private void restartCarousel() {
	    startCarousel();
	}
	
	/**
	 * Keeps at most the first 8 items, resets all slide state, and then shows slide 0 and restarts
	 * the timer; a null list leaves the carousel empty.
	 */
	private void setHeroItems(List<RecommendInfo> list) {
	    heroItems.clear();
	    if (list == null) return;
	
	    // For example, 12 items give 8 slides and 3 items give 3.
	    int max = Math.min(8, list.size());
	    for (int i = 0; i < max; i++) {
	        heroItems.add(list.get(i));
	    }
	
	    heroIndex = 0;
	    detailCache.clear();
	    lastHeroIndex = -1;
	    firstHeroShow = true;
	
	    // The dots are built before showHero so that updateIndicators has dots to mark.
	    buildIndicators(heroItems.size());
	    showHero(0);
	    startCarousel();
	}

	/**
	 * Looks up every view, then attaches the listeners and starts all loads. onCreateView calls it
	 * only once per kept root view.
	 */
	private void bindViews() {
	    mainScroll = (ScrollView) rootView.findViewById(R.id.scroll_starry);
	    noticeView = (AlwaysMarqueeTextView) rootView.findViewById(R.id.tv_notice_starry);
	    weatherView = (TextView) rootView.findViewById(R.id.tv_weather_starry);
	    timeView = (TextView) rootView.findViewById(R.id.tv_time_starry);
	    wifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_starry);
	
	    categoryScroll = (HorizontalScrollView) rootView.findViewById(R.id.category_scroll_starry);
	    categoryContainer = (LinearLayout) rootView.findViewById(R.id.category_container_starry);
	
	    heroContainer = (FrameLayout) rootView.findViewById(R.id.hero_container_starry);
	    heroImage = (ImageView) rootView.findViewById(R.id.hero_img_starry);
	    heroTitle = (TextView) rootView.findViewById(R.id.hero_title_starry);
	    heroIndicators = (LinearLayout) rootView.findViewById(R.id.hero_indicators_starry);
	
	    searchButton = (LinearLayout) rootView.findViewById(R.id.func_search_starry);
	    favoriteButton = (LinearLayout) rootView.findViewById(R.id.func_favorite_starry);
	    userButton = (LinearLayout) rootView.findViewById(R.id.func_user_starry);
	    settingButton = (LinearLayout) rootView.findViewById(R.id.func_setting_starry);
	    clearButton = (LinearLayout) rootView.findViewById(R.id.func_clear_starry);

	    historyContainer = (LinearLayout) rootView.findViewById(R.id.history_container_starry);
	    hotContainer = (LinearLayout) rootView.findViewById(R.id.hot_container_starry);
	
	    TextView btnHistoryMore = (TextView) rootView.findViewById(R.id.btn_history_more_starry);
	    if (btnHistoryMore != null) {
	        btnHistoryMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                applyFocusScale(v, hasFocus);
	            }
	        });
	        btnHistoryMore.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HistoryActivity.class));
	            }
	        });
	    }
	
	    // The tabs and listeners are set up before the network loads, so the page can take input
	    // while data is still arriving.
	    loadNoticeFromHome();
	    loadCategories();
	    setupNavButtons();
	    setupHero();
	    startClockTimer();
	    loadWeather();
	    registerNetworkReceiver();
	    loadHistory();
	    loadRecommend();

	    // Focus goes to the hero after 300 ms instead of at once.
	    rootView.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            if (heroContainer != null) {
	                heroContainer.requestFocus();
	            }
	        }
	    }, 300);

	    rootView.setFocusable(true);
	    // Consumes a DPAD_LEFT press when the focused view below the root is the first tab, the
	    // hero, or the search or favorite button; every other case returns false.
	    rootView.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
	            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                View focused = rootView.findFocus();
	                if (focused != null) {
	                    if (categoryContainer != null && categoryContainer.getChildCount() > 0 &&
	                            focused == categoryContainer.getChildAt(0)) return true;
	                    if (focused == heroContainer) return true;
	                    if (focused == searchButton || focused == favoriteButton) return true;
	                }
	            }
	            return false;
	        }
	    });
	}
    /**
     * Always starts with a selected "推荐" HOME tab, then adds one tab for each entry from
     * HomeActivity's category JSON that has both a code and a name. Entries that duplicate the
     * home tab by code or by name are skipped.
     */
    private void loadCategories() {
	    if (categoryContainer == null) return;

	    categoryContainer.removeAllViews();

	    // Kept in a field so the home tab outlives the list rebuild below.
	    homeTab = buildNavTab("推荐", "HOME", true);
	    categoryContainer.addView(homeTab);

	    try {
	        String raw = null;
	        if (getActivity() instanceof HomeActivity) {
	            raw = ((HomeActivity) getActivity()).getCategoryJson();
	        }
	
	        if (TextUtils.isEmpty(raw)) return;
	
	        Gson gson = new Gson();
	        Type listType = new TypeToken<List<Map<String, Object>>>() {}.getType();
	        // Gson reads this into plain maps; a value that is not a String makes the casts below
	        // throw, which stops adding tabs but keeps the ones already added.
	        List<Map<String, Object>> list = gson.fromJson(raw, listType);
	
	        for (int i = 0; i < list.size(); i++) {
	            Map<String, Object> map = list.get(i);
	
	            String en = (String) map.get("type_en");
	            String name = (String) map.get("type_name");
	
	            // Entries missing type_en or type_name are skipped, not shown with an empty label.
	            if (TextUtils.isEmpty(en) || TextUtils.isEmpty(name)) continue;
	            if ("HOME".equalsIgnoreCase(en)) continue;
	            if ("推荐".equals(name)) continue;
	
	            TextView tab = buildNavTab(name, en, false);
	            categoryContainer.addView(tab);
	        }
	
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
    
    
    
	/**
	 * Picks the icon by priority: no active connection shows the disconnected icon, then ethernet,
	 * then Wi-Fi, then mobile. Any exception also falls back to the disconnected icon.
	 */
	private void updateWifiIcon() {
        if (wifiIcon == null || getActivity() == null) return;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                wifiIcon.setImageResource(R.drawable.wifi_n);
                return;
            }

            android.net.NetworkInfo active = cm.getActiveNetworkInfo();
            if (active == null || !active.isConnected()) {
                wifiIcon.setImageResource(R.drawable.wifi_n);
                return;
            }

            // Ethernet is checked before Wi-Fi, so a box with both connected shows the wired icon.
            android.net.NetworkInfo eth =
                    cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (eth != null && eth.isConnected()) {
                wifiIcon.setImageResource(R.drawable.enh);
                return;
            }

            android.net.NetworkInfo wifi =
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                wifiIcon.setImageResource(R.drawable.wifi);
                return;
            }

            android.net.NetworkInfo mobile =
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected()) {
                wifiIcon.setImageResource(R.drawable.mobile);
                return;
            }

            wifiIcon.setImageResource(R.drawable.wifi_n);

        } catch (Exception e) {
            e.printStackTrace();
            wifiIcon.setImageResource(R.drawable.wifi_n);
        }
    }

    /**
     * Scrolls the page so the view's top sits 120 dp below the top edge; views near the top clamp
     * to 0.
     */
    private void scrollToView(View v) {
	    if (mainScroll == null || v == null) return;
	
	    v.getDrawingRect(visibleRect);
	    mainScroll.offsetDescendantRectToMyCoords(v, visibleRect);
	
	    // Example: a top of 900 px at density 1.5 gives 900 - 180 = 720.
	    int y = visibleRect.top - dp(120);
	    if (y < 0) y = 0;
	
	    mainScroll.smoothScrollTo(0, y);
	}

	/**
	 * Tints the five function icons, gives each button the focus effect, and sets their click
	 * targets; a missing view is skipped.
	 */
	private void setupNavButtons() {
		try {
			// 设置彩色图标
			ImageView searchIcon = (ImageView) rootView.findViewById(R.id.func_search_icon);
			if (searchIcon != null) {
				searchIcon.setColorFilter(0xFF1ABC9C); // 青绿色
			}
			ImageView favoriteIcon = (ImageView) rootView.findViewById(R.id.func_favorite_icon);
			if (favoriteIcon != null) {
				favoriteIcon.setColorFilter(0xFFFF4757); // 粉红色
			}
			ImageView userIcon = (ImageView) rootView.findViewById(R.id.func_user_icon);
			if (userIcon != null) {
				userIcon.setColorFilter(0xFF9C88FF); // 紫色
			}
			ImageView settingIcon = (ImageView) rootView.findViewById(R.id.func_setting_icon);
			if (settingIcon != null) {
				settingIcon.setColorFilter(0xFF70A1FF); // 蓝色
			}
			ImageView clearIcon = (ImageView) rootView.findViewById(R.id.func_clear_icon);
			if (clearIcon != null) {
				clearIcon.setColorFilter(0xFFFFA502); // 橙色
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		applyFocusListener(searchButton);
		applyFocusListener(favoriteButton);
		applyFocusListener(userButton);
		applyFocusListener(settingButton);
		applyFocusListener(clearButton);
	
		if (searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					intent.putExtra("TYPE", "ALL");
					startActivity(intent);
				}
			});
		}
		// A logged-in user opens the account screen with tab "collect"; with no login the screen
		// opens with no tab extra.
		if (favoriteButton != null) {
			favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserActivity.class);
					String userName = prefs.getString("userName", null);
					if (!TextUtils.isEmpty(userName)) {
						intent.putExtra("tab", "collect");
					}
					startActivity(intent);
				}
			});
		}
	if (userButton != null) {
	        userButton.setOnClickListener(new View.OnClickListener() {
	            @Override public void onClick(View v) {
                    startActivity(new Intent(getActivity(), UserActivity.class));
                }
            });
        }
        if (settingButton != null) {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SettingPlayActivity.class));
                }
            });
	    }
	
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ClearActivity.class));
                }
            });
        }
    }

	/**
	 * Stops both timers and the network listener; unlike onStop, this also unregisters the
	 * receiver and ends the request queue.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    stopCarousel();
	    stopTimeUpdates();
	    unregisterNetworkReceiver();
	    // Pending requests would call back into a fragment that is gone, and the queue's threads
	    // would outlive it.
	    if (requestQueue != null) {
	        requestQueue.cancelAll(this);
	        requestQueue.stop();
	    }
	}

    
    /**
     * A null container returns no view. The root view is inflated and bound only once; later calls
     * return the same view, so data already loaded is kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// This is the only place bindViews runs, so each load in it happens once per fragment
		// instance, and later refreshes rely on onResume.
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recommend_starry, container, false);
            bindViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }

	/**
	 * Rebuilds the history so new watch records appear, restarts the clock and, with 2 or more
	 * slides, the carousel, then redraws the network icon.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    loadHistory();
	    startClockTimer();
	    if (heroItems != null && heroItems.size() > 1) {
	        startCarousel();
	    }
	    updateWifiIcon();
	}

	/**
	 * Only the timers stop here; the network receiver stays registered until onDestroy.
	 */
	@Override
	public void onStop() {
	    super.onStop();
	    stopCarousel();
	    stopTimeUpdates();
	}


/**
 * Public so the host activity can push notice text in; null becomes an empty string.
 */
public void setNotice(String msg) {
    if (noticeView == null) return;
    noticeView.setText(msg == null ? "" : msg);
    // Selecting the TextView is what lets its marquee scroll without focus.
    noticeView.setSelected(true);
}

/**
 * Works only when the host is HomeActivity; any other host leaves the notice unset.
 */
private void loadNoticeFromHome() {
    if (getActivity() instanceof HomeActivity) {
        setNotice(((HomeActivity) getActivity()).getNotice());
    }
}

/**
 * Builds a 16:9 card at 28% of the screen width, for example 537 × 302 px on a 1920 px wide
 * screen. The card has a cover, an episode badge, the title, the minutes watched and a progress
 * bar, and opens details at the saved position.
 */
private View buildHistoryCard(final Album album) {
    FrameLayout card = new FrameLayout(getActivity());

    // The width is rounded down by the int cast: 1920 × 0.28 = 537.6 becomes 537.
    int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.28f);
    int h = (int) (w * 9f / 16f);

    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(w, h);
    contentLp.setMargins(0, 0, dp(12), 0);
    card.setLayoutParams(contentLp);

    card.setFocusable(true);
    card.setFocusableInTouchMode(true);
	card.setBackgroundResource(R.drawable.selector_card_starry);

    ImageView img = new ImageView(getActivity());
    img.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    ));
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    card.addView(img);

// 集数角标
    int playIndex = (album != null) ? album.getPlayIndex() : -1;
    // A negative play index, including a null album, shows no badge.
    if (playIndex >= 0) {
        TextView badge = new TextView(getActivity());
        FrameLayout.LayoutParams bLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        bLp.leftMargin = dp(8);
        bLp.topMargin = dp(8);
        badge.setLayoutParams(bLp);
        // The stored index starts at 0, so index 0 is labelled episode 1.
        int episodeNum = playIndex + 1;
        badge.setText("第" + episodeNum + "集");
        badge.setTextSize(10);
        badge.setTextColor(0xFF000000);
        badge.setPadding(dp(8), dp(3), dp(8), dp(3));
		badge.setBackgroundResource(R.drawable.shape_badge_starry);
        card.addView(badge);
    }

    LinearLayout panel = new LinearLayout(getActivity());
    FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
    );
    pLp.gravity = Gravity.BOTTOM;
    panel.setLayoutParams(pLp);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setPadding(dp(10), dp(8), dp(10), dp(8));
    panel.setBackgroundColor(0x99000000);

    TextView title = new TextView(getActivity());
    title.setTextColor(0xFFFFFFFF);
    title.setTextSize(12);

    title.setSingleLine(true);
    title.setEllipsize(TextUtils.TruncateAt.END);
    title.setText(album == null || album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
    panel.addView(title);

// collectionTime is read as milliseconds; 0 or less shows no watched-time line.
int collectionTime = (album != null) ? album.getCollectionTime() : 0;
if (collectionTime > 0) {
    TextView watchedTime = new TextView(getActivity());
    // Integer division truncates: 1,530,000 ms gives 25 minutes.
    int minutes = collectionTime / 1000 / 60;
    watchedTime.setText("已观看 " + minutes + " 分钟");
    watchedTime.setTextColor(0xAAFFFFFF);
    watchedTime.setTextSize(10);
    panel.addView(watchedTime);
}

LinearLayout progressWrap = new LinearLayout(getActivity());
LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        dp(3)
);
plp.topMargin = dp(4);
progressWrap.setLayoutParams(plp);
progressWrap.setOrientation(LinearLayout.HORIZONTAL);
progressWrap.setBackgroundResource(R.drawable.shape_progress_bg_starry);

// 根据影视类型设置最大播放时长
float progress = 0;
try {
    String albumType = (album != null) ? album.getAlbumType() : "";
    // Without a known length, progress is measured against 45 minutes; the two movie types use 120
    // minutes.
    long maxDuration = 2700000; // 默认45分钟

    // Example: 1,350,000 ms on a non-movie album gives 1,350,000 / 2,700,000 = 0.5, a half-filled
    // bar.
    if ("MOVIE".equalsIgnoreCase(albumType) || "MOVIE_4K".equalsIgnoreCase(albumType)) {
        maxDuration = 7200000; // 电影120分钟
    }

    // The float cast prevents integer division, and the minimum caps anything past the assumed
    // length at a full bar.
    progress = Math.min((float) collectionTime / maxDuration, 1.0f);

} catch (Exception e) {
    progress = 0;
}

// 处理异常情况
if (progress < 0) progress = 0;
if (progress > 1) progress = 1;

// Width 0 with weight progress, paired with a rest view of weight 1 - progress, divides the bar in
// proportion.
View valView = new View(getActivity());
LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.MATCH_PARENT,
        progress
);

valView.setLayoutParams(vlp);
valView.setBackgroundResource(R.drawable.shape_progress_val_starry);
progressWrap.addView(valView);

// An empty view that fills the unwatched part of the bar.
View restView = new View(getActivity());
LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.MATCH_PARENT,
        1.0f - progress
);
restView.setLayoutParams(rlp);
progressWrap.addView(restView);

panel.addView(progressWrap);

card.addView(panel);

    // Before loadRecommend assigns imageLoader the card shows no cover; the history rebuilt in
    // onResume picks up the loader.
    try {
        if (imageLoader != null && album != null && !TextUtils.isEmpty(album.getAlbumPic())) {
            imageLoader.get(album.getAlbumPic(), ImageLoader.getImageListener(img, 0, 0));
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            applyFocusScale(v, hasFocus);
            if (hasFocus) scrollToView(v);
        }
    });

    // Opening requires the access check, then passes the link, type, state, saved time and episode
    // index so details can resume.
    card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (album == null) return;
            if (!checkVipAccess()) return;

            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("nextlink", album.getNextLink());
            intent.putExtra("vodtype", album.getAlbumType());
            intent.putExtra("vodstate", album.getAlbumState());
            // The resume position and episode index go to the details screen unchanged.
            intent.putExtra("collectionTime", album.getCollectionTime());
            intent.putExtra("playIndex", album.getPlayIndex());
            startActivity(intent);
        }
    });

    return card;
}

/**
 * Builds a 2:3 poster card at 14% of the screen width, for example 268 × 402 px on a 1920 px
 * screen, with a rank label, the title, an optional count line, and a click that opens details.
 */
private View buildHotCard(final RecommendInfo info, int rank, String playCount) {
    FrameLayout card = new FrameLayout(getActivity());

    int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.14f);
    // Height is 1.5 × width: a width of 268 gives 402.
    int h = (int) (w * 1.5f);

    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(w, h);
    contentLp.setMargins(0, 0, dp(12), 0);
    card.setLayoutParams(contentLp);

    card.setFocusable(true);
    card.setFocusableInTouchMode(true);
	card.setBackgroundResource(R.drawable.selector_card_starry);

   

    ImageView img = new ImageView(getActivity());
    img.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    ));
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    card.addView(img);

    TextView rankLabel = new TextView(getActivity());
    FrameLayout.LayoutParams rLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
    );
    rLp.leftMargin = dp(6);
    rLp.topMargin = dp(6);
    rankLabel.setLayoutParams(rLp);

    // Ranks 1 to 3 get a flame prefix and red text, and every later rank shows the plain number in
    // white.
    if (rank <= 3) {
        rankLabel.setText("🔥" + rank);
        rankLabel.setTextColor(0xFFFF6B6B);
    } else {
        rankLabel.setText(String.valueOf(rank));
        rankLabel.setTextColor(0xFFFFFFFF);
    }
    rankLabel.setTextSize(14);
    rankLabel.setShadowLayer(3f, 1f, 1f, 0xFF000000);
    card.addView(rankLabel);

    LinearLayout panel = new LinearLayout(getActivity());
    FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
    );
    pLp.gravity = Gravity.BOTTOM;
    panel.setLayoutParams(pLp);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setBackgroundColor(0xCC000000);
    panel.setPadding(dp(8), dp(4), dp(8), dp(4));

    TextView titleText = new TextView(getActivity());
    titleText.setSingleLine(true);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    titleText.setTextColor(0xFFFFFFFF);
    titleText.setTextSize(11);
    titleText.setText(info == null ? "" : info.getTjinfo());
    panel.addView(titleText);

    // The count line is left out when the server sent no count for this position.
    if (!TextUtils.isEmpty(playCount)) {
        TextView countText = new TextView(getActivity());
        countText.setSingleLine(true);
        countText.setTextColor(0xFFFF6B6B);
        countText.setTextSize(9);
        countText.setText(playCount);
        panel.addView(countText);
    }

    card.addView(panel);

    try {
        if (imageLoader != null && info != null && !TextUtils.isEmpty(info.getTjpicur())) {
            imageLoader.get(info.getTjpicur(), ImageLoader.getImageListener(img, 0, 0));
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            applyFocusScale(v, hasFocus);
            if (hasFocus) scrollToView(v);
        }
    });

    // Same access gate and extras as the hero click; the type is upper-cased and null becomes an
    // empty string.
    card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (info == null) return;
            if (!checkVipAccess()) return;

            android.util.Log.d("HotCardClick", "点击排行榜: 标题=" + info.getTjinfo() +
                    ", tjurl=" + info.getTjurl() + ", tjtype=" + info.getTjtype());

            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("nextlink", info.getTjurl());
            intent.putExtra("vodstate", info.getState());
            intent.putExtra("vodtype", info.getTjtype() == null ? "" : info.getTjtype().toUpperCase());

            startActivity(intent);
        }
    });

    return card;
}

    /**
     * Advances one slide and wraps from the last slide back to the first.
     */
    private void heroNext() {
        if (heroItems.size() == 0) return;

        // With 5 slides, index 4 gives (4 + 1) % 5 = 0.
        showHero((heroIndex + 1) % heroItems.size());
    }

    /**
     * Removes every pending advance and clears both fields; it is safe to call when nothing is
     * scheduled.
     */
    private void stopCarousel() {
        if (carouselHandler != null) {
            carouselHandler.removeCallbacksAndMessages(null);
            carouselHandler = null;
        }
        carouselTask = null;
    }

    /**
     * Gives a function button the shared focus effect: 5% enlargement and scrolling the page to it
     * when it gains focus.
     */
    private void applyFocusListener(View v) {
        if (v == null) return;
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                applyFocusScale(view, hasFocus);
                if (hasFocus) scrollToView(view);
            }
        });
    }
}
