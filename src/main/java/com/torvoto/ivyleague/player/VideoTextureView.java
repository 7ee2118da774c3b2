package com.torvoto.ivyleague.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The picture of the shared player: a TextureView that keeps the video's aspect ratio (sample
 * aspect and rotation included) inside the space its parent gives it.
 */
public class VideoTextureView extends TextureView {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSarNum = 1;
    private int mSarDen = 1;
    private int mRotation;
    private SurfaceTexture mTexture;
    private Surface mSurface;

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * A Surface on the current SurfaceTexture, null until the texture is available.
     */
    public Surface getSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) {
            return null;
        }
        if (texture != mTexture) {
            mTexture = texture;
            mSurface = new Surface(texture);
        }
        return mSurface;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        mSarNum = num;
        mSarDen = den;
        requestLayout();
    }

    public void setVideoRotation(int degree) {
        mRotation = degree;
        setRotation(degree);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A quarter turn lays the unrotated picture into the swapped space.
        if (mRotation % 180 != 0) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && mSarNum > 0 && mSarDen > 0) {
            float ratio = (float) mVideoWidth * mSarNum / mSarDen / mVideoHeight;
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
