/*
 * Plays local audio files through one shared, static MediaPlayer. play releases any earlier
 * player, checks that the file exists, prepares the new player synchronously, starts it and
 * reports through the listener passed in. pausePlay and destory act on whichever player is
 * current. The listener is kept in static state and receives buffering and pause events until
 * destory clears it.
 */
package com.evmevik.dataoffice1.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * 音频播放：同一时间只有一个 MediaPlayer，play 会先释放上一个。
 */
public class PlayEngine {
    private static final String TAG = "PlayEngine";
    /**
     * Null whenever nothing is loaded; pausePlay and destory check it before use.
     */
    private static MediaPlayer mediaPlayer;
    private static PlayListener playListener;

    public interface PlayListener {
        void onStart(boolean isExsitFile);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onPause(int position, boolean isPause);
    }

    /**
     * 从头播放 path 指向的音频；onCompletionListener 可为 null。
     */
    public static void play(String path, MediaPlayer.OnCompletionListener onCompletionListener, PlayListener listener) {
        // Releasing the earlier player also clears the stored listener, so the new listener has to
        // be stored after this call, never before.
        destory();
        playListener = listener;
        // A null path or a missing file reports onStart(false) and returns without creating a
        // player.
        if (path == null || !new File(path).exists()) {
            if (listener != null) {
                listener.onStart(false);
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // Reads the static field when each event fires instead of capturing listener, so
            // events stop as soon as destory clears it.
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                if (playListener != null) {
                    playListener.onBufferingUpdate(mp, percent);
                }
            });
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            // prepare blocks until the file is ready; start and onStart(true) follow only if it
            // returned without throwing.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (listener != null) {
                listener.onStart(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "play failed: " + path, e);
            // Any failure in setup, prepare or start releases the half-built player and clears the
            // listener; no onStart call is made in this case.
            destory();
        }
    }

    /**
     * 暂停当前播放
     */
    public static void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playListener != null) {
                // The position is read after pausing, in milliseconds as MediaPlayer reports it.
                playListener.onPause(mediaPlayer.getCurrentPosition(), true);
            }
        }
    }

    /**
     * 停止并释放播放器
     */
    public static void destory() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playListener = null;
    }
}
