package com.torvoto.ivyleague.player;

import android.view.Surface;

/**
 * A page's handle on the shared SinglePlayer: it keeps the page's surface and plays sources on it.
 */
public class MediaPlayerDelegate {
    private Surface mSurface;

    public void setSurface(Surface surface) {
        mSurface = surface;
        SinglePlayer.inst().setSurface(surface);
    }

    public void setVideoPath(String path) {
        SinglePlayer.inst().open(path, mSurface);
    }

    public void start() {
        SinglePlayer.inst().start();
    }

    public void setLooping(boolean looping) {
        SinglePlayer.inst().setLooping(looping);
    }

    public long getCurrentPosition() {
        return SinglePlayer.inst().getCurrentPosition();
    }
}
