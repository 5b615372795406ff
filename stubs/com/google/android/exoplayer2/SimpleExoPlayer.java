/* Stand-in for ExoPlayer r2.0 (not served in this form): only what the app calls. */
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing on screen: on a background thread it opens the prepared media and reads it to its end.
 * Its listeners hear that it plays, or that it failed, on the thread that made the player.
 */
public final class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private volatile Thread loader;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        loader = null;
        play();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        play();
    }

    public void release() {
        mediaSource = null;
        loader = null;
    }

    private void play() {
        if (!playWhenReady || mediaSource == null || loader != null) {
            return;
        }
        final MediaSource source = mediaSource;
        loader = new Thread(() -> {
            Thread load = Thread.currentThread();
            try (InputStream in = source.open()) {
                tell(load, null);
                byte[] buffer = new byte[4096];
                while (loader == load && in.read(buffer) != -1) {
                }
            } catch (IOException e) {
                tell(load, new ExoPlaybackException(e));
            }
        });
        loader.start();
    }

    private void tell(Thread load, ExoPlaybackException error) {
        handler.post(() -> {
            if (loader != load) {
                return;
            }
            for (EventListener listener : listeners) {
                if (error == null) {
                    listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                } else {
                    listener.onPlayerError(error);
                }
            }
        });
    }
}
