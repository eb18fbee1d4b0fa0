// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the one android.media.MediaPlayer shared by
// the normal and the fullscreen player view; its events go to the view now showing.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.Surface;
import android.view.Window;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static GSYVideoManager instance;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private GSYBaseVideoPlayer listener;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    /** Leaves window fullscreen if the activity shows it; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        View full = ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT).findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID);
        if (!(full instanceof GSYBaseVideoPlayer)) return false;
        ((GSYBaseVideoPlayer) full).clearFullscreenLayout();
        return true;
    }

    public void prepare(Context context, String url, Surface surface, GSYBaseVideoPlayer listener) {
        release();
        this.listener = listener;
        // The library plays through IJKPlayer by default, while this stub uses the platform
        // MediaPlayer, so supported formats and error codes follow MediaPlayer.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public GSYBaseVideoPlayer getListener() {
        return listener;
    }

    public void setListener(GSYBaseVideoPlayer listener) {
        this.listener = listener;
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public void start() {
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        if (prepared) mediaPlayer.pause();
    }

    public void seekTo(int position) {
        if (prepared) mediaPlayer.seekTo(position);
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isVertical() {
        return prepared && mediaPlayer.getVideoHeight() > mediaPlayer.getVideoWidth();
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        listener = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) listener.onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (listener != null) listener.onError(what, extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) listener.onBufferingUpdate(percent);
    }
}
