/*
 * Frames the focused view of a TV screen with a rounded, shadowed border drawn by a full-size view
 * laid over the content. A caller builds it through Builder.asColor() and ColorBuilder, then calls
 * onFocus for each newly focused view. onFocus scales the old view back to 1 and the new one up,
 * records where the border is drawn now, and starts a move animator; when that move ends without
 * being cancelled, a shimmer animator runs. Both animators only store their progress in mMove and
 * mSweep and invalidate. onDraw recomputes the target rectangle on every frame and interpolates
 * toward it, and onPreDraw redraws when the target moves after a move has finished.
 */
package com.torvoto.ivyleague.focus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Focus frame of the TV screens: a view laid over the content that draws a rounded border with a
 * shadow around the focused view, slides to each newly focused view, scales it and, unless
 * noShimmer was set, sweeps a shimmer over it once it arrives.
 */
public class FocusBorder extends View implements ValueAnimator.AnimatorUpdateListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * mPaint strokes the border and carries the shadow layer; mShimmerPaint uses the default FILL
     * style and gets a new gradient shader on each shimmer frame.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The builder is held by reference, so durations, padding and the shimmer settings are read
     * from it at each use, while the paint settings are copied once in the constructor.
     */
    private final ColorBuilder mConfig;
    /**
     * Reused integer rectangle for the focused view's bounds, so target() allocates nothing per
     * frame.
     */
    private final Rect mTmp = new Rect();
    /**
     * mFrom is the start of the current move, mTo the target recomputed by target(), and mRect the
     * rectangle last drawn; mRect stays empty until the first successful target().
     */
    private final RectF mFrom = new RectF();
    private final RectF mTo = new RectF();
    private final RectF mRect = new RectF();
    /**
     * mFromRadius is the corner radius at the start of the move; mRadius is the radius last drawn.
     */
    private float mFromRadius;
    private float mRadius;
    private View mFocused;
    /**
     * Always set together with mFocused in onFocus, so target() can read it once mFocused is
     * non-null.
     */
    private Options mOptions;
    private ValueAnimator mMoveAnim;
    private ValueAnimator mShimmerAnim;
    // The progress of the move from mFrom to the focused view.
    private float mMove = 1f;
    // The progress of the shimmer, -1 when there is none.
    private float mSweep = -1f;

    /**
     * Private: instances come only from ColorBuilder.build. The widths go through applyDimension,
     * so borderWidth(COMPLEX_UNIT_DIP, 2) on a density of 2.0 gives a 4 px stroke; the shadow has
     * offset 0,0, so it spreads evenly on all sides.
     */
    private FocusBorder(Context context, ColorBuilder config) {
        super(context);
        mConfig = config;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(config.borderColor);
        mPaint.setStrokeWidth(TypedValue.applyDimension(config.borderUnit, config.borderWidth, dm));
        mPaint.setShadowLayer(TypedValue.applyDimension(config.shadowUnit, config.shadowWidth, dm), 0, 0, config.shadowColor);
        // Shadow layers of shapes need software drawing before API 28.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void onFocus(View focusedView, Options options) {
        // Focusing the same view again keeps its scale and only restarts the move.
        if (mFocused != null && mFocused != focusedView) {
            mFocused.animate().scaleX(1f).scaleY(1f).setDuration(mConfig.animDuration).start();
        }
        focusedView.animate().scaleX(options.scaleX).scaleY(options.scaleY).setDuration(mConfig.animDuration).start();
        mFocused = focusedView;
        mOptions = options;
        // The first focus starts in place; later ones slide from where the border is drawn.
        if (mRect.isEmpty() && target(mRect)) {
            mRadius = options.roundRadius;
        }
        // The start is the rectangle drawn right now, so a move interrupted midway continues from
        // where the border is instead of jumping.
        mFrom.set(mRect);
        mFromRadius = mRadius;
        // cancel() also delivers onAnimationEnd, which is why the move listener tracks
        // cancellation and the shimmer's end listener resets mSweep and redraws.
        if (mMoveAnim != null) {
            mMoveAnim.cancel();
        }
        if (mShimmerAnim != null) {
            mShimmerAnim.cancel();
        }
        mMove = 0f;
        mSweep = -1f;
        // A new animator for each focus change; the duration is read from the builder.
        mMoveAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(mConfig.animDuration);
        mMoveAnim.addUpdateListener(this);
        if (mConfig.shimmer) {
            mMoveAnim.addListener(new AnimatorListenerAdapter() {
                // Set by cancel(), which also calls onAnimationEnd afterwards; without it a move
                // replaced by a newer focus would still start a shimmer.
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled) {
                        shimmer();
                    }
                }
            });
        }
        mMoveAnim.start();
    }

    /**
     * INVISIBLE rather than GONE: the view keeps its place and size over the parent.
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Runs once per completed move; its end listener sets mSweep back to -1 and redraws so the
     * band disappears.
     */
    private void shimmer() {
        mShimmerAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(mConfig.shimmerDuration);
        mShimmerAnim.addUpdateListener(this);
        mShimmerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSweep = -1f;
                invalidate();
            }
        });
        mShimmerAnim.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // One listener serves both animators, so it tells them apart by identity.
        if (animation == mMoveAnim) {
            mMove = animation.getAnimatedFraction();
        } else if (animation == mShimmerAnim) {
            mSweep = animation.getAnimatedFraction();
        }
        invalidate();
    }

    /**
     * The focused view's bounds in this view, at the scale it is animating to, padding included.
     * False while it is out of the window, as when it was recycled.
     */
    private boolean target(RectF out) {
        if (mFocused == null || !mFocused.isAttachedToWindow()) {
            return false;
        }
        mTmp.set(0, 0, mFocused.getWidth(), mFocused.getHeight());
        ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(mFocused, mTmp);
        float px = mTmp.left + mFocused.getPivotX();
        float py = mTmp.top + mFocused.getPivotY();
        float sx = mOptions.scaleX;
        float sy = mOptions.scaleY;
        float pad = mConfig.padding;
        // Scales about the pivot with the target scale, not the current one, so the frame heads to
        // the final size while the view grows. Example: left 100, width 200, pivot 100, scale 1.2,
        // padding 4 gives px 200, left 200 − 120 − 4 = 76, right 200 + 120 + 4 = 324.
        out.set(px - mFocused.getPivotX() * sx - pad, py - mFocused.getPivotY() * sy - pad,
                px + (mTmp.width() - mFocused.getPivotX()) * sx + pad, py + (mTmp.height() - mFocused.getPivotY()) * sy + pad);
        // Moves from the parent's coordinates into this view's.
        out.offset(-getLeft(), -getTop());
        return true;
    }

    @Override
    public boolean onPreDraw() {
        // It follows the focused view when that moves without a new focus, as while its list scrolls.
        if (mMove == 1f && target(mTo) && !mTo.equals(mRect)) {
            invalidate();
        }
        // True lets the draw pass go on.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pre-draw listener lives only while attached, so it is not left on a tree observer
        // after removal.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing on a frame where there is no focused view or it has left the window.
        if (!target(mTo)) {
            return;
        }
        if (mMove < 1f) {
            // Linear interpolation against a target recomputed on every frame, so a move also
            // follows a view that scrolls meanwhile. Example: mFrom.left 76, mTo.left 376, mMove
            // 0.5 gives 226.
            mRect.set(mFrom.left + (mTo.left - mFrom.left) * mMove, mFrom.top + (mTo.top - mFrom.top) * mMove,
                    mFrom.right + (mTo.right - mFrom.right) * mMove, mFrom.bottom + (mTo.bottom - mFrom.bottom) * mMove);
        } else {
            mRect.set(mTo);
        }
        // At mMove 1 this equals the target radius; at 0 it is the radius the move started from.
        mRadius = mFromRadius + (mOptions.roundRadius - mFromRadius) * mMove;
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        if (mSweep >= 0f) {
            // The band is a third of the width, and x runs from left − band at mSweep 0 to right +
            // band at mSweep 1, so the glow enters and leaves fully outside the frame. Example:
            // width 300 gives band 100 and x from left − 100 to right + 100.
            float band = mRect.width() / 3f;
            float x = mRect.left - band + mSweep * (mRect.width() + 2 * band);
            // Transparent, colour, transparent over x ± band; CLAMP keeps everything outside the
            // band transparent.
            mShimmerPaint.setShader(new LinearGradient(x - band, 0, x + band, 0,
                    new int[]{0, mConfig.shimmerColor, 0}, null, Shader.TileMode.CLAMP));
            // The filled round rectangle keeps the shimmer inside the border's shape.
            canvas.drawRoundRect(mRect, mRadius, mRadius, mShimmerPaint);
        }
    }

    /**
     * How the focused view is framed: its target scale and the border's corner radius in px.
     */
    public static class Options {
        /**
         * Read directly by FocusBorder in the same file; no getters.
         */
        final float scaleX;
        final float scaleY;
        final float roundRadius;

        Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    public static class OptionsFactory {
        public static Options get(float scaleX, float scaleY) {
            // Radius 0 gives square corners.
            return get(scaleX, scaleY, 0f);
        }

        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }

    public static class Builder {
        /**
         * Starts a ColorBuilder with its defaults.
         */
        public ColorBuilder asColor() {
            return new ColorBuilder();
        }
    }

    /**
     * Settings of a plain colour border. Widths take a TypedValue unit (1 = dp); padding is in px.
     */
    public static class ColorBuilder {
        /**
         * Unset colours stay 0, which is a fully transparent colour int; unset widths and padding
         * stay 0.
         */
        private int borderColor;
        private int shadowColor;
        private int shimmerColor = 0x66FFFFFF;
        private int borderUnit = TypedValue.COMPLEX_UNIT_DIP;
        private int shadowUnit = TypedValue.COMPLEX_UNIT_DIP;
        private float borderWidth;
        private float shadowWidth;
        private float padding;
        /**
         * Milliseconds, as ValueAnimator and ViewPropertyAnimator take them; animDuration drives
         * both the scale animations and the move.
         */
        private long animDuration = 300;
        private long shimmerDuration = 1000;
        private boolean shimmer = true;

        public ColorBuilder borderColor(int color) {
            borderColor = color;
            return this;
        }

        /**
         * unit is a TypedValue COMPLEX_UNIT_* constant passed to applyDimension.
         */
        public ColorBuilder borderWidth(int unit, float width) {
            borderUnit = unit;
            borderWidth = width;
            return this;
        }

        public ColorBuilder shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        public ColorBuilder shadowWidth(int unit, float width) {
            shadowUnit = unit;
            shadowWidth = width;
            return this;
        }

        /**
         * Added in px on each side of the scaled bounds in target().
         */
        public ColorBuilder padding(float padding) {
            this.padding = padding;
            return this;
        }

        public ColorBuilder animDuration(long duration) {
            animDuration = duration;
            return this;
        }

        public ColorBuilder shimmerColor(int color) {
            shimmerColor = color;
            return this;
        }

        public ColorBuilder shimmerDuration(long duration) {
            shimmerDuration = duration;
            return this;
        }

        public ColorBuilder noShimmer() {
            shimmer = false;
            return this;
        }

        /**
         * Lays the border over the activity's content view.
         */
        public FocusBorder build(Activity activity) {
            // android.R.id.content is the container holding the activity's content view.
            return build((ViewGroup) activity.findViewById(android.R.id.content));
        }

        /**
         * Lays the border over the given container, which must hold the views it frames.
         */
        public FocusBorder build(ViewGroup parent) {
            FocusBorder border = new FocusBorder(parent.getContext(), this);
            // MATCH_PARENT and added last, so it covers the whole parent and draws above the
            // children already there.
            parent.addView(border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return border;
        }
    }
}
