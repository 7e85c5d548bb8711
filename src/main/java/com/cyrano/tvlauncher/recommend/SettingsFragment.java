/*
 * Shows a grid of eight settings tiles and opens a settings screen when one is clicked.
 * onCreateView inflates one of two layouts, chosen by the "Settings_page" preference, and keeps
 * the result for reuse. initViews then fills three parallel arrays of eight, indexed 0 to 7, and
 * attaches the fragment as the click and focus listener of each icon. On focus, onFocusChange
 * turns the view id into that index, scales the icon up and shows its background, and may move the
 * activity's shared focus frame. On focus loss it reverses the scale. onClick reads the same page
 * preference to pick which activity to start.
 */
package com.cyrano.tvlauncher.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrano.tvlauncher.AboutActivity;
import com.cyrano.tvlauncher.ClearActivity;
import com.cyrano.tvlauncher.OtherActivity;
import com.cyrano.tvlauncher.SettingActActvity;
import com.cyrano.tvlauncher.SettingInvActivity;
import com.cyrano.tvlauncher.SettingPlayActivity;
import com.cyrano.tvlauncher.SettingRemoteActivity;
import com.cyrano.tvlauncher.SettingWallpaperActivity;
import com.cyrano.tvlauncher.utils.AnimationHelper;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.utils.ToastUtils;
import com.tvduanhjk.top.R;

import java.lang.reflect.Field;

