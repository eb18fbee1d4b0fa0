// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player view. It inflates getLayoutId()
// and looks up start, surface_container, thumb, title, back, fullscreen, progress (a SeekBar),
// current, total, layout_top and layout_bottom in it; the picture is a TextureView in
// surface_container fed by GSYVideoManager's MediaPlayer. Tap toggles the bars, double tap plays or
// pauses, drags seek (sideways), set the volume (right half) or the brightness (left half).
// Window fullscreen is a second instance of the same class laid over the activity's content.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Locale;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    /**
     * The library also has a buffering state, value 3; here playback stays PLAYING while
     * MediaPlayer buffers.
     */
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int FULLSCREEN_ID = View.generateViewId();

    protected boolean mIfCurrentIsFullscreen;
    protected View mStartButton;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected GestureDetector gestureDetector;
    protected boolean mChangePosition, mChangeVolume, mBrightness;

    private ViewGroup mTextureViewContainer, mThumbImageViewLayout;
    private TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView, mHint;
    private View mBackButton, mTopContainer, mBottomContainer;
    private ImageView mFullscreenButton;
    private SeekBar mProgressBar;
    private Surface mSurface;
    private AudioManager mAudioManager;
    private String mUrl, mTitle;
    private VideoAllCallBack mVideoAllCallBack;
    private GSYVideoProgressListener mProgressListener;
    private boolean mIsTouchWiget = true, mRotateViewAuto = true, mAutoFullWithSize, mTouchingProgressBar;
    private boolean mHidStatusBar, mHidActionBar;
    private int mBuffered, mDownPosition, mSeekTimePosition, mDownVolume;
    private float mDownX, mDownY, mDownBrightness;
    /** In the normal player: its fullscreen copy while shown. In the copy: the normal player. */
    private GSYBaseVideoPlayer mFull, mSmall;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) return;
            GSYVideoManager m = GSYVideoManager.instance();
            int position = m.getCurrentPosition(), duration = m.getDuration();
            int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
            if (!mTouchingProgressBar) mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(mBuffered);
            mCurrentTimeTextView.setText(stringForTime(position));
            mTotalTimeTextView.setText(stringForTime(duration));
            if (mProgressListener != null) mProgressListener.onProgress(progress, mBuffered, position, duration);
            postDelayed(this, 300);
        }
    };

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected abstract void updateStartImage();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mTitleTextView = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mProgressBar = findViewById(R.id.progress);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextureViewContainer.setOnTouchListener(this);
        mStartButton.setOnClickListener(this);
        mThumbImageViewLayout.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        mBackButton.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mChangePosition && !mChangeVolume && !mBrightness) onClickUiToggle();
                return super.onSingleTapConfirmed(e);
            }
        });
        updateStartImage();
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        setState(CURRENT_STATE_NORMAL);
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public boolean isRotateViewAuto() {
        return mRotateViewAuto;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    /** With setAutoFullWithSize(true), a video taller than wide stays upright in fullscreen. */
    public boolean isVerticalFullByVideoSize() {
        return mAutoFullWithSize && GSYVideoManager.instance().isVertical();
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public View getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public int getEnlargeImageRes() {
        return R.drawable.video_enlarge;
    }

    public int getShrinkImageRes() {
        return R.drawable.video_shrink;
    }

    /** The fullscreen copy while it is shown, else this. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFull != null ? mFull : this;
    }

    private void setState(int state) {
        mCurrentState = state;
        updateStartImage();
        mThumbImageViewLayout.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE ? INVISIBLE : VISIBLE);
        setKeepScreenOn(state == CURRENT_STATE_PLAYING);
        removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING) post(progressTask);
    }

    /** Makes this view the one the MediaPlayer draws on and reports to. */
    private void takeOver(int state) {
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.getListener() != null) m.setListener(this);
        if (mSurface != null) m.setDisplay(mSurface);
        setState(state);
    }

    public void startPlayLogic() {
        setState(CURRENT_STATE_PREPAREING);
        GSYVideoManager.instance().prepare(getContext(), mUrl, mSurface, this);
    }

    private void clickStartIcon() {
        if (mUrl == null) return;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager.instance().pause();
            setState(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().start();
            setState(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    public void onPrepared() {
        GSYVideoManager.instance().start();
        setState(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    public void onAutoCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    public void onError(int what, int extra) {
        setState(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
    }

    public void onBufferingUpdate(int percent) {
        mBuffered = percent;
    }

    public void seekTo(long position) {
        GSYVideoManager.instance().seekTo((int) position);
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        GSYVideoManager.instance().pause();
        setState(CURRENT_STATE_PAUSE);
    }

    /** MediaPlayer keeps its position while paused, so there is nothing to seek back to. */
    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        GSYVideoManager.instance().start();
        setState(CURRENT_STATE_PLAYING);
    }

    public void release() {
        GSYVideoManager.instance().release();
        setState(CURRENT_STATE_NORMAL);
    }

    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) clickStartIcon();
    }

    protected void onClickUiToggle() {
        // The bars stay until the next tap, while the library's player also hides them by itself
        // after a delay.
        int v = mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        mTopContainer.setVisibility(v);
        mBottomContainer.setVisibility(v);
        mStartButton.setVisibility(v);
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL) clickStartIcon();
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) clearFullscreenLayout();
            else startWindowFullscreen(getContext(), true, true);
        } else if (v == mBackButton && mIfCurrentIsFullscreen) {
            clearFullscreenLayout();
        }
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activity(context);
        ViewGroup vp = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) vp.removeView(old);
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar && bar != null) bar.hide();
        mHidStatusBar |= statusBar;
        mHidActionBar |= actionBar && bar != null;
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        full.setId(FULLSCREEN_ID);
        full.setBackgroundColor(Color.BLACK);
        full.mSmall = this;
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mTitleTextView.setText(mTitle);
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mProgressListener = mProgressListener;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mRotateViewAuto = mRotateViewAuto;
        full.mAutoFullWithSize = mAutoFullWithSize;
        full.mBuffered = mBuffered;
        mFull = full;
        vp.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.takeOver(mCurrentState);
        removeCallbacks(progressTask);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        return full;
    }

    /** Called on the fullscreen copy: hands playback back to the normal player. */
    public void clearFullscreenLayout() {
        if (mSmall != null) mSmall.resolveNormalVideoShow(this, (ViewGroup) getParent(), (GSYVideoPlayer) this);
    }

    /** Called on the normal player with the fullscreen copy (oldF) and its parent. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        GSYBaseVideoPlayer full = gsyVideoPlayer;
        full.removeCallbacks(full.progressTask);
        mFull = null;
        mBuffered = full.mBuffered;
        takeOver(full.mCurrentState);
        if (oldF != null && vp != null) vp.removeView(oldF);
        Activity activity = activity(getContext());
        if (mHidStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mHidActionBar) ((AppCompatActivity) activity).getSupportActionBar().show();
        mHidStatusBar = mHidActionBar = false;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    /** Landscape opens window fullscreen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mFull == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else {
            if (mFull != null && !isVerticalFullByVideoSize()) mFull.clearFullscreenLayout();
            if (orientationUtils != null) orientationUtils.setEnable(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        if (!mIsTouchWiget) return true;
        GSYVideoManager m = GSYVideoManager.instance();
        float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mChangePosition = mChangeVolume = mBrightness = false;
                mDownPosition = m.getCurrentPosition();
                mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mDownBrightness = activity(getContext()).getWindow().getAttributes().screenBrightness;
                if (mDownBrightness < 0) mDownBrightness = 0.5f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mChangePosition && !mChangeVolume && !mBrightness && Math.hypot(dx, dy) > 40) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        mChangePosition = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
                    } else if (mDownX > w / 2f) {
                        mChangeVolume = true;
                    } else {
                        mBrightness = true;
                    }
                }
                if (mChangePosition) {
                    int duration = m.getDuration();
                    mSeekTimePosition = Math.max(0, Math.min(duration, mDownPosition + (int) (dx / w * duration)));
                    showHint(stringForTime(mSeekTimePosition) + "/" + stringForTime(duration));
                } else if (mChangeVolume) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, mDownVolume - (int) (dy * 3 / h * max)));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showHint("音量 " + volume * 100 / Math.max(1, max) + "%");
                } else if (mBrightness) {
                    Window window = activity(getContext()).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy * 3 / h));
                    window.setAttributes(lp);
                    showHint("亮度 " + (int) (lp.screenBrightness * 100) + "%");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChangePosition) seekTo(mSeekTimePosition);
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                break;
        }
        return true;
    }

    private void showHint(String text) {
        // Drag feedback is one text hint inside this view, where the library's standard player
        // opens separate dialogs for seek, volume and brightness.
        if (mHint == null) {
            mHint = new TextView(getContext());
            mHint.setTextColor(Color.WHITE);
            mHint.setBackgroundColor(0x99000000);
            mHint.setPadding(30, 20, 30, 20);
            addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mHint.setText(text);
        mHint.setVisibility(VISIBLE);
    }

    private void hideHint() {
        if (mHint != null) mHint.setVisibility(GONE);
    }

    protected void dismissProgressDialog() {
        hideHint();
    }

    protected void dismissVolumeDialog() {
        hideHint();
    }

    protected void dismissBrightnessDialog() {
        hideHint();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        seekTo((long) seekBar.getProgress() * GSYVideoManager.instance().getDuration() / seekBar.getMax());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (GSYVideoManager.instance().getListener() == this) GSYVideoManager.instance().setDisplay(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (GSYVideoManager.instance().getListener() == this) GSYVideoManager.instance().setDisplay(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static String stringForTime(int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
