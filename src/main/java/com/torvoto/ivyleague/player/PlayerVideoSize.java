package com.torvoto.ivyleague.player;

/**
 * Picture size of the playing video and its sample (pixel) aspect ratio.
 */
public class PlayerVideoSize {
    private final int width, height, sarNum, sarDen;

    public PlayerVideoSize(int width, int height, int sarNum, int sarDen) {
        this.width = width;
        this.height = height;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSarNum() {
        return sarNum;
    }

    public int getSarDen() {
        return sarDen;
    }
}