public class SettingsFragment extends BaseFragment implements
        View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Highlight images behind each icon, same index as iconViews; hidden until the tile finishes
     * its focus animation.
     */
    private ImageView[] backgroundViews;
    /**
     * Containers for each tile, brought to the front on focus so the enlarged icon draws over its
     * neighbours.
     */
    private FrameLayout[] focusFrames;

    /**
     * Focusable tiles; index 0..7 must match the id-to-index switch in onFocusChange and the
     * coordinate cases in updateFocusFrame.
     */
    public ImageView[] iconViews;
    /**
     * One helper shared by all tiles; each focus or unfocus asks it to build a fresh scale
     * animation and then fetches it.
     */
    AnimationHelper animationHelper;
    /**
     * Cached across onCreateView calls so the inflated tree and its listeners are built only once
     * per fragment instance.
     */
    private View rootView;

    /**
     * Scales tile i from 100% to 110% over 200 ms and reveals its background only when the
     * animation ends.
     */
    private void focusItem(final int i) {
        // Raising the frame first keeps the 10% larger icon from being drawn under the adjacent
        // tiles.
        this.focusFrames[i].bringToFront();
        this.animationHelper.startScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, 200L);
        Animation animation = this.animationHelper.getAnimation();
        // The listener is attached before startAnimation so the end callback is in place when the
        // animation runs.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                backgroundViews[i].setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        this.iconViews[i].startAnimation(animation);
    }

    /**
     * Computes the activity focus frame for tile i: it starts from the icon's on-screen position
     * and size, then replaces the position with fixed coordinates.
     */
    private void updateFocusFrame(int i) {
        int width;
        int height;
        float x;
        float y;
        int[] location = new int[2];
        this.iconViews[i].getLocationOnScreen(location);
        width = this.iconViews[i].getWidth();
        height = this.iconViews[i].getHeight();
        x = location[0];
        y = location[1];
        // Screens with either side at most 1000 px use the smaller grid and a 15 px frame margin;
        // larger screens use a 23 px margin.
        if (screenWidth <= 1000 || screenHeight <= 1000) {
            // Even indices are the top row (y 205) and odd indices the bottom row (y 402); columns
            // step by 195 px from x 308, so index 5 sits at column 5/2 = 2, x 698, y 402.
            switch (i) {
                default:
                    break;
                case 0:
                    width += 15;
                    height += 15;
                    x = 308.0F;
                    y = 205.0F;
                    break;
                case 1:
                    width += 15;
                    height += 15;
                    x = 308.0F;
                    y = 402.0F;
                    break;
                case 2:
                    width += 15;
                    height += 15;
                    x = 503.0F;
                    y = 205.0F;
                    break;
                case 3:
                    width += 15;
                    height += 15;
                    x = 503.0F;
                    y = 402.0F;
                    break;
                case 4:
                    width += 15;
                    height += 15;
                    x = 698.0F;
                    y = 205.0F;
                    break;
                case 5:
                    width += 15;
                    height += 15;
                    x = 698.0F;
                    y = 402.0F;
                    break;
                case 6:
                    width += 15;
                    height += 15;
                    x = 893.0F;
                    y = 205.0F;
                    break;
                case 7:
                    width += 15;
                    height += 15;
                    x = 893.0F;
                    y = 402.0F;
                    break;
            }
        } else {
            // Same layout on larger screens: rows at y 340 and 636, columns at 495, 787, 1080 and
            // 1372. For example a 270x270 icon at index 0 gives a 293x293 frame at (495, 340).
            switch (i) {
                default:
                    break;
                case 0:
                    width += 23;
                    height += 23;
                    x = 495.0F;
                    y = 340.0F;
                    break;
                case 1:
                    width += 23;
                    height += 23;
                    x = 495.0F;
                    y = 636.0F;
                    break;
                case 2:
                    width += 23;
                    height += 23;
                    x = 787.0F;
                    y = 340.0F;
                    break;
                case 3:
                    width += 23;
                    height += 23;
                    x = 787.0F;
                    y = 636.0F;
                    break;
                case 4:
                    width += 23;
                    height += 23;
                    x = 1080.0F;
                    y = 340.0F;
                    break;
                case 5:
                    width += 23;
                    height += 23;
                    x = 1080.0F;
                    y = 636.0F;
                    break;
                case 6:
                    width += 23;
                    height += 23;
                    x = 1372.0F;
                    y = 340.0F;
                    break;
                case 7:
                    width += 23;
                    height += 23;
                    x = 1372.0F;
                    y = 636.0F;
                    break;
            }
        }
        // Any index outside 0..7 falls through to the measured location and unpadded size.
        homeActivity.setFocusFrame(width, height, x, y);
    }

    /**
     * Reverses the focus scale, from 110% back to 100% over 200 ms.
     */
    private void unfocusItem(int i) {
        this.animationHelper.startScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F, 200L);
        Animation animation = this.animationHelper.getAnimation();
        // On focus loss the background is hidden at once, without waiting for the scale-down.
        this.backgroundViews[i].setVisibility(View.GONE);
        this.iconViews[i].startAnimation(animation);
    }

    /**
     * Must run after findViews, since it dereferences every array slot; all backgrounds start
     * hidden so only a focused tile shows one.
     */
    protected void setupListeners() {
        for (int i = 0; i < this.iconViews.length; i++) {
            this.backgroundViews[i].setVisibility(View.GONE);
            this.iconViews[i].setOnClickListener(this);
            this.iconViews[i].setOnFocusChangeListener(this);
        }
    }

    /**
     * Fills the arrays that initArrays created; the order of the ids sets each tile's index, which
     * onFocusChange and updateFocusFrame depend on.
     */
    protected void findViews() {
        focusFrames[0] = rootView.findViewById(R.id.setting_fl_re_0);
        focusFrames[1] = rootView.findViewById(R.id.setting_fl_re_1);
        focusFrames[2] = rootView.findViewById(R.id.setting_fl_re_2);
        focusFrames[3] = rootView.findViewById(R.id.setting_fl_re_3);
        focusFrames[4] = rootView.findViewById(R.id.setting_fl_re_4);
        focusFrames[5] = rootView.findViewById(R.id.setting_fl_re_5);
        focusFrames[6] = rootView.findViewById(R.id.setting_fl_re_6);
        focusFrames[7] = rootView.findViewById(R.id.setting_fl_re_7);

        iconViews[0] = (ImageView) rootView.findViewById(R.id.setting_iv_remote);
        iconViews[1] = (ImageView) rootView.findViewById(R.id.setting_iv_network);
        iconViews[2] = (ImageView) rootView.findViewById(R.id.setting_iv_play);
        iconViews[3] = (ImageView) rootView.findViewById(R.id.setting_iv_clean);
        iconViews[4] = (ImageView) rootView.findViewById(R.id.setting_iv_wallpaper);
        iconViews[5] = (ImageView) rootView.findViewById(R.id.setting_iv_other);
        iconViews[6] = (ImageView) rootView.findViewById(R.id.setting_iv_act);
        iconViews[7] = (ImageView) rootView.findViewById(R.id.setting_iv_about);

        backgroundViews[0] = (ImageView) rootView.findViewById(R.id.setting_bg_0);
        backgroundViews[1] = (ImageView) rootView.findViewById(R.id.setting_bg_1);
        backgroundViews[2] = (ImageView) rootView.findViewById(R.id.setting_bg_2);
        backgroundViews[3] = (ImageView) rootView.findViewById(R.id.setting_bg_3);
        backgroundViews[4] = (ImageView) rootView.findViewById(R.id.setting_bg_4);
        backgroundViews[5] = (ImageView) rootView.findViewById(R.id.setting_bg_5);
        backgroundViews[6] = (ImageView) rootView.findViewById(R.id.setting_bg_6);
        backgroundViews[7] = (ImageView) rootView.findViewById(R.id.setting_bg_7);

    }

    /**
     * Order matters: arrays are allocated, then populated from rootView, then given listeners.
     */
    void initViews() {
        initArrays();
        findViews();
        setupListeners();
    }

    /**
     * Chooses the target activity from the clicked icon id and the "Settings_page" preference as
     * read at click time, not as read when the layout was inflated.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        int currentPage = PrefsUtils.getInt(getActivity(), "Settings_page", 0);
        if (currentPage == 0) {
            switch (view.getId()) {
                default:
                    break;
                case R.id.setting_iv_remote:
                    intent.setClass(context, SettingRemoteActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_network:
                    // The network tile opens its screen only when the "login_type" preference
                    // equals 2 (default 0); any other value shows a not-activated toast instead.
                    int i = PrefsUtils.getInt(getActivity(), "login_type", 0);
                    if (i == 2) {
                        intent.setClass(context, SettingInvActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, R.string.Not_yet_activated,
                                R.drawable.toast_shut);
                    }
                    break;
                case R.id.setting_iv_play:
                    intent.setClass(getActivity(), SettingPlayActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_clean:
                    intent.setClass(getActivity(), ClearActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_wallpaper:
                    intent.setClass(getActivity(), SettingWallpaperActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_other:
                    intent.setClass(getActivity(), OtherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_act:
                    intent.setClass(getActivity(), SettingActActvity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_about:
                    intent.setClass(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            // On any other page value only four ids respond, each mapped to a different activity
            // than on page 0 (remote opens play, play opens clean, wallpaper opens act, act opens
            // about); other ids do nothing.
            switch (view.getId()) {
                default:
                    break;
                case R.id.setting_iv_remote:
                    intent.setClass(getActivity(), SettingPlayActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_play:
                    intent.setClass(getActivity(), ClearActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_wallpaper:
                    intent.setClass(getActivity(), SettingActActvity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_iv_act:
                    intent.setClass(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;

            }

        }
        // The fade transition is requested after every click, including clicks that started no
        // activity.
        homeActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns no view when there is no container. Otherwise it inflates once, choosing the layout
     * by the "Settings_page" preference (default 0), and then reuses that view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        if (rootView == null) {
            int currentPage = PrefsUtils.getInt(getActivity(), "Settings_page", 0);
            if (currentPage == 0) {
                rootView = inflater.inflate(R.layout.layout_setting, container, false);
            } else {
                rootView = inflater.inflate(R.layout.layout_settings, container, false);
            }
            initViews();
        } else {
            // A cached view may still be attached to its previous parent; it is removed there so
            // the caller can attach it again without the view having two parents.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        // Reset the support library's child fragment manager after detaching
        try {
            // Setting this private support Fragment field to null drops the fragment's reference
            // to its old child manager. If the field is missing or not writable, the failure is
            // rethrown unchecked, so detaching crashes rather than continuing.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
            return;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the eight icons register this listener in setupListeners, so their ids map to indices
     * 0..7; -1 is the fallback for any other id.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        int i;
        switch (view.getId()) {
            default:
                i = -1;
                break;
            case R.id.setting_iv_remote:
                i = 0;
                break;
            case R.id.setting_iv_network:
                i = 1;
                break;
            case R.id.setting_iv_play:
                i = 2;
                break;
            case R.id.setting_iv_clean:
                i = 3;
                break;
            case R.id.setting_iv_wallpaper:
                i = 4;
                break;
            case R.id.setting_iv_other:
                i = 5;
                break;
            case R.id.setting_iv_act:
                i = 6;
                break;
            case R.id.setting_iv_about:
                i = 7;
                break;
        }

        if (hasFocus) {
            focusItem(i);
            // The "Interface_Style" preference defaults to 4. Styles 0 to 3 hide the activity's
            // focus shadow and leave the frame untouched, while every other value shows the shadow
            // and moves the frame to this tile.
            int interfaceStyle = PrefsUtils.getInt(getActivity(), "Interface_Style",4);
            if ((interfaceStyle == 2) || (interfaceStyle  == 0) || (interfaceStyle  == 1) || (interfaceStyle  == 3)) {
                if (homeActivity != null && homeActivity.focusShadow != null) {
                    homeActivity.focusShadow.setVisibility(View.GONE);
                }
            } else {
                if (homeActivity.focusShadow != null) {
                    homeActivity.focusShadow.setVisibility(View.VISIBLE);
                }
                updateFocusFrame(i);
            }
        } else {
            // Losing focus always runs the scale-down, whatever the interface style.
            unfocusItem(i);
        }
    }

    /**
     * Fixed at eight slots each, matching the eight ids in findViews; a new AnimationHelper is
     * created each time the views are initialised.
     */
    protected void initArrays() {
        this.focusFrames = new FrameLayout[8];
        this.iconViews = new ImageView[8];
        this.backgroundViews = new ImageView[8];
        this.animationHelper = new AnimationHelper();
    }
}
