/*
 * Builds and drives a TV home screen: a category tab strip, a rotating hero banner, a
 * watch-history row, four rows of recommendation cards, a top-ten play-rank row, and a clock,
 * weather text, network icon and notice marquee. onCreateView inflates the layout once, and
 * bindViews wires every view and listener and then starts each loader in a fixed order.
 * Recommendation and rank results arrive through Volley and are copied into static lists, so a
 * later instance can draw the last results at once before its own request returns. The clock and
 * banner auto-scroll run on Handlers that are started in bindViews and onResume and stopped in
 * onStop and onDestroy. Content cards pass through checkVipAccess before opening the details
 * screen.
 */
package com.cyrano.tvlauncher.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrano.tvlauncher.AboutActivity;
import com.cyrano.tvlauncher.ClearActivity;
import com.cyrano.tvlauncher.EmpowerActivity;
import com.cyrano.tvlauncher.HistoryActivity;
import com.cyrano.tvlauncher.HomeActivity;
import com.cyrano.tvlauncher.SettingPlayActivity;
import com.cyrano.tvlauncher.UserActivity;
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
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.SearchActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.VodTypeActivity;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.cyrano.tvlauncher.vod.domain.VideoDetailInfo;
import com.tvduanhjk.top.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment3 extends BaseFragment {

  /**
   * Static caches shared by every instance of the fragment. Each is replaced wholesale (clear,
   * then addAll) when a recommend response arrives, and showCachedRecommendations redraws from
   * them when a new view is bound.
   */
  private static final List<RecommendInfo> cachedRecommends = new ArrayList<RecommendInfo>();
  private static final List<RecommendInfo> movieRecommends = new ArrayList<RecommendInfo>();
  private static final List<RecommendInfo> tvRecommends = new ArrayList<RecommendInfo>();
  private static final List<RecommendInfo> comicRecommends = new ArrayList<RecommendInfo>();
  private static final List<RecommendInfo> tvShowRecommends = new ArrayList<RecommendInfo>();

  // 热播数据缓存
  private static final List<RecommendInfo> rankInfos = new ArrayList<RecommendInfo>();
  /**
   * Play-count texts kept in step with rankInfos by index. restoreRank copies them back into the
   * per-instance playCounts before redrawing, so showRank can pair rank entry i with count i.
   */
  private static final List<String> cachedPlayCounts = new ArrayList<String>();
  /**
   * Static like the caches, so only one recommend request is in flight across all instances. The
   * success path (in finally), the error listener and onDestroy, which cancels the request, reset
   * it; a new path that returns early must reset it too.
   */
  private static boolean loadingRecommend = false;

  /**
   * Guards the rank request the same way loadingRecommend guards the recommend request. Both rank
   * listeners clear it, and onDestroy clears it after cancelling.
   */
  private static boolean loadingRank = false;

  private LinearLayout comicContainer;

  private View rootView;

  private ImageView wifiIcon;

  /**
   * Created together with autoScrollHandler in startAutoScroll and nulled in stopAutoScroll. The
   * runnable checks the handler field before reposting, so nulling the handler ends the loop.
   */
  private Runnable autoScrollRunnable;
  private LinearLayout favoriteLayout;
  private ImageLoader imageLoader;
  private LinearLayout tvContainer;
  private LinearLayout userLayout;
  private TextView timeView;
  private LinearLayout settingLayout;
  private LinearLayout categoryContainer;
  private LinearLayout hotContainer;
  private TextView homeTab;

  private ScrollView scrollView;
  private TextView weatherView;
  private HorizontalScrollView categoryScroll;

  /**
   * Non-null only while the minute clock runs. stopClock nulls it, which also keeps a tick that is
   * already running from posting the next one.
   */
  private Handler clockHandler;

  private LinearLayout heroIndicators;
  private AlwaysMarqueeTextView noticeView;
  private LinearLayout searchLayout;
  private RequestQueue requestQueue;
  private LinearLayout movieContainer;
  private Handler autoScrollHandler;
  private FrameLayout heroContainer;
  private LinearLayout varietyContainer;
  private ImageView heroImage;

  private SharedPreferences prefs;

  private LinearLayout clearLayout;
  private BroadcastReceiver networkReceiver;
  private LinearLayout aboutLayout;
  private LinearLayout historyContainer;

  private TextView heroTitle;

  /**
   * Scratch rectangle reused by isViewFullyVisible and scrollIntoView on every focus change, so
   * focus moves allocate nothing. Both run on the UI thread, so one instance is enough.
   */
  private final Rect tempRect = new Rect();

  /**
   * At most eight items, copied from the recommend list by showHeroItems. When the list is
   * non-empty, heroIndex always points inside it.
   */
  private final List<RecommendInfo> heroItems = new ArrayList<RecommendInfo>();

  /**
   * Banner position. nextHero and selectPreviousHero wrap it modulo the list size, and showHero
   * clamps it into range.
   */
  private int heroIndex = 0;

  /**
   * When true, the next showHero sets the image in place without the slide animation.
   * showHeroItems sets it back to true, so a new list never slides in from the old list's image.
   */
  private boolean firstHeroLoad = true;

  private final HashMap<Integer, VideoDetailInfo> albumDetailCache = new HashMap<Integer, VideoDetailInfo>();

  private int selectedHeroIndex = -1;

  /**
   * Set only after registerReceiver returns, so unregisterNetworkReceiver tries to unregister only
   * a receiver that was registered.
   */
  private boolean receiverRegistered = false;
  private int currentDotIndex = -1;

  /** 当前热播播放次数文本列表 */
  private List<String> playCounts = new ArrayList<String>();

  // 网络
  private void updateWifiIcon() {
    // Both the broadcast receiver and onResume call this, and either can run when the view is not
    // bound or the fragment is detached.
    if (wifiIcon == null || getActivity() == null) {
      return;
    }
    try {
      ConnectivityManager cm =
          (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) {
        wifiIcon.setImageResource(R.drawable.wifi_n);
        return;
      }
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo == null || !networkInfo.isConnected()) {
        wifiIcon.setImageResource(R.drawable.wifi_n);
        return;
      }
      NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
      if (ethernet != null && ethernet.isConnected()) {
        wifiIcon.setImageResource(R.drawable.enh);
        return;
      }
      NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifi != null && wifi.isConnected()) {
        wifiIcon.setImageResource(R.drawable.wifi);
        return;
      }
      NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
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

  // 公告
  private void loadNotice() {
    // The notice text lives in the host activity. Under any other host the marquee keeps whatever
    // text it already has.
    if (getActivity() instanceof HomeActivity) {
      setNotice(((HomeActivity) getActivity()).getNotice());
    }
  }

  // 热播
  private void restoreRank() {
    // With no cached rank there is nothing to draw, and the rank row keeps its current children.
    if (rankInfos.isEmpty()) {
      return;
    }
    // playCounts belongs to this instance while the cache is static, so the counts must be copied
    // back before showRank reads them by index.
    playCounts.clear();
    playCounts.addAll(cachedPlayCounts);
    showRank(rankInfos);
  }

  private void startAutoScroll() {
    // Cancelling first means repeated calls from onResume, showHeroItems and each D-pad move on
    // the banner never leave two loops posting.
    stopAutoScroll();
    // With one item nextHero would only redraw index 0, and the indicator strip has no dots, so no
    // loop is started.
    if (heroItems.size() <= 1) {
      return;
    }
    autoScrollHandler = new Handler();
    autoScrollRunnable =
        new Runnable() {
          @Override
          public void run() {
            nextHero();
            // The handler field is re-read on each tick. After stopAutoScroll has nulled it, a
            // tick that is already running does not schedule another.
            if (autoScrollHandler != null) {
              autoScrollHandler.postDelayed(this, 8000);
            }
          }
        };
    autoScrollHandler.postDelayed(autoScrollRunnable, 8000);
  }

  // 推荐数据
  private void loadRecommendations() {
    // Any non-empty cache is enough to redraw. showCachedRecommendations skips empty caches, so
    // those rows keep their current content.
    if (!cachedRecommends.isEmpty()
        || !movieRecommends.isEmpty()
        || !tvRecommends.isEmpty()
        || !comicRecommends.isEmpty()
        || !tvShowRecommends.isEmpty()) {
      showCachedRecommendations();
    }
    // The cached draw above still happens while a request is in flight; only the network call is
    // skipped.
    if (loadingRecommend) {
      return;
    }
    // Base address and path segment come from decrypted preferences; the URL becomes
    // "<base url>/api.php/<device id>/top".
    String baseUrl = PrefsUtils.getString(getActivity(), Constant.BASE_URL, "");
    baseUrl = CacheUtil.decrypt(baseUrl, Constant.CIPHER_KEY);
    String deviceId = PrefsUtils.getString(getActivity(), Constant.DEVICE_ID, "");
    deviceId = CacheUtil.decrypt(deviceId, Constant.CIPHER_KEY);
    // Created lazily and shared with loadRank. onDestroy cancels this fragment's requests and
    // stops the queue.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context, new HurlStack());
    }

    // Card builders and showHero read this field. Cards fall back to the placeholder image when it
    // is null, and showHero skips the image.
    imageLoader = com.cyrano.tvlauncher.application.AppImageLoaders.getImageLoader();

    final String requestUrl = baseUrl + "/api.php/" + deviceId + "/top";
    // The flag is set before the request is queued, so a second call arriving before the response
    // sees it and returns.
    loadingRecommend = true;
    GsonRequest<Recommend> request =
        new GsonRequest<Recommend>(
            Request.Method.POST,
            requestUrl,
            Recommend.class,
            new Response.Listener<Recommend>() {
              @Override
              public void onResponse(Recommend response) {
                // A null response draws and caches nothing. The flag is cleared here because this
                // return comes before the try, so the finally below does not run.
                if (response == null) {
                  loadingRecommend = false;
                  return;
                }
                try {
                  List<RecommendInfo> list = response.getData();
                  // A missing list is treated as empty. The cache is then cleared and the row
                  // shows its empty-state text instead of keeping stale items.
                  if (list == null) {
                    list = new ArrayList<RecommendInfo>();
                  }
                  cachedRecommends.clear();
                  cachedRecommends.addAll(list);
                  // showHeroItems copies the list, so the clear and addAll on the static caches in
                  // later responses cannot change the banner's items underneath it.
                  showHeroItems(list);
                  List<RecommendInfo> movieList = response.getMovie_recommend();
                  if (movieList == null) {
                    movieList = new ArrayList<RecommendInfo>();
                  }
                  movieRecommends.clear();
                  movieRecommends.addAll(movieList);
                  showMovieRecommend(movieList);
                  List<RecommendInfo> tvList = response.getTv_recommend();
                  if (tvList == null) {
                    tvList = new ArrayList<RecommendInfo>();
                  }
                  tvRecommends.clear();
                  tvRecommends.addAll(tvList);
                  showTvRecommend(tvList);
                  List<RecommendInfo> comicList = response.getComic_recommend();
                  if (comicList == null) {
                    comicList = new ArrayList<RecommendInfo>();
                  }
                  comicRecommends.clear();
                  comicRecommends.addAll(comicList);
                  showComicRecommend(comicList);
                  List<RecommendInfo> tvShowList = response.getTvshow_recommend();
                  if (tvShowList == null) {
                    tvShowList = new ArrayList<RecommendInfo>();
                  }
                  tvShowRecommends.clear();
                  tvShowRecommends.addAll(tvShowList);
                  showTvShowRecommend(tvShowList);
                  // The rank request is chained behind a non-null recommend response, so an error
                  // or a null response never starts it from here. loadRank also redraws any cached
                  // rank first.
                  loadRank();
                } finally {
                  loadingRecommend = false;
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                loadingRecommend = false;
              }
            }) {

          @Override
          public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            String apiKey = PrefsUtils.getString(getActivity(), Constant.TOKEN, "");
            headers.put("Authorization", CacheUtil.decrypt(apiKey, Constant.CIPHER_KEY));
            return headers;
          }

          @Override
          protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            String encrypted;
            try {
              encrypted =
                  AesUtil.encrypt(
                      Md5Encoder.encode(Constant.REQUEST_SECRET),
                      Md5Encoder.encode(Constant.CIPHER_KEY),
                      Constant.REQUEST_SECRET);
              params.put("data", encrypted);
            } catch (Exception e) {
              e.printStackTrace();
            }
            encrypted =
                Base64.encodeToString(ToastUtils.sign(Constant.REQUEST_SECRET).getBytes(), Base64.DEFAULT);
            params.put("sign", encrypted);
            params.put("time", TimeUtil.getTimestamp());
            params.put("key", CacheUtil.encrypt(TimeUtil.getTimestamp(), TimeUtil.getTimestamp()));
            params.put("os", Integer.toString(Build.VERSION.SDK_INT));
            String styled =
                String.valueOf(PrefsUtils.getInt(getActivity(), "Interface_Style", 7));
            params.put("Style", styled);
            return params;
          }
        };
    // Tagged with the fragment itself so that requestQueue.cancelAll(this) in onDestroy reaches
    // it.
    request.setTag(this);
    requestQueue.add(request);
  }

  // 网络广播
  private void registerNetworkReceiver() {
    if (getActivity() == null) {
      return;
    }
    networkReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action. The check also ignores any other
            // intent that reaches the receiver.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
              updateWifiIcon();
            }
          }
        };
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    getActivity().registerReceiver(networkReceiver, filter);
    receiverRegistered = true;
    updateWifiIcon();
  }

  private void setupNavigation() {
    // Tinting runs in its own try block, so a failure is logged and the focus and click wiring
    // below still runs.
    try {
      ImageView searchIcon = (ImageView) rootView.findViewById(R.id.func_search_icon);
      if (searchIcon != null) searchIcon.setColorFilter(0xFF1ABC9C);
      ImageView favoriteIcon = (ImageView) rootView.findViewById(R.id.func_favorite_icon);
      if (favoriteIcon != null) favoriteIcon.setColorFilter(0xFFFF4757);
      ImageView userIcon = (ImageView) rootView.findViewById(R.id.func_user_icon);
      if (userIcon != null) userIcon.setColorFilter(0xFF9C88FF);
      ImageView settingIcon = (ImageView) rootView.findViewById(R.id.func_setting_icon);
      if (settingIcon != null) settingIcon.setColorFilter(0xFF70A1FF);
      ImageView clearIcon = (ImageView) rootView.findViewById(R.id.func_clear_icon);
      if (clearIcon != null) clearIcon.setColorFilter(0xFFFFA502);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // setupFocusScale ignores null, so shortcuts missing from the layout are skipped silently.
    setupFocusScale(searchLayout);
    setupFocusScale(favoriteLayout);
    setupFocusScale(userLayout);
    setupFocusScale(settingLayout);
    setupFocusScale(clearLayout);
    setupFocusScale(aboutLayout);

    if (searchLayout != null) {
      searchLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
              searchIntent.putExtra("TYPE", "ALL");
              startActivity(searchIntent);
            }
          });
    }

    if (favoriteLayout != null) {
      favoriteLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent userAction = new Intent(getActivity(), UserActivity.class);
              // A non-empty userName opens the user screen on the "collect" tab. Without a user
              // name the screen opens on its default tab.
              String userName = prefs.getString("userName", null);
              if (!TextUtils.isEmpty(userName)) {
                userAction.putExtra("tab", "collect");
              }
              startActivity(userAction);
            }
          });
    }
    if (userLayout != null) {
      userLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), UserActivity.class));
            }
          });
    }
    if (settingLayout != null) {
      settingLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), SettingPlayActivity.class));
            }
          });
    }
    if (clearLayout != null) {
      clearLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), ClearActivity.class));
            }
          });
    }
    if (aboutLayout != null) {
      aboutLayout.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), AboutActivity.class));
            }
          });
    }
  }

  /**
   * Returns true when content may be opened. A missing userName or vip sends the user to
   * UserActivity. vip is read as epoch seconds: it counts as expired once the current second
   * reaches it. An expired account still passes when the Trystate preference is 1; otherwise the
   * user is sent to EmpowerActivity. A vip that will not parse is handled like a missing login.
   */
  private boolean checkVipAccess() {
    String userName = prefs.getString("userName", null);
    String vip = prefs.getString("vip", null);
    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(vip)) {
      ToastUtils.showToast(
          getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
      startActivity(new Intent(getActivity(), UserActivity.class));
      return false;
    }
    try {
      // Taken as epoch seconds, 999999999 is already in the past, so without this early return
      // that value would always fall into the expired branch below.
      if ("999999999".equals(vip)) {
        return true;
      }
      // Example: vip "1700000000" at now = 1800000000 gives time >= value, so the account counts
      // as expired. At now = 1600000000 it returns true.
      long time = System.currentTimeMillis() / 1000L;
      long value = Long.parseLong(vip);
      if (time >= value) {
        if (PrefsUtils.getInt(getActivity(), "Trystate", 0) == 1) {
          return true;
        }
        ToastUtils.showToast(getActivity(), R.string.Account_expiration, R.drawable.toast_err);
        startActivity(new Intent(getActivity(), EmpowerActivity.class));
        return false;
      }
      return true;
    } catch (Exception e) {
      ToastUtils.showToast(
          getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
      startActivity(new Intent(getActivity(), UserActivity.class));
      return false;
    }
  }

  /**
   * Marks the dot at currentIndex active and every other dot inactive. With one hero item
   * buildHeroIndicators adds no dots, so the loop does nothing.
   */
  private void updateHeroIndicator(int currentIndex) {
    if (heroIndicators == null) {
      return;
    }
    int childCount = heroIndicators.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View dot = heroIndicators.getChildAt(i);
      if (dot == null) {
        continue;
      }
      dot.setBackgroundResource(
          i == currentIndex ? R.drawable.shape_dot_active_starry : R.drawable.shape_dot_inactive_starry);
    }
  }

  /**
   * Opens the details screen for the banner's current item after the VIP gate. It sends the same
   * extras as a recommend-card click, with a null tjtype sent as an empty string.
   */
  private void openHeroDetail() {
    if (heroItems.size() == 0) {
      return;
    }

    RecommendInfo item = heroItems.get(heroIndex);
    if (item == null) {
      return;
    }
    if (!checkVipAccess()) {
      return;
    }

    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
    intent.putExtra("nextlink", item.getTjurl());
    intent.putExtra("vodstate", item.getState());
    String tjtype = item.getTjtype();
    String type = tjtype != null ? tjtype.toUpperCase() : "";
    intent.putExtra("vodtype", type);
    startActivity(intent);
  }

  private void selectPreviousHero() {
    if (heroItems.size() == 0) {
      return;
    }
    // Adding the size before the modulo keeps the result non-negative. With 5 items and heroIndex
    // 0 this gives (0 - 1 + 5) % 5 = 4, the last item.
    int index = (heroIndex - 1 + heroItems.size()) % heroItems.size();
    showHero(index);
  }

  // 动漫
  private void showComicRecommend(List<RecommendInfo> list) {
    fillCards(comicContainer, list, false);
  }

  /**
   * Rebuilds the history row from AlbumDao.queryByType(2). It runs at bind time and on every
   * onResume, first making the row and its "more" button visible and then hiding both when there
   * are no records. Cards are added in list order, up to ten. A later record whose title was
   * already shown is skipped; null titles are never de-duplicated.
   */
  private void loadHistory() {
    if (historyContainer == null) {
      return;
    }
    historyContainer.removeAllViews();
    View btnHistoryMore = rootView.findViewById(R.id.btn_history_more_starry);
    View hsvHistory = rootView.findViewById(R.id.hsv_history_starry);
    if (btnHistoryMore != null) {
      btnHistoryMore.setVisibility(View.VISIBLE);
    }
    if (hsvHistory != null) {
      hsvHistory.setVisibility(View.VISIBLE);
    }
    try {
      AlbumDao dao = new AlbumDao(getActivity());
      List<Album> list = dao.queryByType(2);
      if (list == null) {
        list = new ArrayList<Album>();
      }
      if (list.size() == 0) {
        if (btnHistoryMore != null) {
          btnHistoryMore.setVisibility(View.GONE);
        }
        if (hsvHistory != null) {
          hsvHistory.setVisibility(View.GONE);
        }
        return;
      }
      int count = 0;
      Set<String> titles = new HashSet<String>();
      for (int i = 0; i < list.size(); i++) {
        // count only counts cards that were added, so skipped duplicates do not use up any of the
        // ten slots.
        if (count >= 10) {
          break;
        }
        Album album = list.get(i);
        String title = album.getAlbumTitle();
        if (title != null && titles.contains(title)) {
          continue;
        }
        if (title != null) {
          titles.add(title);
        }
        View card = createHistoryCard(album);
        historyContainer.addView(card);
        count++;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 显示热播排行榜
  private void showRank(List<RecommendInfo> list) {
    if (hotContainer == null) {
      return;
    }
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

    final int maxCount = Math.min(10, list.size());
    for (int i = 0; i < maxCount; i++) {
      RecommendInfo info = list.get(i);
      String playCount = i < playCounts.size() ? playCounts.get(i) : "";
      View rankView = createRankItem(info, i + 1, playCount);
      hotContainer.addView(rankView);
    }
  }

  /**
   * Expects a JSON object whose "code" is 200 and whose "data" is a non-empty array. A missing
   * code reads as 201 and is rejected. Every rejection returns before anything is cleared, so the
   * previous rank row and caches stay as they were. A parse exception is logged. Because the
   * static caches are replaced only after the loop finishes, they stay unchanged if it throws.
   */
  private void parseRankJson(String response) {
    if (TextUtils.isEmpty(response)) {
      return;
    }
    try {
      JSONObject root = new JSONObject(response);
      int code = root.optInt("code", 201);
      if (code != 200) {
        return;
      }

      JSONArray dataArray = root.optJSONArray("data");
      if (dataArray == null || dataArray.length() == 0) {
        return;
      }
      List<RecommendInfo> result = new ArrayList<RecommendInfo>();
      // Cleared only after validation passes. It is refilled in the same loop as result, so the
      // index lines up between the two lists.
      playCounts.clear();

      for (int i = 0; i < dataArray.length(); i++) {
        JSONObject item = dataArray.getJSONObject(i);
        RecommendInfo info = new RecommendInfo();
        // optString with defaults turns missing fields into empty strings, which the card builder
        // treats as "no image" and "no title".
        info.setTjurl(item.optString("tjurl", ""));
        info.setTjinfo(item.optString("tjinfo", ""));
        info.setTjpicur(item.optString("tjpicur", ""));
        info.setTjtype(item.optString("tjtype", ""));
        info.setState(item.optString("state", ""));
        result.add(info);

        String playCountText = item.optString("play_count_str", "");
        playCounts.add(playCountText);
      }

      rankInfos.clear();
      rankInfos.addAll(result);
      cachedPlayCounts.clear();
      cachedPlayCounts.addAll(playCounts);

      showRank(result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds one 8 dp dot per hero item, with the first dot active. With zero or one item the strip
   * stays empty, which matches startAutoScroll not rotating in that case.
   */
  private void buildHeroIndicators(int count) {
    if (heroIndicators == null) {
      return;
    }
    heroIndicators.removeAllViews();
    if (count <= 1) {
      return;
    }
    for (int i = 0; i < count; i++) {
      View dot = new View(getActivity());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
      params.setMargins(0, 0, dp(8), 0);
      dot.setLayoutParams(params);
      dot.setBackgroundResource(
          i == 0 ? R.drawable.shape_dot_active_starry : R.drawable.shape_dot_inactive_starry);
      heroIndicators.addView(dot);
    }
  }

  /**
   * Used by every focusable card, tab and button here. Cancelling first keeps a quick focus-in and
   * focus-out from fighting: the view goes to 106% on focus and back to 100% over 100 ms.
   */
  private void animateFocusScale(View v, boolean hasFocus) {
    if (v == null) {
      return;
    }
    float scale = hasFocus ? 1.06f : 1.0f;
    v.animate().cancel();
    v.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
  }

  // 分类
  private TextView createNavTab(final String title, final String type, boolean selected) {
    final TextView tab = new TextView(getActivity());
    tab.setText(title);
    tab.setSingleLine(true);
    tab.setEllipsize(TextUtils.TruncateAt.END);
    tab.setTextSize(16);
    tab.setTextColor(0xFF8A8D96);
    tab.setFocusable(true);
    tab.setFocusableInTouchMode(true);
    tab.setBackgroundResource(R.drawable.selector_nav_starry);
    tab.setPadding(dp(12), dp(8), dp(12), dp(8));
    tab.setSelected(selected);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, dp(18), 0);
    tab.setLayoutParams(params);

    tab.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              tab.setTextColor(0xFFFFFFFF);
              tab.setSelected(true);
              scrollCategoryTo(tab);
              animateFocusScale(tab, true);
              if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
              }
            } else {
              if (!"HOME".equalsIgnoreCase(type)) {
                tab.setSelected(false);
              }
              tab.setTextColor(0xFF8A8D96);
              animateFocusScale(tab, false);
            }
          }
        });

    tab.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            openCategory(type, title);
          }
        });
    return tab;
  }

  /**
   * Removes every pending tick and nulls the field, which also stops a tick that is already
   * running from posting the next one.
   */
  private void stopClock() {
    if (clockHandler != null) {
      clockHandler.removeCallbacksAndMessages(null);
      clockHandler = null;
    }
  }

  /**
   * Only shows the text cached under "weather_cache"; no request is made here. An empty value
   * hides the view through setWeatherText.
   */
  private void loadWeather() {
    String cached = prefs.getString("weather_cache", "");
    setWeatherText(cached);
  }

  /**
   * Converts dp to pixels, rounding to nearest. 8 dp at density 1.5 gives (int)(12.0 + 0.5) = 12,
   * and 3 dp at 1.5 gives (int)(4.5 + 0.5) = 5.
   */
  private int dp(int value) {
    float density = getResources().getDisplayMetrics().density;
    return (int) (value * density + 0.5f);
  }

  private void updateClock() {
    if (timeView == null) {
      return;
    }
    // 24-hour hours and minutes, formatted in the device's default time zone.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    timeView.setText(format.format(new Date()));
  }

  // 热播排行榜
  private View createRankItem(final RecommendInfo info, int rank, String playCount) {
    FrameLayout cardContainer = new FrameLayout(getActivity());
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int cardWidth = (int) (screenWidth * 0.11f);
    int cardHeight = (int) (cardWidth * 1.5f);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
    params.setMargins(0, 0, dp(12), 0);
    cardContainer.setLayoutParams(params);
    cardContainer.setFocusable(true);
    cardContainer.setFocusableInTouchMode(true);
    cardContainer.setBackgroundResource(R.drawable.selector_card_starry);

    ImageView poster = new ImageView(getActivity());
    FrameLayout.LayoutParams posterParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    int padding = dp(3);
    posterParams.setMargins(padding, padding, padding, padding);
    poster.setLayoutParams(posterParams);
    poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
    cardContainer.addView(poster);
    TextView rankBadge = new TextView(getActivity());
    FrameLayout.LayoutParams badgeParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    badgeParams.leftMargin = dp(6);
    badgeParams.topMargin = dp(6);
    rankBadge.setLayoutParams(badgeParams);
    if (rank <= 3) {
      rankBadge.setText("\uD83D\uDD25" + rank);
      rankBadge.setTextColor(0xFFFF6B6B);
    } else {
      rankBadge.setText(String.valueOf(rank));
      rankBadge.setTextColor(0xFFFFFFFF);
    }
    rankBadge.setTextSize(14);
    rankBadge.setShadowLayer(3, 1, 1, 0xFF000000);
    cardContainer.addView(rankBadge);

    LinearLayout bottomInfo = new LinearLayout(getActivity());
    FrameLayout.LayoutParams infoParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    infoParams.gravity = Gravity.BOTTOM;
    bottomInfo.setLayoutParams(infoParams);
    bottomInfo.setOrientation(LinearLayout.VERTICAL);
    bottomInfo.setBackgroundColor(0xCC000000);
    bottomInfo.setPadding(dp(8), dp(4), dp(8), dp(4));

    TextView titleView = new TextView(getActivity());
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setTextColor(0xFFFFFFFF);
    titleView.setTextSize(11);
    titleView.setText(info != null ? info.getTjinfo() : "");
    bottomInfo.addView(titleView);

    if (!TextUtils.isEmpty(playCount)) {
      TextView countView = new TextView(getActivity());
      countView.setSingleLine(true);
      countView.setTextColor(0xFFFF6B6B);
      countView.setTextSize(9);
      countView.setText(playCount);
      bottomInfo.addView(countView);
    }

    cardContainer.addView(bottomInfo);

    // Volley's default listener shows the placeholder while loading and on error. With no loader,
    // no item or an empty URL, the placeholder is set directly.
    try {
      String picUrl = info != null ? info.getTjpicur() : "";
      if (imageLoader != null && info != null) {
        if (!TextUtils.isEmpty(picUrl)) {
          ImageListener imageListener =
              ImageLoader.getImageListener(poster, R.drawable.default_film_img, R.drawable.default_film_img);
          imageLoader.get(picUrl, imageListener);
        } else {
          poster.setImageResource(R.drawable.default_film_img);
        }
      } else {
        poster.setImageResource(R.drawable.default_film_img);
      }
    } catch (Exception e) {
      e.printStackTrace();
      poster.setImageResource(R.drawable.default_film_img);
    }

    // Scrolls the page only when the card is not already fully inside the visible band, so
    // focusing a visible card does not move the page.
    cardContainer.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            animateFocusScale(v, hasFocus);
            if (hasFocus && !isViewFullyVisible(v)) {
              scrollIntoView(v);
            }
          }
        });

    cardContainer.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (info == null) {
              return;
            }
            if (!checkVipAccess()) {
              return;
            }
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("nextlink", info.getTjurl());
            intent.putExtra("vodstate", info.getState());
            String infoType = info.getTjtype();
            String type = infoType != null ? infoType.toUpperCase() : "";
            intent.putExtra("vodtype", type);
            startActivity(intent);
          }
        });

    return cardContainer;
  }

  /**
   * Maps v's bounds into the scroll view's content coordinates. The view counts as visible when
   * its top is at least 40 dp below the scroll position and its bottom is within the visible
   * height. Example: scrollY 500, height 1000, dp(40) = 60; a card from 520 to 800 fails because
   * 520 < 560. Returns true when there is no scroll view, so nothing scrolls.
   */
  private boolean isViewFullyVisible(View v) {
    if (scrollView == null || v == null) {
      return true;
    }
    v.getDrawingRect(tempRect);
    scrollView.offsetDescendantRectToMyCoords(v, tempRect);
    int scrollTop = scrollView.getScrollY();
    int scrollBottom = scrollTop + scrollView.getHeight();
    int topThreshold = scrollTop + dp(40);
    return tempRect.top >= topThreshold && tempRect.bottom <= scrollBottom;
  }

  /**
   * Replaces the row's children with up to ten recommend cards, or with empty-state text. When
   * focusNow is true, the third card (i == 2) gets focus, so rows with fewer than three items get
   * no focus request. Every caller in this class passes false.
   */
  private void fillCards(LinearLayout container, List<RecommendInfo> list, boolean focusNow) {
    if (container == null) {
      return;
    }
    container.removeAllViews();
    if (list == null || list.size() == 0) {
      TextView empty = new TextView(getActivity());
      empty.setText("暂无推荐内容");
      empty.setTextColor(0xFF8A8D96);
      empty.setTextSize(14);
      empty.setPadding(dp(16), dp(20), dp(16), dp(20));
      container.addView(empty);
      return;
    }
    int maxCount = Math.min(list.size(), 10);
    View firstCard = null;
    for (int i = 0; i < maxCount; i++) {
      View card = createRecommendCard(list.get(i));
      container.addView(card);
      if (focusNow && firstCard == null && i == 2) {
        firstCard = card;
      }
    }
    if (focusNow && firstCard != null) {
      final View target = firstCard;
      // Posting defers the focus request until the newly added cards have been attached and laid
      // out.
      container.post(
          new Runnable() {
            @Override
            public void run() {
              target.requestFocus();
            }
          });
    }
  }

  private void nextHero() {
    if (heroItems.size() == 0) {
      return;
    }
    // Wraps from the last item to index 0: with 5 items, heroIndex 4 gives (4 + 1) % 5 = 0.
    int index = (heroIndex + 1) % heroItems.size();
    showHero(index);
  }

  // 时间
  private void startClock() {
    // Draws the time at once. Later ticks run every 60 s counted from this call.
    updateClock();
    stopClock();
    clockHandler = new Handler();
    clockHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            updateClock();
            if (clockHandler != null) {
              clockHandler.postDelayed(this, 60 * 1000);
            }
          }
        },
        60 * 1000);
  }

  // 综艺
  private void showTvShowRecommend(List<RecommendInfo> list) {
    fillCards(varietyContainer, list, false);
  }

  private void onHeroSelected(int index) {}

  private void restartAutoScroll() {
    // startAutoScroll cancels the pending tick first, so after a manual move the next automatic
    // change is a full 8 s away.
    startAutoScroll();
  }

  /**
   * Can be called when nothing is running; it then only nulls the runnable.
   */
  private void stopAutoScroll() {
    if (autoScrollHandler != null) {
      autoScrollHandler.removeCallbacksAndMessages(null);
      autoScrollHandler = null;
    }
    autoScrollRunnable = null;
  }

  /**
   * Builds a history card 22% of screen width with 16:9 height: 1920 px gives 422 by (int)237.375
   * = 237. The badge shows playIndex + 1, so a stored 0 reads as episode 1. getCollectionTime is
   * taken as milliseconds: 1,800,000 shows "30 分钟". Progress divides by 7,200,000 for MOVIE and
   * MOVIE_4K and by 2,700,000 otherwise, so 1,800,000 on a series gives about 0.67.
   */
  private View createHistoryCard(final Album album) {
    FrameLayout cardContainer = new FrameLayout(getActivity());
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int cardWidth = (int) (screenWidth * 0.22f);
    int cardHeight = (int) (cardWidth * 9f / 16f);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
    params.setMargins(0, 0, dp(12), 0);
    cardContainer.setLayoutParams(params);
    cardContainer.setFocusable(true);
    cardContainer.setFocusableInTouchMode(true);
    cardContainer.setBackgroundResource(R.drawable.selector_card_starry);
    ImageView poster = new ImageView(getActivity());
    poster.setLayoutParams(
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
    cardContainer.addView(poster);
    // A null album yields -1, which skips the episode badge.
    int playIndex = album != null ? album.getPlayIndex() : -1;
    if (playIndex >= 0) {
      TextView badge = new TextView(getActivity());
      FrameLayout.LayoutParams badgeParams =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      badgeParams.leftMargin = dp(8);
      badgeParams.topMargin = dp(8);
      badge.setLayoutParams(badgeParams);
      badge.setText("第" + (playIndex + 1) + "集");
      badge.setTextSize(10);
      badge.setTextColor(0xFF000000);
      badge.setPadding(dp(8), dp(3), dp(8), dp(3));
      badge.setBackgroundResource(R.drawable.shape_badge_starry);
      cardContainer.addView(badge);
    }

    LinearLayout bottomLayout = new LinearLayout(getActivity());
    FrameLayout.LayoutParams bottomParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    bottomParams.gravity = Gravity.BOTTOM;
    bottomLayout.setLayoutParams(bottomParams);
    bottomLayout.setOrientation(LinearLayout.VERTICAL);
    bottomLayout.setPadding(dp(10), dp(8), dp(10), dp(8));
    bottomLayout.setBackgroundColor(0x99000000);

    TextView titleView = new TextView(getActivity());
    titleView.setTextColor(0xFFFFFFFF);
    titleView.setTextSize(12);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setText(album != null ? album.getAlbumTitle() : "");
    bottomLayout.addView(titleView);
    int watchedTime = album != null ? album.getCollectionTime() : 0;
    if (watchedTime > 0) {
      TextView progressView = new TextView(getActivity());
      // Integer division rounds down: 59,999 ms shows 0 minutes. The line is shown only when the
      // time is above zero.
      long minutes = watchedTime / 1000 / 60;
      progressView.setText("已观看 " + minutes + " 分钟");
      progressView.setTextColor(0xAAFFFFFF);
      progressView.setTextSize(10);
      bottomLayout.addView(progressView);
    }
    LinearLayout progressLayout = new LinearLayout(getActivity());
    LinearLayout.LayoutParams progressWrapParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(3));
    progressWrapParams.topMargin = dp(4);
    progressLayout.setLayoutParams(progressWrapParams);
    progressLayout.setOrientation(LinearLayout.HORIZONTAL);
    progressLayout.setBackgroundResource(R.drawable.shape_progress_bg_starry);
    float ratio = 0f;
    try {
      String type = album != null ? album.getAlbumType() : "";
      long totalTime =
          "MOVIE".equalsIgnoreCase(type) || "MOVIE_4K".equalsIgnoreCase(type)
              ? 7200000L
              : 2700000L;
      // Math.min caps the value at 1. The clamps below also turn a negative stored time into an
      // empty bar.
      ratio = Math.min((float) watchedTime / totalTime, 1f);
    } catch (Exception ignored) {
    }
    if (ratio < 0f) {
      ratio = 0f;
    }
    if (ratio > 1f) {
      ratio = 1f;
    }
    View progressDone = new View(getActivity());
    // The two weights split the bar: a ratio of 0.67 gives the filled view about two thirds of the
    // width and the rest view one third.
    LinearLayout.LayoutParams doneParams =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, ratio);
    progressDone.setLayoutParams(doneParams);
    progressDone.setBackgroundResource(R.drawable.shape_progress_val_starry);
    progressLayout.addView(progressDone);
    View progressRest = new View(getActivity());
    LinearLayout.LayoutParams restParams =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f - ratio);
    progressRest.setLayoutParams(restParams);
    progressLayout.addView(progressRest);
    bottomLayout.addView(progressLayout);
    cardContainer.addView(bottomLayout);

    try {
      String picUrl = album != null ? album.getAlbumPic() : "";
      if (imageLoader != null && album != null) {
        if (!TextUtils.isEmpty(picUrl)) {
          ImageListener imageListener =
              ImageLoader.getImageListener(poster, R.drawable.default_film_img, R.drawable.default_film_img);
          imageLoader.get(picUrl, imageListener);
        } else {
          poster.setImageResource(R.drawable.default_film_img);
        }
      } else {
        poster.setImageResource(R.drawable.default_film_img);
      }
    } catch (Exception e) {
      e.printStackTrace();
      poster.setImageResource(R.drawable.default_film_img);
    }
    cardContainer.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            animateFocusScale(v, hasFocus);
            if (hasFocus && !isViewFullyVisible(v)) {
              scrollIntoView(v);
            }
          }
        });
    cardContainer.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (album == null) {
              return;
            }
            if (!checkVipAccess()) {
              return;
            }
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            // Passes the stored link, type, state, watched time and play index as they are. Unlike
            // the recommend cards, the type is not upper-cased here.
            intent.putExtra("nextlink", album.getNextLink());
            intent.putExtra("vodtype", album.getAlbumType());
            intent.putExtra("vodstate", album.getAlbumState());
            intent.putExtra("collectionTime", album.getCollectionTime());
            intent.putExtra("playIndex", album.getPlayIndex());
            startActivity(intent);
          }
        });
    return cardContainer;
  }

  // 电视剧
  private void showTvRecommend(List<RecommendInfo> list) {
    fillCards(tvContainer, list, false);
  }

  private void unregisterNetworkReceiver() {
    // The flag is reset even if unregisterReceiver throws, so a second call does not try again.
    if (receiverRegistered && networkReceiver != null && getActivity() != null) {
      try {
        getActivity().unregisterReceiver(networkReceiver);
      } catch (final Exception e) {
        e.printStackTrace();
      }
      receiverRegistered = false;
    }
  }

  private void showMovieRecommend(List<RecommendInfo> list) {
    fillCards(movieContainer, list, false);
  }

  private void setWeatherText(String text) {
    if (weatherView == null) {
      return;
    }
    // Empty text hides the view entirely rather than leaving a blank slot in the header.
    if (TextUtils.isEmpty(text)) {
      weatherView.setText("");
      weatherView.setVisibility(View.GONE);
    } else {
      weatherView.setVisibility(View.VISIBLE);
      weatherView.setText(text);
    }
  }

  // 推荐
  private View createRecommendCard(final RecommendInfo info) {
    FrameLayout cardContainer = new FrameLayout(getActivity());
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int cardWidth = (int) (screenWidth * 0.11f);
    int cardHeight = (int) (cardWidth * 1.5f);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
    params.setMargins(0, 0, dp(12), 0);
    cardContainer.setLayoutParams(params);
    cardContainer.setFocusable(true);
    cardContainer.setFocusableInTouchMode(true);
    cardContainer.setBackgroundResource(R.drawable.selector_card_starry);

    ImageView poster = new ImageView(getActivity());
    FrameLayout.LayoutParams posterParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    int inset = dp(3);
    posterParams.setMargins(inset, inset, inset, inset);
    poster.setLayoutParams(posterParams);
    poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
    cardContainer.addView(poster);

    TextView svipBadge = new TextView(getActivity());
    svipBadge.setText("SVIP");
    svipBadge.setTextColor(0xFFFFD700);
    svipBadge.setTextSize(10);
    svipBadge.setSingleLine(true);
    svipBadge.setEllipsize(TextUtils.TruncateAt.END);
    svipBadge.setPadding(dp(6), dp(2), dp(6), dp(2));
    GradientDrawable badgeBg = new GradientDrawable();
    badgeBg.setShape(GradientDrawable.RECTANGLE);
    badgeBg.setColor(0xCC000000);
    badgeBg.setCornerRadius(dp(10));
    svipBadge.setBackground(badgeBg);
    FrameLayout.LayoutParams badgeParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    badgeParams.leftMargin = dp(6);
    badgeParams.topMargin = dp(6);
    badgeParams.gravity = Gravity.TOP | Gravity.LEFT;
    svipBadge.setLayoutParams(badgeParams);
    cardContainer.addView(svipBadge);

    LinearLayout bottomInfo = new LinearLayout(getActivity());
    FrameLayout.LayoutParams bottomParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    bottomParams.gravity = Gravity.BOTTOM;
    bottomInfo.setLayoutParams(bottomParams);
    bottomInfo.setOrientation(LinearLayout.VERTICAL);
    bottomInfo.setBackgroundColor(0xCC000000);
    bottomInfo.setPadding(dp(8), dp(4), dp(8), dp(4));

    TextView titleView = new TextView(getActivity());
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setTextColor(0xFFFFFFFF);
    titleView.setTextSize(12);
    titleView.setText(info != null ? info.getTjinfo() : "");
    bottomInfo.addView(titleView);

    cardContainer.addView(bottomInfo);

    try {
      String picUrl = info != null ? info.getTjpicur() : "";
      if (imageLoader != null && info != null) {
        if (!TextUtils.isEmpty(picUrl)) {
          ImageListener imageListener =
              ImageLoader.getImageListener(poster, R.drawable.default_film_img, R.drawable.default_film_img);
          imageLoader.get(picUrl, imageListener);
        } else {
          poster.setImageResource(R.drawable.default_film_img);
        }
      } else {
        poster.setImageResource(R.drawable.default_film_img);
      }
    } catch (Exception e) {
      e.printStackTrace();
      poster.setImageResource(R.drawable.default_film_img);
    }

    cardContainer.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            animateFocusScale(v, hasFocus);
            if (hasFocus && !isViewFullyVisible(v)) {
              scrollIntoView(v);
            }
          }
        });

    cardContainer.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (info == null) {
              return;
            }
            if (!checkVipAccess()) {
              return;
            }
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("nextlink", info.getTjurl());
            intent.putExtra("vodstate", info.getState());
            String infoType = info.getTjtype();
            String type = infoType != null ? infoType.toUpperCase() : "";
            intent.putExtra("vodtype", type);
            startActivity(intent);
          }
        });

    return cardContainer;
  }

  // 显示
  private void showCachedRecommendations() {
    if (!cachedRecommends.isEmpty()) {
      showHeroItems(cachedRecommends);
    }
    if (!movieRecommends.isEmpty()) {
      showMovieRecommend(movieRecommends);
    }
    if (!tvRecommends.isEmpty()) {
      showTvRecommend(tvRecommends);
    }
    if (!comicRecommends.isEmpty()) {
      showComicRecommend(comicRecommends);
    }
    if (!tvShowRecommends.isEmpty()) {
      showTvShowRecommend(tvShowRecommends);
    }
  }

  /**
   * Copies up to eight items, resets the banner to index 0 with no slide, rebuilds the dots, shows
   * the first item and starts rotation. A null list returns right after clearing, so the old title
   * and image stay. A running loop then finds no items, and nextHero does nothing.
   */
  private void showHeroItems(List<RecommendInfo> list) {
    heroItems.clear();
    if (list == null) {
      return;
    }
    final int maxCount = Math.min(8, list.size());
    for (int i = 0; i < maxCount; i++) {
      heroItems.add(list.get(i));
    }
    heroIndex = 0;
    albumDetailCache.clear();
    selectedHeroIndex = -1;
    firstHeroLoad = true;

    buildHeroIndicators(heroItems.size());
    showHero(0);
    startAutoScroll();
  }

  // 热播
  private void loadRank() {
    if (!rankInfos.isEmpty()) {
      restoreRank();
    }
    if (loadingRank) {
      return;
    }
    String base = PrefsUtils.getString(getActivity(), Constant.USER_API_URL, "");
    base = CacheUtil.decrypt(base, Constant.CIPHER_KEY);
    // An empty decrypted base skips the request without setting loadingRank, so a later call can
    // try again.
    if (TextUtils.isEmpty(base)) {
      return;
    }
    // Removing one trailing slash keeps "host/" from producing "host//api.php".
    if (base.endsWith("/")) {
      base = base.substring(0, base.length() - 1);
    }
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context, new HurlStack());
    }
    final String requestUrl = base + "/api.php?act=play_rank&limit=10&days=7";
    loadingRank = true;
    StringRequest request =
        new StringRequest(
            Request.Method.GET,
            requestUrl,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  parseRankJson(response);
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  loadingRank = false;
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                loadingRank = false;
              }
            });
    request.setTag(this);
    requestQueue.add(request);
  }

  /**
   * Runs once per inflated root view. It finds the views, maps each "more" button to its category,
   * then starts the rest in order. Cached recommendations and rank are drawn before
   * loadRecommendations, so the screen is filled before the network call starts. Initial focus
   * goes to the search shortcut 300 ms later.
   */
  private void bindViews() {
    scrollView = (ScrollView) rootView.findViewById(R.id.scroll_starry);
    if (scrollView != null) {
      // FOCUS_AFTER_DESCENDANTS lets the cards and tabs inside take focus before the scroll view
      // itself does.
      scrollView.setDescendantFocusability(ScrollView.FOCUS_AFTER_DESCENDANTS);
      scrollView.setSmoothScrollingEnabled(false);
    }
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

    searchLayout = (LinearLayout) rootView.findViewById(R.id.func_search_starry);
    favoriteLayout = (LinearLayout) rootView.findViewById(R.id.func_favorite_starry);
    userLayout = (LinearLayout) rootView.findViewById(R.id.func_user_starry);
    settingLayout = (LinearLayout) rootView.findViewById(R.id.func_setting_starry);
    clearLayout = (LinearLayout) rootView.findViewById(R.id.func_clear_starry);
    aboutLayout = (LinearLayout) rootView.findViewById(R.id.func_about_starry);

    historyContainer = (LinearLayout) rootView.findViewById(R.id.history_container_starry);
    movieContainer = (LinearLayout) rootView.findViewById(R.id.recommended_container_starry);
    tvContainer = (LinearLayout) rootView.findViewById(R.id.recommended_container_tv_starry);
    comicContainer = (LinearLayout) rootView.findViewById(R.id.recommended_container_comic_starry);
    varietyContainer =
        (LinearLayout) rootView.findViewById(R.id.recommended_container_variety_starry);

    hotContainer = (LinearLayout) rootView.findViewById(R.id.hot_container_starry);

    TextView btnHistoryMore = (TextView) rootView.findViewById(R.id.btn_history_more_starry);
    if (btnHistoryMore != null) {
      btnHistoryMore.setOnFocusChangeListener(
          new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              animateFocusScale(v, hasFocus);
            }
          });
      btnHistoryMore.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
          });
    }
    TextView btnRecommendMore =
        (TextView) rootView.findViewById(R.id.btn_recommend_more_starry);
    if (btnRecommendMore != null) {
      btnRecommendMore.setOnFocusChangeListener(
          new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              animateFocusScale(v, hasFocus);
            }
          });
      btnRecommendMore.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              openCategory("MOVIE", "电影");
            }
          });
    }
    TextView btnRecommendTvMore =
        (TextView) rootView.findViewById(R.id.btn_recommend_tv_more_starry);
    if (btnRecommendTvMore != null) {
      btnRecommendTvMore.setOnFocusChangeListener(
          new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              animateFocusScale(v, hasFocus);
            }
          });
      btnRecommendTvMore.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              openCategory("TVPLAY", "电视剧");
            }
          });
    }
    TextView btnRecommendComicMore =
        (TextView) rootView.findViewById(R.id.btn_recommend_comic_more_starry);
    if (btnRecommendComicMore != null) {
      btnRecommendComicMore.setOnFocusChangeListener(
          new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              animateFocusScale(v, hasFocus);
            }
          });
      btnRecommendComicMore.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              openCategory("COMIC", "动漫");
            }
          });
    }
    TextView btnRecommendVarietyMore =
        (TextView) rootView.findViewById(R.id.btn_recommend_variety_more_starry);
    if (btnRecommendVarietyMore != null) {
      btnRecommendVarietyMore.setOnFocusChangeListener(
          new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              animateFocusScale(v, hasFocus);
            }
          });
      btnRecommendVarietyMore.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              openCategory("TVSHOW", "综艺");
            }
          });
    }
    loadNotice();
    setupCategories();
    setupNavigation();
    setupHeroFocus();
    startClock();
    loadWeather();
    registerNetworkReceiver();
    loadHistory();
    showCachedRecommendations();
    restoreRank();
    loadRecommendations();
    // The delay gives the new view time to attach and lay out before focus is requested on the
    // search shortcut.
    rootView.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (searchLayout != null) {
              searchLayout.requestFocus();
            }
          }
        },
        300);
    rootView.setFocusable(true);
    // On a LEFT key-down, consumes the event when the focused view under the root is the first
    // category tab, the hero container, or the search or favorite shortcut. Every other key,
    // action or focused view is left unhandled.
    rootView.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
              return false;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
              return false;
            }
            View focused = rootView.findFocus();
            if (focused == null) {
              return false;
            }
            if (categoryContainer != null && categoryContainer.getChildCount() > 0) {
              View firstTab = categoryContainer.getChildAt(0);
              if (focused == firstTab) {
                return true;
              }
            }
            if (focused == heroContainer) {
              return true;
            }
            if (focused == searchLayout || focused == favoriteLayout) {
              return true;
            }
            return false;
          }
        });
  }

  /**
   * HOME scrolls the page to the top. LIVE needs a user name and an unexpired vip, then opens the
   * live player only when the Constant.ogy preference is 1 and otherwise shows a toast. EMPOWER
   * opens the login or empower screen depending on the user name. Any other type opens
   * VodTypeActivity with TYPE and TYPENAME. LIVE does its own check and does not consult Trystate
   * as checkVipAccess does.
   */
  private void openCategory(String type, String typeName) {
    if (TextUtils.isEmpty(type)) {
      return;
    }
    if ("HOME".equalsIgnoreCase(type)) {
      if (scrollView != null) {
        scrollView.smoothScrollTo(0, 0);
      }
      return;
    }
    Intent intent;
    if ("LIVE".equals(type)) {
      String userName = prefs.getString("userName", null);
      if (TextUtils.isEmpty(userName)) {
        intent = new Intent(getActivity(), UserActivity.class);
      } else {
        long nowTime = System.currentTimeMillis() / 1000L;
        long vipTime = 0L;
        try {
          // A missing or non-numeric vip stays 0, which is earlier than any current time, so the
          // user is sent to EmpowerActivity unless vip is the literal 999999999.
          vipTime = Long.parseLong(prefs.getString("vip", "0"));
        } catch (Exception ignored) {
        }
        // The comparison is strict here: a vip equal to the current second still counts as valid
        // for LIVE.
        if (nowTime > vipTime && !"999999999".equals(prefs.getString("vip", ""))) {
          intent = new Intent(getActivity(), EmpowerActivity.class);
        } else {
          int liveState = PrefsUtils.getInt(getActivity(), Constant.ogy, 0);
          if (liveState == 1) {
            startActivity(new Intent(getActivity(), LivePlayerActivity.class));
          } else {
            ToastUtils.showToast(context, R.string.Not_yet_activated, R.drawable.toast_shut);
          }
          return;
        }
      }
    } else if ("USER".equals(type)) {
      intent = new Intent(getActivity(), UserActivity.class);
    } else if ("EMPOWER".equals(type)) {
      String userName = prefs.getString("userName", null);
      if (TextUtils.isEmpty(userName)) {
        startActivity(new Intent(getActivity(), UserActivity.class));
      } else {
        startActivity(new Intent(getActivity(), EmpowerActivity.class));
      }
      return;
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("TYPE", type);
      bundle.putString("TYPENAME", typeName);
      intent = new Intent(getActivity(), VodTypeActivity.class);
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }

  /**
   * The banner scrolls into view on every focus, unlike cards, which scroll only when partly
   * hidden. LEFT and RIGHT change the item and restart the 8 s timer, so a manual move is not
   * followed at once by an automatic one. Other keys are not consumed, so UP and DOWN move focus
   * off the banner.
   */
  private void setupHeroFocus() {
    if (heroContainer == null) {
      return;
    }
    heroContainer.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              scrollIntoView(v);
            }
          }
        });
    heroContainer.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
              return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
              nextHero();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
              selectPreviousHero();
            } else {
              return false;
            }
            restartAutoScroll();
            return true;
          }
        });
    heroContainer.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            openHeroDetail();
          }
        });
  }

  private void scrollCategoryTo(View v) {
    if (categoryScroll == null || v == null) {
      return;
    }
    int scrollWidth = categoryScroll.getWidth();
    int left = v.getLeft();
    int viewWidth = v.getWidth();
    // Centres the tab in the strip. With a strip width of 1000, a tab left of 1400 and a tab width
    // of 120, this gives 1400 - 500 + 60 = 960. Tabs near the start give negative values, which
    // are clamped to 0.
    int target = left - scrollWidth / 2 + viewWidth / 2;
    if (target < 0) {
      target = 0;
    }
    categoryScroll.smoothScrollTo(target, 0);
  }

  /**
   * Keeps a 40 dp margin at both edges. A target above the band is scrolled so its top sits 40 dp
   * below the viewport top; a target below is scrolled so its bottom sits 40 dp above the viewport
   * bottom. Example: scrollY 0, height 1000, dp(40) = 60, target 900 to 1200; the limit is 940, so
   * it scrolls to 1200 + 60 - 1000 = 260. The jump is immediate.
   */
  private void scrollIntoView(View target) {
    if (scrollView == null || target == null) {
      return;
    }
    target.getDrawingRect(tempRect);
    scrollView.offsetDescendantRectToMyCoords(target, tempRect);
    int currentTop = scrollView.getScrollY();
    int scrollViewHeight = scrollView.getHeight();
    int targetTop = tempRect.top;
    int targetBottom = tempRect.bottom;
    int topPadding = dp(40);
    int bottomPadding = dp(40);
    int top = currentTop + topPadding;
    int bottom = currentTop + scrollViewHeight - bottomPadding;
    int scrollTo = -1;
    if (targetTop < top) {
      scrollTo = targetTop - topPadding;
    } else if (targetBottom > bottom) {
      scrollTo = targetBottom + bottomPadding - scrollViewHeight;
    }
    if (scrollTo == -1) {
      return;
    }
    if (scrollTo < 0) {
      scrollTo = 0;
    }
    // Moves smaller than 4 dp are skipped, which avoids jitter when focus moves between cards in
    // the same row.
    if (Math.abs(scrollTo - currentTop) < dp(4)) {
      return;
    }
    scrollView.scrollTo(0, scrollTo);
  }

  /**
   * Only sets the scale animation; any earlier focus listener on the view is replaced.
   */
  private void setupFocusScale(final View v) {
    if (v == null) {
      return;
    }
    v.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            animateFocusScale(view, hasFocus);
          }
        });
  }

  /**
   * Clamps index into range and sets the title. The first item after a new list appears in place.
   * Later changes slide the old image out by 30% of its width (300 px before layout) while fading
   * it, then load the new URL and slide it in from the opposite side over 250 ms. A change counts
   * as forward when the index grows or wraps from last to first: with 5 items, 4 to 0 is forward.
   */
  private void showHero(int index) {
    if (heroItems.size() == 0) {
      return;
    }
    if (index < 0) {
      index = 0;
    }
    if (index >= heroItems.size()) {
      index = heroItems.size() - 1;
    }

    int previousIndex = heroIndex;
    heroIndex = index;
    selectedHeroIndex = index;

    RecommendInfo item = heroItems.get(index);

    if (heroTitle != null) {
      String title = item.getTjinfo();
      heroTitle.setText(title != null ? title : "");
    }

    if (heroImage != null && imageLoader != null) {
      final String imageUrl = item.getTjpicur();
      if (firstHeroLoad) {
        firstHeroLoad = false;
        heroImage.setTranslationX(0f);
        heroImage.setAlpha(1f);
        if (!TextUtils.isEmpty(imageUrl)) {
          // With 0 for both resources, Volley's listener sets no placeholder, so the view keeps
          // its previous image until the new bitmap arrives.
          imageLoader.get(imageUrl, ImageLoader.getImageListener(heroImage, 0, 0));
        }
      } else {
        // Cancelling ends the running slide. ViewPropertyAnimator does not run the end action of a
        // cancelled animation, so a superseded change never loads its image; only the newest one
        // does.
        heroImage.animate().cancel();
        final float distance = heroImage.getWidth() > 0 ? heroImage.getWidth() * 0.30f : 300f;
        final boolean forward =
            index > previousIndex
                || (previousIndex == heroItems.size() - 1 && index == 0);
        heroImage
            .animate()
            .translationX(forward ? -distance : distance)
            .alpha(0f)
            .setDuration(200)
            .withEndAction(
                new Runnable() {
                  @Override
                  public void run() {
                    // The image is swapped only after the slide-out ends, so the new poster
                    // appears as it slides in rather than while the old one is leaving.
                    if (!TextUtils.isEmpty(imageUrl)) {
                      imageLoader.get(
                          imageUrl,
                          ImageLoader.getImageListener(heroImage, 0, 0));
                    }
                    heroImage.setTranslationX(forward ? distance : -distance);
                    heroImage.animate().translationX(0f).alpha(1f).setDuration(250).start();
                  }
                })
            .start();
      }
      currentDotIndex = index;
    }
    updateHeroIndicator(index);
    onHeroSelected(index);
  }

  // 分类
  private void setupCategories() {
    if (categoryContainer == null) {
      return;
    }
    categoryContainer.removeAllViews();
    homeTab = createNavTab("推荐", "HOME", true);
    categoryContainer.addView(homeTab);
    try {
      String json = null;
      if (getActivity() instanceof HomeActivity) {
        json = ((HomeActivity) getActivity()).getCategoryJson();
      }
      if (TextUtils.isEmpty(json)) {
        return;
      }
      Gson gson = new Gson();
      Type type = new TypeToken<List<Map<String, Object>>>() {}.getType();
      List<Map<String, Object>> list = gson.fromJson(json, type);
      // Gson returns null for JSON text "null"; the resulting exception is caught below, leaving
      // only the HOME tab.
      int maxCount = list.size();
      for (int i = 0; i < maxCount; i++) {
        Map<String, Object> map = list.get(i);
        String en = (String) map.get("type_en");
        String cn = (String) map.get("type_name");
        if (TextUtils.isEmpty(en) || TextUtils.isEmpty(cn)) {
          continue;
        }
        if ("HOME".equalsIgnoreCase(en) || "推荐".equals(cn)) {
          continue;
        }
        TextView tab = createNavTab(cn, en, false);
        categoryContainer.addView(tab);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate runs before onCreateView, so prefs is set before bindViews and the click listeners
    // read it.
    prefs = getActivity().getSharedPreferences("cyrano", Context.MODE_PRIVATE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A null container means there is no parent to attach to, so no view is created and bindViews
    // is not run.
    if (container == null) {
      return null;
    }
    // The root view is kept across view re-creation, so bindViews and the loaders it starts run
    // only on the first inflation. On later calls the view is detached from its old parent first,
    // because a view can have only one parent.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.layout_recommend_starry_advanced, container, false);
      bindViews();
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Stops both Handler loops and the receiver, so none of them call back into this fragment
    // after it is destroyed.
    super.onDestroy();
    stopAutoScroll();
    stopClock();
    unregisterNetworkReceiver();
    // Pending requests would call back into a fragment that is gone, and the queue's threads
    // would outlive it.
    if (requestQueue != null) {
      requestQueue.cancelAll(this);
      requestQueue.stop();
      // A cancelled request calls neither listener, so its in-flight flag is cleared here for the
      // next instance.
      loadingRecommend = false;
      loadingRank = false;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // History is rebuilt on every resume, so titles watched on other screens appear when the user
    // returns.
    loadHistory();
    startClock();
    // startAutoScroll makes the same size check itself. Timers stopped in onStop are restarted
    // here, but the recommend data is not reloaded.
    if (heroItems != null && heroItems.size() > 1) {
      startAutoScroll();
    }
    updateWifiIcon();
  }

  @Override
  public void onStop() {
    // Only the timers stop here. The connectivity receiver stays registered until onDestroy.
    super.onStop();
    stopAutoScroll();
    stopClock();
  }

  /**
   * 设置公告
   */
  public void setNotice(String text) {
    // Called by the host or by loadNotice, possibly before bindViews has found the view. Null text
    // clears the marquee.
    if (noticeView == null) {
      return;
    }
    noticeView.setText(text == null ? "" : text);
    noticeView.setSelected(true);
  }
}
