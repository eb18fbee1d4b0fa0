/*
 * Extends the GSY standard video player with subtitle text and tick marks on the seek bar, and
 * keeps both in step with the fullscreen copy. It chooses a different layout for fullscreen and
 * for inline mode. When the library builds the fullscreen player, startWindowFullscreen keeps that
 * copy's subtitle view and gives it the same ticks. After that, setLandStZimu writes to both
 * views. The gesture detector is replaced after init, so double tap and single tap are handled
 * here. An optional flag lets the inline player keep scrolling parents from taking its touches.
 */
package com.telreza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telreza.view.zimuview.StrokeTextView;
import com.telreza.vschoolpatriarch.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class LandLayoutVideo extends StandardGSYVideoPlayer {

    public TickSeekBar seekBar;
    /**
     * Subtitle view of this player instance, taken from its own layout in init.
     */
    public StrokeTextView normal_st_zimu;
    /**
     * Subtitle view of the fullscreen copy. It is null until startWindowFullscreen runs, which is
     * why setLandStZimu checks it.
     */
    public StrokeTextView land_st_zimu;
    private String text;
    /**
     * Ticks built by setDot. The same list is handed to the fullscreen seek bar, so both bars show
     * the same marks.
     */
    List<TickSeekBar.TickData> tickDataList = new ArrayList<>();

    /**
     * When true, the inline player asks its parent not to intercept touches. See
     * onInterceptTouchEvent.
     */
    private boolean isLinkScroll = false;//列表中是否存在滑动

    //标记点
    private List<Integer> list = new ArrayList<>();

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The fullscreen player and the inline player each inflate their own layout. Both must
        // contain the ids looked up in init.
        if (mIfCurrentIsFullscreen) {
            return R.layout.sample_video_land;
        }
        return R.layout.sample_video_normal;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        normal_st_zimu = findViewById(R.id.land_st_zimu);

        seekBar = findViewById(R.id.progress);

        // Posting runs this after init and the superclass setup have finished. The detector built
        // here therefore replaces the one the superclass created.
        post(new Runnable() {
            @Override
            public void run() {
                gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        touchDoubleUp();
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap toggles the controls only when the same gesture is not
                        // seeking, changing volume or changing brightness. This stops a drag from
                        // also hiding or showing the UI.
                        if (!mChangePosition && !mChangeVolume && !mBrightness) {
                            onClickUiToggle();
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                    }

                });
            }
        });
    }

    //全屏幕按键处理
    @Override
    protected void updateStartImage() {
        // Only fullscreen uses these drawables; inline mode keeps the library's icons. Any state
        // other than playing, including error, shows the play image.
        if (mIfCurrentIsFullscreen) {
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        } else {
            super.updateStartImage();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This applies only inline. In fullscreen the parent list is not involved, so interception
        // is left to the normal rules.
        if (isLinkScroll) {
            if (!isIfCurrentIsFullscreen()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setLandStZimu(String text) {
        this.text = text;
        normal_st_zimu.setText(text);

        // The fullscreen copy is updated too, but only if it has been created.
        if (land_st_zimu != null) {
            land_st_zimu.setText(text);
        }

    }

    public void setDot(List<Integer> list) {
        this.list = list;
        // Each position becomes a tick with android.R.color.white and is added to tickDataList.
        // The list is not cleared, so ticks from earlier calls stay, and the whole list is applied
        // to the inline seek bar.
        for (int i = 0; i < list.size(); i++) {
            TickSeekBar.TickData tickData = new TickSeekBar.TickData(list.get(i), android.R.color.white);
            tickDataList.add(tickData);
        }
        seekBar.setTicks(tickDataList);
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // The given player is the fullscreen instance of this class. Its progress, volume and
        // brightness dialogs are closed before the library returns to the inline view, so none
        // stay on screen.
        LandLayoutVideo landLayoutPlayer = (LandLayoutVideo) gsyVideoPlayer;
        landLayoutPlayer.dismissProgressDialog();
        landLayoutPlayer.dismissVolumeDialog();
        landLayoutPlayer.dismissBrightnessDialog();
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }

    public void setLinkScroll(boolean linkScroll) {
        isLinkScroll = linkScroll;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.drawable.video_enlarge;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.video_shrink;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The superclass creates the fullscreen player, and the cast holds because it is built
        // from this class. Keeping its subtitle view lets later setLandStZimu calls reach it, and
        // copying the ticks makes its seek bar match the inline one.
        LandLayoutVideo fullscreenVideo = (LandLayoutVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        land_st_zimu = fullscreenVideo.normal_st_zimu;
        fullscreenVideo.seekBar.setTicks(tickDataList);
        return fullscreenVideo;
    }

}
