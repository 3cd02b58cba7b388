package cn.com.zalrivik.venvy.animation.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Holds view-property values (alpha, pivot, rotation, scale, translation) and applies them through
 * the Transformation on every frame. A zero duration with fill-after keeps the result in place, so
 * the values act as a lasting state and are not timed.
 */
public final class ViewPropertyAnimation extends Animation {
    /**
     * Build.VERSION.SDK is a string, so it is parsed to an int before being compared with the API
     * level.
     */
    public static final boolean IS_PRE_HONEYCOMB =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;// <3.0


    /**
     * Weak keys let an unreachable view be collected. The value refers to its view only weakly, so
     * an entry does not pin its own key.
     */
    private static final WeakHashMap<View, ViewPropertyAnimation> VIEW_ANIMATIONS =
            new WeakHashMap<>();

    /**
     * Returns a {@code ViewPropertyAnimation} for a given {@link View}.  Repeated calls to this
     * method for the same {@link View} return the same {@code ViewPropertyAnimation} as long as
     * it is still the view's current animation.
     */
    public static ViewPropertyAnimation wrap(View view) {
        ViewPropertyAnimation animation = VIEW_ANIMATIONS.get(view);
        // A cached wrapper is reused only while it is still the view's installed animation. If
        // something else replaced it, a new wrapper starts from default values, and earlier
        // settings are not carried over.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewPropertyAnimation(view);
            VIEW_ANIMATIONS.put(view, animation);
        }
        return animation;
    }

    private final Camera camera = new Camera();

    private float mAlpha = 1.0f;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;

    private final RectF boundsBefore = new RectF();
    private final RectF boundsAfter = new RectF();

    private final Matrix matrix = new Matrix();

    private boolean pivotSet;

    private final WeakReference<View> viewRef;

    private ViewPropertyAnimation(View view) {
        super();
        setDuration(0);
        setFillAfter(true);
        // Installing itself is what makes applyTransformation run, and wrap() depends on
        // view.getAnimation() returning this instance.
        view.setAnimation(this);
        // Weak reference, so every method re-reads it: with the view gone, setters do nothing and
        // the view getters return 0.
        viewRef = new WeakReference<>(view);
    }


    /**
     * Composes rotation, then scale, then translation onto m. The pivot is the view centre until
     * setPivotX or setPivotY is called. When a rotation is set, camera.getMatrix overwrites m, so
     * anything already in m is dropped.
     */
    private void applyTransformMatrix(Matrix m, View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        boolean pivotSet = this.pivotSet;
        float pX = pivotSet ? pivotX : w / 2f;
        float pY = pivotSet ? pivotY : h / 2f;

        // If any transformations are set, apply them to the given matrix.
        float rX = rotationX;
        float rY = rotationY;
        float r = rotation;
        if (rX != 0 || rY != 0 || r != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rX);
            camera.rotateY(rY);
            camera.rotateZ(-r);
            camera.getMatrix(m);
            camera.restore();
            // Camera rotates about the origin. This pre/post translate pair moves that origin to
            // the pivot.
            m.preTranslate(-pX, -pY);
            m.postTranslate(pX, pY);
        }

        float sX = scaleX;
        float sY = scaleY;
        if (sX != 1.0f || sY != 1.0f) {
            m.postScale(sX, sY);
            // Keeps the pivot fixed while scaling. Example: w = 100, pX = 50, sX = 2 gives a shift
            // of -(0.5 * 100) = -50, so the point at 50 maps to 100 - 50 = 50.
            m.postTranslate(-(pX / w) * (sX * w - w), -(pY / h) * (sY * h - h));
        }
        // Translation comes last, so it is in plain parent pixels and is neither scaled nor
        // rotated.
        m.postTranslate(translationX, translationY);
    }

    /**
     * Result is in the parent's coordinates. It uses the shared matrix field, so two calls must
     * not overlap.
     */
    private void computeBounds(RectF b, View view) {
        b.set(0, 0, view.getWidth(), view.getHeight());

        Matrix matrix = this.matrix;
        matrix.reset();
        applyTransformMatrix(matrix, view);
        matrix.mapRect(b);
        // mapRect yields view-local coordinates. Offsetting by left/top puts them in the space the
        // parent's invalidate expects.
        b.offset(view.getLeft(), view.getTop());

        // After transformation we may end up with left > right, or top > bottom.
        // Account for this by swapping the values if necessary.
        if (b.right < b.left) {
            float left = b.right;
            b.right = b.left;
            b.left = left;
        }
        if (b.bottom < b.top) {
            float top = b.top;
            b.top = b.bottom;
            b.bottom = top;
        }
    }

    /**
     * Captures current bounds into boundsBefore. These bounds are used to determine any size
     * changes after transformations are applied.
     */
    private void captureBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(boundsBefore, view);
        }
    }

    /**
     * First computes current bounds and then unions them to the boundsBefore. This way we have a
     * compound bounds of before state and after state of the transformation. These bounds
     * are then used to invalidate parent to ensure the view is properly redrawn.
     */
    private void invalidateBounds() {
        View view = viewRef.get();
        // Without a parent nothing is invalidated, but the new values are still read on the next
        // draw.
        if (view != null && view.getParent() != null) {
            RectF b = this.boundsAfter;
            computeBounds(b, view);
            // The rounding below goes outward (floor for left/top, ceil for right/bottom) so that
            // partly covered edge pixels are redrawn too.
            b.union(boundsBefore);
            ((View) view.getParent())
                    .invalidate((int) Math.floor(b.left), (int) Math.floor(b.top),
                            (int) Math.ceil(b.right), (int) Math.ceil(b.bottom));
        }
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime is ignored: every frame yields the current property values.
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(mAlpha);
            applyTransformMatrix(t.getMatrix(), view);
        }
    }

    /**
     * The alpha of this view.
     *
     * @see #setAlpha(float)
     */
    public final float getAlpha() {
        return mAlpha;
    }

    /**
     * The x-coordinate of this view's pivot.
     *
     * @see #setPivotX(float)
     */
    public final float getPivotX() {
        return pivotX;
    }

    /**
     * The y-coordinate of this view's pivot.
     *
     * @see #setPivotY(float)
     */
    public final float getPivotY() {
        return pivotY;
    }

    /**
     * The degrees this view is rotated around the z axis.
     *
     * @see #setRotation(float)
     */
    public final float getRotation() {
        return rotation;
    }

    /**
     * The degrees this view is rotated around the x axis.
     *
     * @see #setRotationX(float)
     */
    public final float getRotationX() {
        return rotationX;
    }

    /**
     * The degrees this view is rotated around the y axis.
     *
     * @see #setRotationY(float)
     */
    public final float getRotationY() {
        return rotationY;
    }

    /**
     * Returns the scale factor applied in the x axis.
     *
     * @see #setScaleX(float)
     */
    public final float getScaleX() {
        return scaleX;
    }

    /**
     * Returns the scale factor applied in the y axis.
     *
     * @see #setScaleY(float)
     */
    public final float getScaleY() {
        return scaleY;
    }

    /**
     * The horizontal scroll position of this view.
     *
     * @see android.view.View#getScrollX()
     */
    public final int getScrollX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    /**
     * The vertical scroll position of this view.
     *
     * @see android.view.View#getScrollY()
     */
    public final int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    /**
     * The horizontal location of this view along the x axis.
     *
     * @see #setTranslationX(float)
     */
    public final float getTranslationX() {
        return translationX;
    }

    /**
     * The vertical location of this view along the y axis.
     *
     * @see #setTranslationY(float)
     */
    public final float getTranslationY() {
        return translationY;
    }

    /**
     * The visual x position of this view, in pixels.
     *
     * @see #setX(float)
     */
    public final float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    /**
     * The visual y position of this view, in pixels.
     *
     * @see #setY(float)
     */
    public final float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * Sets the opacity of the view to a value from 0 to 1, where 0 means the view is completely
     * transparent and 1 means the view is completely opaque.
     */
    public final void setAlpha(float alpha) {
        // Alpha does not change bounds, so a plain invalidate of the view is enough and no bounds
        // capture is needed.
        if (mAlpha != alpha) {
            mAlpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * The x location of the point around which the view is
     * {@link #setRotation(float) rotated}.
     * By default, the pivot point is centered on the object.
     * Setting this property updates the object's transformation immediately.
     */
    public final void setPivotX(float pivotX) {
        // The first call always runs, even with an equal value, because it switches from the
        // centre pivot to an explicit one. It sets pivotSet for both axes: setPivotX(10) on a
        // 100x100 view moves the y pivot from 50 to pivotY, which is 0 if never set.
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    /**
     * The y location of the point around which the view is {@link #setRotation(float) rotated}.
     * By default, the pivot point is centered on the object. Setting this property updates the
     * object's transformation immediately.
     */
    public final void setPivotY(float pivotY) {
        // Same rule as setPivotX. Calling this alone also pins pivotX to its stored value.
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    /**
     * The degrees that the view is rotated around the pivot point.
     * Increasing values result in clockwise rotation from the initial rotation of
     * 0 degrees. The default pivot point is the center of the view.
     */
    public final void setRotation(float rotation) {
        // All transform setters follow the same order: capture bounds with the old value, assign,
        // then invalidate the union. Capturing after the assignment would make both rects equal
        // and leave stale pixels where the view used to be.
        if (this.rotation != rotation) {
            captureBounds();
            this.rotation = rotation;
            invalidateBounds();
        }
    }

    /**
     * The degrees that the view is rotated around the horizontal axis through the pivot point.
     * The default pivot point is the center of the view.
     */
    public final void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    /**
     * The degrees that the view is rotated around the vertical axis through the pivot point. The
     * default pivot point is the center of the view.
     */
    public final void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    /**
     * Sets the amount that the view is scaled in x around the pivot point.
     * <p/>
     * <p>By default, the pivot point is centered on the object.
     */
    public final void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    /**
     * Sets the amount that the view is scaled in y around the pivot point.
     * <p/>
     * <p>By default, the pivot point is centered on the object.
     */
    public final void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    /**
     * The horizontal location of this view along the x axis.
     */
    public final void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    /**
     * The vertical location of this view along the y axis.
     */
    public final void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    /**
     * Sets the visual x position of this view, in pixels. This is equivalent to setting the
     * {@link #setTranslationX(float) translationX} property to the difference between the x
     * value passed in and the current left position of the view.
     */
    public final void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // x is in parent coordinates. Example: left 30 and x 100 give translationX 70.
            setTranslationX(x - view.getLeft());
        }
    }

    /**
     * Sets the visual y position of this view, in pixels. This is equivalent to setting the
     * {@link #setTranslationY(float) translationY} property to the difference between the y
     * value passed in and the current top position of the view.
     */
    public final void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

}
