/*
 * Builds and runs a TV home page with a top bar (notice, clock and network icon), a row of
 * category tabs, a rotating hero banner with four side cards, a row of hot-play cards and a set of
 * quick-action buttons. The view tree is inflated once and kept in rootView. bindViews wires all
 * listeners and then starts the clock, the connectivity receiver and two Volley requests. The
 * recommend response fills recommendList, which supplies both the hero window (rotatingList) and
 * the side cards; the play-rank response builds the hot cards. The hero advances on a 10-second
 * Handler timer and on D-pad left/right, and opening any item first passes a login and VIP-expiry
 * check read from SharedPreferences.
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
import com.cyrano.tvlauncher.EmpowerActivity;
import com.cyrano.tvlauncher.HistoryActivity;
import com.cyrano.tvlauncher.HomeActivity;
import com.cyrano.tvlauncher.ScheduleActivity;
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
import com.cyrano.tvlauncher.view.RoundCornerImageView;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.SearchActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.VodTypeActivity;
import com.tvduanhjk.top.R;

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

public class RecommendFragment extends BaseFragment {

    /**
     * Fixed labels for the side cards by slot. bindSideCards indexes this array with the same
     * counter it uses for sideCards, so it must hold at least as many entries as sideCards.
     */
    private static final String[] CATEGORY_NAMES = {"电影", "剧集", "动漫", "综艺"};

    /**
     * The vertical scroller for the whole page. Every focus handler scrolls it so the focused view
     * sits about 110dp below its top edge.
     */
    private ScrollView heroScroll;
    private LinearLayout contentLayout;

    private AlwaysMarqueeTextView noticeText;
    private TextView timeText;
    private ImageView wifiIcon;

    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryContainer;

    private FrameLayout heroLayout;
    private RoundCornerImageView heroImage;
    private TextView heroTitle;
    private TextView heroStateText;
    private LinearLayout heroIndicator;

    private HorizontalScrollView hotScroll;
    private LinearLayout hotContainer;

    private LinearLayout quickUserButton;
    private LinearLayout quickSearchButton;
    private LinearLayout quickHistoryButton;
    private LinearLayout quickRankButton;
    private LinearLayout quickSettingButton;
    private LinearLayout quickVipButton;

    /**
     * Filled in bindViews with one holder per side-card slot. bindSideCards and focusFirstSideCard
     * skip a slot whose holder or layout is null.
     */
    private final SideCard[] sideCards = new SideCard[4];
    /**
     * Reused by scrollIntoViewVertically so that no new Rect is allocated on each focus change.
     */
    private final Rect scratchRect = new Rect();
    /**
     * Holds the full list from the latest recommend response. Each response clears it and refills
     * it, and the hero window and the side cards are both picked from it.
     */
    private final List<RecommendInfo> recommendList = new ArrayList<>();
    /**
     * Holds up to five entries, starting at recommendIndex, that have both a URL and a picture;
     * heroPosition indexes into it.
     */
    private final List<RecommendInfo> rotatingList = new ArrayList<>();

    /**
     * Holds the "userName" and "vip" strings that the login and expiry checks read.
     */
    private SharedPreferences prefs;

    /**
     * A null value means no clock loop is pending. The clock Runnable checks for null before
     * re-posting, so cancelClockHandler also ends a tick that is already running.
     */
    private Handler clockHandler;
    /**
     * Created lazily by scheduleAutoSwitch. The handler and its Runnable are kept for reuse so
     * that removeCallbacks can find the same Runnable instance.
     */
    private Handler autoSwitchHandler;
    private Runnable autoSwitchRunnable;

    private BroadcastReceiver connectivityReceiver;
    /**
     * Prevents a second registration and prevents unregistering a receiver that was never
     * registered.
     */
    private boolean receiverRegistered = false;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * The item currently shown in the hero. While it is null, onResume retries loadRecommendList.
     */
    private RecommendInfo currentRecommend;
    /**
     * The position in recommendList of the first hero item, or -1 when there is none.
     * rebuildRotatingList and fillSideCardsFromRecommend both measure from it.
     */
    private int recommendIndex = -1;
    /**
     * moveHero keeps it in the range 0..size-1 of rotatingList, and readers still take it modulo
     * the size. rebuildRotatingList resets it to 0.
     */
    private int heroPosition = 0;

    /**
     * showHotList resets it to null and then sets it to the first card of each new hot row.
     */
    private View firstHotView;
    /**
     * Kept across onCreateView calls so that views, listeners and loaded data survive when the
     * fragment's view is recreated.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, because the click handlers and access checks depend
        // on it.
        prefs = getActivity().getSharedPreferences("cyrano", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created, bindViews never runs, and every view field stays
        // null.
        if (container == null) return null;

        // The first call inflates and binds. Later calls reuse the same tree but detach it from
        // its old parent first, because a View can have only one parent and adding it to the new
        // container would otherwise throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recommend_tv_home, container, false);
            bindViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Every view field must be assigned before the binders and loaders below run, because they
     * read those fields.
     */
    private void bindViews() {
        heroScroll = rootView.findViewById(R.id.scroll_tvhome);
        contentLayout = rootView.findViewById(R.id.content_tvhome);

        noticeText = rootView.findViewById(R.id.tv_notice_tvhome);
        timeText = rootView.findViewById(R.id.tv_time_tvhome);
        wifiIcon = rootView.findViewById(R.id.iv_wifi_tvhome);

        categoryScroll = rootView.findViewById(R.id.category_scroll_tvhome);
        categoryContainer = rootView.findViewById(R.id.category_container_tvhome);

        heroLayout = rootView.findViewById(R.id.hero_main_tvhome);
        heroImage = rootView.findViewById(R.id.hero_image_tvhome);
        heroTitle = rootView.findViewById(R.id.hero_title_tvhome);
        heroStateText = rootView.findViewById(R.id.hero_state_tvhome);
        heroIndicator = rootView.findViewById(R.id.hero_indicator_tvhome);

        hotScroll = rootView.findViewById(R.id.hot_scroll_tvhome);
        hotContainer = rootView.findViewById(R.id.hot_container_tvhome);

        quickUserButton = rootView.findViewById(R.id.quick_user_tvhome);
        quickSearchButton = rootView.findViewById(R.id.quick_search_tvhome);
        quickHistoryButton = rootView.findViewById(R.id.quick_history_tvhome);
        quickRankButton = rootView.findViewById(R.id.quick_rank_tvhome);
        quickSettingButton = rootView.findViewById(R.id.quick_setting_tvhome);
        quickVipButton = rootView.findViewById(R.id.quick_vip_tvhome);

        // The constructor takes (layout, image, title, infoText), so the badge view fills the
        // title slot and the title view fills infoText. As a result the category name appears on
        // the badge and the item name on the title line.
        sideCards[0] = new SideCard(
                rootView.findViewById(R.id.side_card_1_tvhome),
                rootView.findViewById(R.id.side_image_1_tvhome),
                rootView.findViewById(R.id.side_badge_1_tvhome),
                rootView.findViewById(R.id.side_title_1_tvhome)
        );
        sideCards[1] = new SideCard(
                rootView.findViewById(R.id.side_card_2_tvhome),
                rootView.findViewById(R.id.side_image_2_tvhome),
                rootView.findViewById(R.id.side_badge_2_tvhome),
                rootView.findViewById(R.id.side_title_2_tvhome)
        );
        sideCards[2] = new SideCard(
                rootView.findViewById(R.id.side_card_3_tvhome),
                rootView.findViewById(R.id.side_image_3_tvhome),
                rootView.findViewById(R.id.side_badge_3_tvhome),
                rootView.findViewById(R.id.side_title_3_tvhome)
        );
        sideCards[3] = new SideCard(
                rootView.findViewById(R.id.side_card_4_tvhome),
                rootView.findViewById(R.id.side_image_4_tvhome),
                rootView.findViewById(R.id.side_badge_4_tvhome),
                rootView.findViewById(R.id.side_title_4_tvhome)
        );

        // Listeners are bound before the data loads start. The two loaders return quietly when
        // their stored URLs are empty, which leaves the layout's defaults on screen.
        bindQuickButtons();
        bindHeroListeners();
        bindSideCards();
        buildCategoryTabs();
        syncNoticeFromHome();
        startClock();
        registerConnectivityReceiver();
        ensureVolley();
        loadRecommendList();
        loadPlayRank();
    }

    /**
     * Copies the host activity's notice text. It does nothing when the host is not a HomeActivity.
     */
    private void syncNoticeFromHome() {
        if (getActivity() instanceof HomeActivity) {
            setNotice(((HomeActivity) getActivity()).getNotice());
        }
    }

    /**
     * Whenever the container exists, the selected HOME tab is added first. One tab is then
     * appended per navigation entry in the host's category JSON.
     */
    private void buildCategoryTabs() {
        if (categoryContainer == null) return;

        categoryContainer.removeAllViews();
        categoryContainer.addView(createCategoryTab("🔥推荐", "HOME", true));

        try {
            String navigationJson = null;
            if (getActivity() instanceof HomeActivity) {
                navigationJson = ((HomeActivity) getActivity()).getCategoryJson();
            }
            // When there is no JSON, the HOME tab is the only tab.
            if (TextUtils.isEmpty(navigationJson)) return;

            Gson gson = new Gson();
            // Gson parses the JSON into maps whose values are cast to String below. A non-string
            // type_en or type_name throws a ClassCastException, which the catch handles while
            // keeping the tabs added so far.
            List<Map<String, Object>> navigationList = gson.fromJson(
                    navigationJson, new TypeToken<List<Map<String, Object>>>(){}.getType());

            for (int i = 0; i < navigationList.size(); i++) {
                Map<String, Object> map = navigationList.get(i);
                String type = (String) map.get("type_en");
                String name = (String) map.get("type_name");
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) continue;
                // Skips entries that duplicate the fixed HOME tab, matched either by type code or
                // by name.
                if ("HOME".equalsIgnoreCase(type) || "推荐".equals(name)) continue;
                categoryContainer.addView(createCategoryTab(name, type, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a focusable tab 36dp high with 16dp side padding and a 10dp right gap. The checked
     * flag only sets the initial selection; after that the selection follows focus.
     */
    private TextView createCategoryTab(String title, final String type, boolean checked) {
        final TextView tab = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(36));
        params.setMargins(0, 0, dp(10), 0);
        tab.setLayoutParams(params);
        tab.setBackgroundResource(R.drawable.selector_category_tvhome);
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(16), 0, dp(16), 0);
        tab.setSingleLine(true);
        tab.setText(title);
        tab.setTextColor(0xFFE8EDF2);
        tab.setTextSize(14);
        tab.setFocusable(true);
        tab.setFocusableInTouchMode(true);
        tab.setSelected(checked);

        tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selection mirrors focus, so the HOME tab keeps its initial highlight only until
                // its first focus change.
                tab.setSelected(hasFocus);
                if (hasFocus) {
                    scrollCategoryToCenter(v);
                    scrollIntoViewVertically(v);
                }
            }
        });
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type decides the target; for HOME, openCategory only scrolls the page back
                // to the top.
                openCategory(type, title);
            }
        });
        return tab;
    }

    /**
     * Gives each card its category label and focus and click listeners. The click reads
     * sideCards[index].info at click time, so it opens whatever fillSideCard assigned last. It
     * does nothing while info is null or has no URL.
     */
    private void bindSideCards() {
        for (int i = 0; i < sideCards.length; i++) {
            final int index = i;
            SideCard card = sideCards[i];
            if (card == null || card.layout == null) continue;
            card.title.setText(CATEGORY_NAMES[i]);
            card.layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) scrollIntoViewVertically(v);
                }
            });
            card.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails(sideCards[index].info);
                }
            });
        }
    }

    private void bindHeroListeners() {
        if (heroLayout == null) return;
        heroLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) scrollIntoViewVertically(v);
            }
        });
        heroLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so each press steps once and the matching
                // key-up passes through.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                // With zero or one hero item there is nothing to step through, so the keys fall
                // through to the default focus search.
                if (rotatingList.size() <= 1) return false;

                int last = rotatingList.size() - 1;
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // On the last item, Right moves focus to the side cards instead of wrapping.
                    // For example, with 5 items at position 4 the first enabled side card takes
                    // focus.
                    if (heroPosition >= last) {
                        return focusFirstSideCard();
                    }
                    // Manual steps clamp rather than wrap, and they restart the 10-second timer.
                    moveHero(1, true, false);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // At position 0, returning false lets the framework move focus to the left as
                    // usual.
                    if (heroPosition <= 0) return false;
                    moveHero(-1, true, false);
                    return true;
                }
                return false;
            }
        });
        heroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(currentHero());
            }
        });
    }

    /**
     * Returns the requestFocus result for the first card that is focusable and enabled.
     * fillSideCard disables empty cards, so empty slots are skipped. A false result lets the
     * system handle the Right key itself.
     */
    private boolean focusFirstSideCard() {
        for (int i = 0; i < sideCards.length; i++) {
            SideCard card = sideCards[i];
            if (card == null || card.layout == null) continue;
            if (!card.layout.isFocusable() || !card.layout.isEnabled()) continue;
            return card.layout.requestFocus();
        }
        return false;
    }

    /**
     * Each button goes through bindClick, so besides its click action it also scrolls the page
     * when focused.
     */
    private void bindQuickButtons() {
        bindClick(quickUserButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserActivity.class));
            }
        });
        bindClick(quickSearchButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("TYPE", "ALL");
                startActivity(intent);
            }
        });
        bindClick(quickHistoryButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistoryOrAccount();
            }
        });
        bindClick(quickRankButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
            }
        });
        bindClick(quickSettingButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingPlayActivity.class));
            }
        });
        bindClick(quickVipButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPage();
            }
        });
    }

    /**
     * Skips a null view so that a layout without one of the button ids does not crash.
     */
    private void bindClick(View view, final View.OnClickListener listener) {
        if (view == null) return;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) scrollIntoViewVertically(v);
            }
        });
        view.setOnClickListener(listener);
    }

    /**
     * Users with no stored userName, or an empty one, go to the user page; everyone else goes to
     * history.
     */
    private void openHistoryOrAccount() {
        String userName = prefs.getString("userName", null);
        if (TextUtils.isEmpty(userName)) {
            startActivity(new Intent(getActivity(), UserActivity.class));
        } else {
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        }
    }

    /**
     * Users who are not logged in go to the user page; logged-in users go to EmpowerActivity.
     */
    private void openAccountPage() {
        String userName = prefs.getString("userName", null);
        if (TextUtils.isEmpty(userName)) {
            startActivity(new Intent(getActivity(), UserActivity.class));
        } else {
            startActivity(new Intent(getActivity(), EmpowerActivity.class));
        }
    }

    /**
     * Shows the time at once, then cancels any earlier loop before posting a new one. This way the
     * calls from bindViews and onResume never leave two loops running; the loop repeats every 60
     * seconds.
     */
    private void startClock() {
        updateClock();
        cancelClockHandler();
        clockHandler = new Handler();
        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateClock();
                // removeCallbacksAndMessages drops the pending post, and this null check stops a
                // run already in progress from re-posting.
                if (clockHandler != null) {
                    clockHandler.postDelayed(this, 60000L);
                }
            }
        }, 60000L);
    }

    private void updateClock() {
        if (timeText == null) return;
        // Uses 24-hour hours and minutes, for example 21:05, formatted in the default locale.
        timeText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
    }

    private void cancelClockHandler() {
        if (clockHandler != null) {
            clockHandler.removeCallbacksAndMessages(null);
            clockHandler = null;
        }
    }

    /**
     * Registers once per fragment for connectivity changes and sets the icon right away instead of
     * waiting for the first broadcast.
     */
    private void registerConnectivityReceiver() {
        if (getActivity() == null || receiverRegistered) return;
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    updateNetworkIcon();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);
        receiverRegistered = true;
        updateNetworkIcon();
    }

    private void unregisterConnectivityReceiver() {
        // Does nothing when the receiver was never registered or the activity is detached.
        // Unregister errors are logged, and the flag is cleared either way.
        if (!receiverRegistered || connectivityReceiver == null || getActivity() == null) return;
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverRegistered = false;
    }

    /**
     * Icon priority: no active connected network gives wifi_n; otherwise ethernet wins over Wi-Fi,
     * and Wi-Fi wins over mobile. For example, when both ethernet and Wi-Fi are connected the enh
     * icon shows. Any other connected type, or any exception, falls back to wifi_n.
     */
    private void updateNetworkIcon() {
        if (wifiIcon == null || getActivity() == null) return;
        try {
            ConnectivityManager manager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                wifiIcon.setImageResource(R.drawable.wifi_n);
                return;
            }
            NetworkInfo active = manager.getActiveNetworkInfo();
            if (active == null || !active.isConnected()) {
                wifiIcon.setImageResource(R.drawable.wifi_n);
                return;
            }
            NetworkInfo eth = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (eth != null && eth.isConnected()) {
                wifiIcon.setImageResource(R.drawable.enh);
                return;
            }
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                wifiIcon.setImageResource(R.drawable.wifi);
                return;
            }
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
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
     * The base URL and device id are stored encrypted and are decrypted with CIPHER_KEY. If either
     * one comes out empty, no request is sent. Otherwise the request is a POST to base +
     * "/api.php/" + id + "/top".
     */
    private void loadRecommendList() {
        String recommendUrl = CacheUtil.decrypt(
                PrefsUtils.getString(getActivity(), Constant.BASE_URL, ""), Constant.CIPHER_KEY);
        String mac = CacheUtil.decrypt(
                PrefsUtils.getString(getActivity(), Constant.DEVICE_ID, ""), Constant.CIPHER_KEY);
        if (TextUtils.isEmpty(recommendUrl) || TextUtils.isEmpty(mac)) return;

        ensureVolley();
        String url = recommendUrl + "/api.php/" + mac + "/top";
        GsonRequest<Recommend> request = new GsonRequest<Recommend>(
                Request.Method.POST,
                url,
                Recommend.class,
                new Response.Listener<Recommend>() {
                    @Override
                    public void onResponse(Recommend response) {
                        // A response with null data leaves the list empty. applyRecommendData then
                        // blanks the hero, and fillSideCardsFromRecommend dims all four cards.
                        recommendList.clear();
                        if (response != null && response.getData() != null) {
                            recommendList.addAll(response.getData());
                        }
                        // This order is required: applyRecommendData sets currentRecommend and
                        // recommendIndex, and the side-card fill reads both.
                        applyRecommendData();
                        fillSideCardsFromRecommend(response);
                    }
                },
                new Response.ErrorListener() {
                    // Failures leave recommendList and the views unchanged, so onResume retries
                    // only while no hero has been chosen.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // keep old UI
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                String token = CacheUtil.decrypt(
                        PrefsUtils.getString(getActivity(), Constant.TOKEN, ""), Constant.CIPHER_KEY);
                headerMap.put("Authorization", token);
                return headerMap;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    String info = Constant.REQUEST_SECRET;
                    // Both the key and the IV passed to AesUtil are MD5 digests computed by
                    // Md5Encoder: the key from REQUEST_SECRET and the IV from CIPHER_KEY.
                    String key = Md5Encoder.encode(info);
                    String iv = Md5Encoder.encode(Constant.CIPHER_KEY);
                    String encryptStr = AesUtil.encrypt(key, iv, Constant.REQUEST_SECRET);
                    params.put("data", encryptStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String timestamp = TimeUtil.getTimestamp();
                // Base64.DEFAULT inserts line breaks and ends with a newline, so the sign value
                // carries those characters.
                params.put("sign", Base64.encodeToString(ToastUtils.sign(Constant.REQUEST_SECRET).getBytes(), Base64.DEFAULT));
                params.put("time", timestamp);
                // The same timestamp string serves as both the plaintext and the key, which ties
                // "key" to "time".
                params.put("key", CacheUtil.encrypt(timestamp, timestamp));
                params.put("os", Integer.toString(Build.VERSION.SDK_INT));
                params.put("Style", "7");
                return params;
            }
        };
        // The tag lets onDestroy cancel this request with cancelAll(this).
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Fills the four cards in order with the next items after the hero window. Each item must have
     * a URL and must not share a key with the current hero or an earlier card. When fewer than
     * four such items remain, the rest get null and show dimmed. For example, with 7 items and
     * recommendIndex 0, only items 5 and 6 are eligible, so cards 3 and 4 stay empty.
     */
    private void fillSideCardsFromRecommend(Recommend response) {
        Set<String> used = new HashSet<>();
        if (currentRecommend != null) used.add(recommendKey(currentRecommend));
        // The cursor starts past the hero window of 5 entries, however many of them rotate.
        // Example: recommendIndex 2 starts at 7. With no hero it starts at 0.
        int[] cursor = new int[]{recommendIndex >= 0 ? recommendIndex + 5 : 0};
        fillSideCard(0, nextUnseen(cursor, used), CATEGORY_NAMES[0]);
        fillSideCard(1, nextUnseen(cursor, used), CATEGORY_NAMES[1]);
        fillSideCard(2, nextUnseen(cursor, used), CATEGORY_NAMES[2]);
        fillSideCard(3, nextUnseen(cursor, used), CATEGORY_NAMES[3]);
    }

    /**
     * The cursor is a one-element array so that its advance carries over between the four calls.
     * Skipped items are consumed too, and each returned key is added to used, so a later item with
     * the same URL and title is passed over.
     */
    private RecommendInfo nextUnseen(int[] cursor, Set<String> used) {
        if (cursor == null || cursor.length == 0) return null;
        while (cursor[0] < recommendList.size()) {
            RecommendInfo item = recommendList.get(cursor[0]++);
            if (!hasUrl(item)) continue;
            String key = recommendKey(item);
            if (used != null && used.contains(key)) continue;
            if (used != null) used.add(key);
            return item;
        }
        return null;
    }

    /**
     * Requests the top 6 items by plays over the last 7 days from the user API base. A single
     * trailing slash is stripped so the path does not begin with a double slash.
     */
    private void loadPlayRank() {
        String serverUrl = CacheUtil.decrypt(
                PrefsUtils.getString(getActivity(), Constant.USER_API_URL, ""), Constant.CIPHER_KEY);
        if (TextUtils.isEmpty(serverUrl)) return;

        serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        ensureVolley();

        String url = serverUrl + "/api.php?act=play_rank&limit=6&days=7";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so parseHotJson can update
                        // views directly.
                        parseHotJson(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // keep old UI
                    }
                });
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with code 200 and a data array. A missing code counts as 201, so that
     * response and one without data are both ignored and the current row stays.
     */
    private void parseHotJson(String json) {
        if (TextUtils.isEmpty(json) || hotContainer == null) return;
        try {
            JSONObject root = new JSONObject(json);
            int code = root.optInt("code", 201);
            if (code != 200) return;

            JSONArray dataArray = root.optJSONArray("data");
            if (dataArray == null) return;

            List<RecommendInfo> hotList = new ArrayList<>();
            List<String> playCounts = new ArrayList<>();
            // Entries that are not objects are skipped. Each kept entry's play_count_str goes into
            // playCounts at the same index as its item in hotList.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                if (obj == null) continue;
                RecommendInfo info = new RecommendInfo();
                info.setTjurl(obj.optString("tjurl", ""));
                info.setTjinfo(obj.optString("tjinfo", ""));
                info.setTjpicur(obj.optString("tjpicur", ""));
                info.setTjtype(obj.optString("tjtype", ""));
                info.setState(obj.optString("state", ""));
                hotList.add(info);
                playCounts.add(obj.optString("play_count_str", ""));
            }
            // An empty data array still reaches showHotList, which then shows the placeholder
            // text.
            showHotList(hotList, playCounts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hero becomes the first item that has a URL; with a null used set, nothing else is
     * filtered. The rotating window, however, also requires a picture, so an image-less first item
     * can be shown now and never come back in rotation.
     */
    private void applyRecommendData() {
        currentRecommend = findFirstUnseen(recommendList, null);
        recommendIndex = indexOfRecommend(recommendList, currentRecommend);
        rebuildRotatingList();

        // With no usable item, the hero is cleared and the auto-switch timer is stopped.
        if (currentRecommend == null) {
            heroTitle.setText("");
            heroStateText.setVisibility(View.GONE);
            heroImage.setImageDrawable(null);
            stopAutoSwitch();
            return;
        }

        showHero(currentRecommend);
        scheduleAutoSwitch();
    }

    /**
     * Takes the five positions from recommendIndex onward and drops invalid items without
     * replacing them, so the window can hold fewer than five. For example, with recommendIndex 2
     * and item 4 missing its picture, the list holds items 2, 3, 5 and 6.
     */
    private void rebuildRotatingList() {
        rotatingList.clear();
        heroPosition = 0;
        if (recommendList == null || recommendList.size() == 0) return;

        int start = recommendIndex >= 0 ? recommendIndex : 0;
        int end = Math.min(recommendList.size(), start + 5);
        for (int i = start; i < end; i++) {
            RecommendInfo item = recommendList.get(i);
            if (!isValidRecommend(item)) continue;
            rotatingList.add(item);
        }
        updateHeroDots();
    }

    /**
     * Rebuilds one dot per hero item and hides the row when there are one or fewer. Dots are 6dp
     * squares with a 6dp gap after every dot except the last. The active dot is white and the
     * others are white at alpha 0x66.
     */
    private void updateHeroDots() {
        if (heroIndicator == null) return;
        heroIndicator.removeAllViews();
        int count = rotatingList.size();
        if (count <= 1) {
            heroIndicator.setVisibility(View.GONE);
            return;
        }
        heroIndicator.setVisibility(View.VISIBLE);
        int size = dp(6);
        int margin = dp(6);
        for (int i = 0; i < count; i++) {
            TextView dot = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i != count - 1) params.rightMargin = margin;
            dot.setLayoutParams(params);
            dot.setText("●");
            dot.setTextSize(6);
            dot.setIncludeFontPadding(false);
            dot.setGravity(Gravity.CENTER);
            dot.setTextColor(i == heroPosition % count ? Color.WHITE : 0x66FFFFFF);
            heroIndicator.addView(dot);
        }
    }

    /**
     * Sets the title from tjinfo, keeps the state text hidden, loads the picture or the default
     * image, and then refreshes the dots.
     */
    private void showHero(RecommendInfo item) {
        if (item == null) return;
        heroTitle.setText(nonNull(item.getTjinfo()));
        if (heroStateText != null) {
            heroStateText.setVisibility(View.GONE);
        }
        loadImage(heroImage, item.getTjpicur());
        updateHeroIndicator();
    }

    /**
     * When the dot count matches, only the colours are updated; otherwise the whole row is
     * rebuilt. For one or fewer items, updateHeroDots hides the row.
     */
    private void updateHeroIndicator() {
        if (heroIndicator == null) return;
        int count = rotatingList.size();
        if (count <= 1 || heroIndicator.getChildCount() != count) {
            updateHeroDots();
            return;
        }
        int active = heroPosition % count;
        for (int i = 0; i < count; i++) {
            View child = heroIndicator.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == active ? Color.WHITE : 0x66FFFFFF);
            }
        }
    }

    /**
     * Resets the badge to the category name on every call. A null item leaves empty text, 45%
     * alpha, a disabled card and the default picture; because info is null, a click then does
     * nothing.
     */
    private void fillSideCard(int index, RecommendInfo item, String fallbackTitle) {
        if (index < 0 || index >= sideCards.length) return;
        SideCard card = sideCards[index];
        if (card == null) return;
        card.info = item;
        card.title.setText(fallbackTitle);
        card.infoText.setText(item != null ? nonNull(item.getTjinfo()) : "");
        card.layout.setAlpha(item != null ? 1f : 0.45f);
        card.layout.setEnabled(item != null);
        loadImage(card.image, item != null ? item.getTjpicur() : null);
    }

    /**
     * Replaces the whole row. Up to six cards share heroWidth with 8dp gaps, each card at least
     * 120dp wide and 1.425 times as tall as it is wide. For example, at density 1 with a width of
     * 1200: (1200 - 5*8) / 6 = 193 wide and 275 tall.
     */
    private void showHotList(List<RecommendInfo> hotList, List<String> playCounts) {
        hotContainer.removeAllViews();
        firstHotView = null;
        if (hotList == null || hotList.size() == 0) {
            TextView empty = new TextView(getActivity());
            empty.setText("暂无热播数据");
            empty.setTextColor(0x99FFFFFF);
            empty.setTextSize(14);
            hotContainer.addView(empty);
            return;
        }

        int count = Math.min(6, hotList.size());
        int gap = dp(8);
        int width = heroWidth();
        int cardWidth = (width - gap * Math.max(0, count - 1)) / Math.max(1, count);
        if (cardWidth < dp(120)) cardWidth = dp(120);
        int cardHeight = (int) (cardWidth * 1.425f);

        for (int i = 0; i < count; i++) {
            RecommendInfo info = hotList.get(i);
            String playCount = (playCounts != null && i < playCounts.size())
                    ? playCounts.get(i) : "";
            // The last card gets no right margin, so the card widths and gaps add up to the row
            // width.
            View cardView = createHotCard(info, playCount, i, cardWidth, cardHeight, gap, i == count - 1);
            hotContainer.addView(cardView);
            if (i == 0) firstHotView = cardView;
        }
    }

    /**
     * Stacks, from bottom to top: the picture, a mask, a "TOP n" badge, a bottom info block and a
     * border layer. Cards get the distinct ids 9000 to 9005 by rank.
     */
    private View createHotCard(final RecommendInfo info, String count, int index,
                               int width, int height, int gap, boolean isLast) {
        FrameLayout card = new FrameLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, isLast ? 0 : gap, 0);
        card.setLayoutParams(params);
        card.setId(9000 + index);
        card.setBackgroundResource(R.drawable.bg_media_card_tvhome);
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);

        RoundCornerImageView image = new RoundCornerImageView(getActivity());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(imageParams);
        image.setRadius(dp(18));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(image);

        View mask = new View(getActivity());
        mask.setLayoutParams(imageParams);
        mask.setBackgroundResource(R.drawable.bg_media_overlay_tvhome);
        card.addView(mask);

        TextView badge = new TextView(getActivity());
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.leftMargin = dp(10);
        badgeParams.topMargin = dp(10);
        badge.setLayoutParams(badgeParams);
        badge.setBackgroundResource(R.drawable.bg_top_badge_tvhome);
        badge.setPadding(dp(8), dp(3), dp(8), dp(3));
        badge.setText("TOP " + (index + 1));
        badge.setTextColor(0xFF051012);
        badge.setTextSize(10);
        card.addView(badge);

        LinearLayout infoLayout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.gravity = Gravity.BOTTOM;
        infoLayout.setLayoutParams(infoParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(dp(10), dp(8), dp(10), dp(10));
        infoLayout.setBackgroundResource(R.drawable.bg_media_overlay_strong_tvhome);

        TextView title = new TextView(getActivity());
        title.setText(info != null ? nonNull(info.getTjinfo()) : "");
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(13);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(2);
        infoLayout.addView(title);

        // The play-count line is added only when the server sent a non-empty play_count_str.
        if (!TextUtils.isEmpty(count)) {
            TextView countText = new TextView(getActivity());
            countText.setText(count);
            countText.setTextColor(0xB3FFFFFF);
            countText.setTextSize(10);
            countText.setSingleLine(true);
            countText.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countParams.topMargin = dp(3);
            countText.setLayoutParams(countParams);
            infoLayout.addView(countText);
        }

        card.addView(infoLayout);

        ImageView borders = new ImageView(getActivity());
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        borders.setLayoutParams(borderParams);
        borders.setBackgroundResource(R.drawable.white_borders);
        // Duplicating the parent's state lets the border drawable react to the card's focus and
        // press states.
        borders.setDuplicateParentStateEnabled(true);
        card.addView(borders);

        loadImage(image, info != null ? info.getTjpicur() : null);

        card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) scrollIntoViewVertically(v);
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(info);
            }
        });
        return card;
    }

    /**
     * Removes only the pending switch; the handler and Runnable are kept so a later
     * scheduleAutoSwitch can reuse them.
     */
    private void stopAutoSwitch() {
        if (autoSwitchHandler != null && autoSwitchRunnable != null) {
            autoSwitchHandler.removeCallbacks(autoSwitchRunnable);
        }
    }

    /**
     * When wrap is true the position moves modulo the size; when it is false the position is
     * clamped. For example, with size 3 at position 2, a step of +1 gives 0 when wrapping and 2
     * when clamped; from 0, a step of -1 gives 2 when wrapping. Manual moves restart the timer, so
     * the user gets a full 10 seconds.
     */
    private void moveHero(int offset, boolean manual, boolean wrap) {
        if (rotatingList.size() <= 0) return;
        int size = rotatingList.size();
        int next = heroPosition + offset;
        if (wrap) {
            next = next % size;
            if (next < 0) next += size;
        } else {
            if (next < 0) next = 0;
            if (next >= size) next = size - 1;
        }
        heroPosition = next;
        RecommendInfo item = currentHero();
        if (item != null) {
            currentRecommend = item;
            showHero(item);
        }
        if (manual) {
            scheduleAutoSwitch();
        }
    }

    /**
     * Taking the position modulo the size keeps the index in range. If the list is empty or the
     * slot holds null, the method falls back to currentRecommend.
     */
    private RecommendInfo currentHero() {
        if (rotatingList.size() > 0) {
            int position = heroPosition % rotatingList.size();
            RecommendInfo item = rotatingList.get(position);
            if (item != null) return item;
        }
        return currentRecommend;
    }

    /**
     * Needs at least two hero items. The Runnable is created once and re-posts itself every 10
     * seconds until the list shrinks. Removing it before posting ensures that calls from onResume
     * and moveHero never start two chains.
     */
    private void scheduleAutoSwitch() {
        if (rotatingList.size() <= 1) return;
        if (autoSwitchHandler == null) autoSwitchHandler = new Handler();
        if (autoSwitchRunnable == null) {
            autoSwitchRunnable = new Runnable() {
                @Override
                public void run() {
                    if (rotatingList.size() <= 1) return;
                    moveHero(1, false, true);
                    if (autoSwitchHandler != null) {
                        autoSwitchHandler.postDelayed(this, 10000L);
                    }
                }
            };
        }
        autoSwitchHandler.removeCallbacks(autoSwitchRunnable);
        autoSwitchHandler.postDelayed(autoSwitchRunnable, 10000L);
    }

    /**
     * Requires a URL and a passing VIP check. It passes the link, the state, and the type
     * upper-cased, or an empty string when the type is null.
     */
    private void openDetails(RecommendInfo item) {
        if (!hasUrl(item)) return;
        if (!checkVipAccess()) return;
        Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
        intent.putExtra("nextlink", item.getTjurl());
        intent.putExtra("vodstate", item.getState());
        intent.putExtra("vodtype", item.getTjtype() != null ? item.getTjtype().toUpperCase() : "");
        startActivity(intent);
    }

    /**
     * Routing: HOME scrolls the page to the top; LIVE goes through login, expiry and the
     * Constant.ogy flag; USER opens the user page; EMPOWER goes to the account page; any other
     * type opens VodTypeActivity with TYPE and TYPENAME.
     */
    private void openCategory(String type, String title) {
        if (TextUtils.isEmpty(type)) return;
        if ("HOME".equalsIgnoreCase(type)) {
            if (heroScroll != null) heroScroll.smoothScrollTo(0, 0);
            return;
        }

        Intent intent;
        if ("LIVE".equals(type)) {
            String userName = prefs.getString("userName", null);
            if (TextUtils.isEmpty(userName)) {
                intent = new Intent(getActivity(), UserActivity.class);
            } else {
                // Compares seconds since the epoch with vip, which is stored as seconds. An
                // unparsable vip counts as 0, which is expired unless it equals the exact string
                // "999999999". For example, a vip of "100" is always in the past.
                long nowTime = System.currentTimeMillis() / 1000;
                long vipTime = 0;
                try {
                    vipTime = Long.parseLong(prefs.getString("vip", "0"));
                } catch (Exception e) {
                    vipTime = 0;
                }
                if (nowTime <= vipTime || "999999999".equals(prefs.getString("vip", ""))) {
                    // Even with valid access, live playback opens only when this int pref equals
                    // 1. Otherwise a toast is shown and no activity starts.
                    if (PrefsUtils.getInt(getActivity(), Constant.ogy, 0) == 1) {
                        intent = new Intent(getActivity(), LivePlayerActivity.class);
                    } else {
                        ToastUtils.showToast(context, R.string.Not_yet_activated, R.drawable.toast_shut);
                        return;
                    }
                } else {
                    intent = new Intent(getActivity(), EmpowerActivity.class);
                }
            }
        } else if ("USER".equals(type)) {
            intent = new Intent(getActivity(), UserActivity.class);
        } else if ("EMPOWER".equals(type)) {
            openAccountPage();
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", type);
            bundle.putString("TYPENAME", title);
            intent = new Intent(getActivity(), VodTypeActivity.class);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Returns true when vip is exactly "999999999", when the current second is before vip, or when
     * vip has expired but the int pref "Trystate" is 1. Every false path has already shown a toast
     * and started either the user page or EmpowerActivity. An unparsable vip is treated like a
     * missing login.
     */
    private boolean checkVipAccess() {
        String userName = prefs.getString("userName", null);
        String vip = prefs.getString("vip", null);
        Intent intent;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(vip)) {
            ToastUtils.showToast(getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
            intent = new Intent(getActivity(), UserActivity.class);
            startActivity(intent);
            return false;
        }
        try {
            if ("999999999".equals(vip)) return true;
            long nowTime = System.currentTimeMillis() / 1000;
            if (nowTime >= Long.parseLong(vip)) {
                if (PrefsUtils.getInt(getActivity(), "Trystate", 0) == 1) return true;
                ToastUtils.showToast(getActivity(), R.string.Account_expiration, R.drawable.toast_err);
                intent = new Intent(getActivity(), EmpowerActivity.class);
                startActivity(intent);
                return false;
            }
            return true;
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
            intent = new Intent(getActivity(), UserActivity.class);
            startActivity(intent);
            return false;
        }
    }

    /**
     * Uses the screen width minus the content padding until hotScroll has been laid out, and then
     * hotScroll's real width. The result is never less than 320dp.
     */
    private int heroWidth() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (contentLayout != null) {
            width -= (contentLayout.getPaddingLeft() + contentLayout.getPaddingRight());
        }
        if (hotScroll != null && hotScroll.getWidth() > 0) {
            width = hotScroll.getWidth();
        }
        return Math.max(width, dp(320));
    }

    /**
     * Enough for opening details; isValidRecommend also requires a picture before an item may
     * rotate in the hero.
     */
    private boolean hasUrl(RecommendInfo item) {
        return item != null && !TextUtils.isEmpty(item.getTjurl());
    }

    private boolean isValidRecommend(RecommendInfo item) {
        return item != null && !TextUtils.isEmpty(item.getTjurl()) && !TextUtils.isEmpty(item.getTjpicur());
    }

    /**
     * Returns the first item with a URL whose key is not in used. A null set filters nothing.
     */
    private RecommendInfo findFirstUnseen(List<RecommendInfo> list, Set<String> used) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            RecommendInfo item = list.get(i);
            if (!hasUrl(item)) continue;
            String key = recommendKey(item);
            if (used == null || !used.contains(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches by identity first and then by key, returning the first index found, or -1 when the
     * list or target is null or there is no match.
     */
    private int indexOfRecommend(List<RecommendInfo> list, RecommendInfo target) {
        if (list == null || target == null) return -1;
        String targetKey = recommendKey(target);
        for (int i = 0; i < list.size(); i++) {
            RecommendInfo item = list.get(i);
            if (item == target) return i;
            if (!TextUtils.isEmpty(targetKey) && targetKey.equals(recommendKey(item))) return i;
        }
        return -1;
    }

    /**
     * The key joins URL and title with "#", so two entries with the same URL and title count as
     * the same item.
     */
    private String recommendKey(RecommendInfo item) {
        if (item == null) return "";
        return nonNull(item.getTjurl()) + "#" + nonNull(item.getTjinfo());
    }

    /**
     * Lazily creates the request queue on a HurlStack using the inherited context, and takes the
     * shared image loader from AppImageLoaders.
     */
    private void ensureVolley() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack());
        }
        if (imageLoader == null) {
            imageLoader = AppImageLoaders.getImageLoader();
        }
    }

    /**
     * An empty URL shows the placeholder at once. Otherwise the same placeholder is shown while
     * loading and on error.
     */
    private void loadImage(ImageView imageView, String url) {
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_film_img);
            return;
        }
        ensureVolley();
        if (imageLoader != null) {
            imageLoader.get(url, ImageLoader.getImageListener(
                    imageView, R.drawable.default_film_img, R.drawable.default_film_img));
        }
    }

    /**
     * Converts the view's bounds into the scroller's coordinates, then scrolls so the view's top
     * sits 110dp below the scroll top, clamped at 0. For example, at density 2 a view whose top is
     * at 900 scrolls to 900 - 220 = 680.
     */
    private void scrollIntoViewVertically(View view) {
        if (heroScroll == null || view == null) return;
        view.getDrawingRect(scratchRect);
        heroScroll.offsetDescendantRectToMyCoords(view, scratchRect);
        int y = scratchRect.top - dp(110);
        if (y < 0) y = 0;
        heroScroll.smoothScrollTo(0, y);
    }

    /**
     * Centres the tab by subtracting half the viewport and adding half the tab. For example, a tab
     * with left 600 and width 100 in a 1000-wide scroller scrolls to 150. Negative values are
     * clamped to 0.
     */
    private void scrollCategoryToCenter(View tab) {
        if (categoryScroll == null || tab == null) return;
        int x = tab.getLeft() - categoryScroll.getWidth() / 2 + tab.getWidth() / 2;
        if (x < 0) x = 0;
        categoryScroll.smoothScrollTo(x, 0);
    }

    /**
     * Rounds to the nearest pixel. For example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.
     */
    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Called by the host to push notice text; it is ignored until the view is bound. The marquee
     * text view scrolls only while it is selected.
     */
    public void setNotice(String text) {
        if (noticeText == null) return;
        noticeText.setText(text == null ? "" : text);
        noticeText.setSelected(true);
    }

    /**
     * Restarts the clock and the auto-switch that onStop cancelled, and retries any load that has
     * produced nothing yet: no hero chosen, or an empty hot row.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncNoticeFromHome();
        startClock();
        updateNetworkIcon();
        scheduleAutoSwitch();
        if (currentRecommend == null) {
            loadRecommendList();
        }
        if (hotContainer != null && hotContainer.getChildCount() == 0) {
            loadPlayRank();
        }
    }

    @Override
    public void onStop() {
        // The connectivity receiver stays registered through stop and is removed only in
        // onDestroy.
        super.onStop();
        cancelClockHandler();
        stopAutoSwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelClockHandler();
        stopAutoSwitch();
        unregisterConnectivityReceiver();
        // Pending requests would call back into a fragment that is gone, and the queue's threads
        // would outlive it.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    /**
     * Holds the views of one side card together with the item that the card opens.
     */
    private static class SideCard {
        private final FrameLayout layout;
        private final RoundCornerImageView image;
        // Badge view; shows the category name
        private final TextView title;
        private final TextView infoText;
        /**
         * Stays null until fillSideCard runs, and goes back to null when no item is left for the
         * slot.
         */
        private RecommendInfo info;

        private SideCard(FrameLayout layout, RoundCornerImageView image, TextView title, TextView infoText) {
            this.layout = layout;
            this.image = image;
            this.title = title;
            this.infoText = infoText;
        }
    }
}
