package org.cocos2dx.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Stand-in for the engine's video player view: an android.media.MediaPlayer plays the builder's
 * video (no picture is drawn) in a view placed at (x, y, w, h) in the game view, or over the full
 * screen size when full screen is on. Each change reaches the listener as an AVGVideoHelper EVENT_
 * code: playing once prepared and on resume, paused, stopped, completed, error, and clicked on a tap.
 */
public class AVGVideoPlayer extends View implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final AVGVideoExtractorRendererBuilder mBuilder;
    private final boolean mFullScreen;
    private final int mX, mY, mWidth, mHeight, mFullScreenWidth, mFullScreenHeight;
    private float mVolume;
    private int mVideoId;
    private AVGVideoStateListener mListener;

    public AVGVideoPlayer(Activity activity, AVGVideoExtractorRendererBuilder builder, float volume,
                          boolean fullScreen, boolean keepAspect, int x, int y, int w, int h, int fsW, int fsH) {
        super(activity);
        mBuilder = builder;
        mVolume = volume;
        mFullScreen = fullScreen;
        mX = x;
        mY = y;
        mWidth = w;
        mHeight = h;
        mFullScreenWidth = fsW;
        mFullScreenHeight = fsH;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        setOnClickListener(this);
        fixVideoSize();
    }

    public void setVideoId(int videoId) {
        mVideoId = videoId;
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void setListener(AVGVideoStateListener listener) {
        mListener = listener;
    }

    public void play() {
        try {
            mBuilder.buildSource(mPlayer);
            mPlayer.setVolume(mVolume, mVolume);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            report(AVGVideoHelper.EVENT_ERROR);
        }
    }

    public void pause() {
        mPlayer.pause();
        report(AVGVideoHelper.EVENT_PAUSED);
    }

    public void resume() {
        mPlayer.start();
        report(AVGVideoHelper.EVENT_PLAYING);
    }

    public void stop() {
        mPlayer.stop();
        report(AVGVideoHelper.EVENT_STOPPED);
    }

    public void seekTo(float sec) {
        mPlayer.seekTo((int) (sec * 1000));
    }

    public void setVolume(float volume) {
        mVolume = volume;
        mPlayer.setVolume(volume, volume);
    }

    /**
     * Places the view at its rectangle, or over the full screen size.
     */
    public void fixVideoSize() {
        FrameLayout.LayoutParams params = mFullScreen
                ? new FrameLayout.LayoutParams(mFullScreenWidth, mFullScreenHeight)
                : new FrameLayout.LayoutParams(mWidth, mHeight);
        params.leftMargin = mFullScreen ? 0 : mX;
        params.topMargin = mFullScreen ? 0 : mY;
        setLayoutParams(params);
    }

    /**
     * While the game is in the background the screen need not stay on for the video.
     */
    public void setBackgrounded(boolean backgrounded) {
        setKeepScreenOn(!backgrounded);
    }

    public void destory() {
        mListener = null;
        mPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        setKeepScreenOn(true);
        report(AVGVideoHelper.EVENT_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        report(AVGVideoHelper.EVENT_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        report(AVGVideoHelper.EVENT_ERROR);
        return true;
    }

    @Override
    public void onClick(View view) {
        report(AVGVideoHelper.EVENT_CLICKED);
    }

    private void report(int event) {
        if (mListener != null) {
            mListener.onVideoEvent(mVideoId, event);
        }
    }
}
