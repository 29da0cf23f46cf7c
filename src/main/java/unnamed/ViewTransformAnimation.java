/*
 * Holds transform values for one view (alpha, pivot, rotations, scale, translation) and applies
 * them through a zero-length Animation that stays in effect after it ends, so the view draws
 * transformed without any change to its layout. get() attaches one instance per view and keeps it
 * in a weak map. Each transform setter records the old on-screen bounds, stores the value, then
 * invalidates the parent over the union of old and new bounds. buildMatrix turns the stored values
 * into a Matrix, which computeBounds uses for dirty areas and applyTransformation uses when
 * drawing.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Parsed from the string form of the platform SDK level; true below 11.
     */
    public static final boolean isLegacySdk = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    /**
     * Weak keys let a view and its entry be collected; each value is the instance last attached to
     * that view.
     */
    private static final WeakHashMap instances = new WeakHashMap();
    private final WeakReference viewRef;
    private final Camera camera = new Camera();
    /**
     * Once either pivot is set, both stored pivots are used, so setting only pivotX leaves the Y
     * pivot at its stored value, 0 unless set, instead of the centre.
     */
    private boolean pivotSet;
    private float alpha = 1.0f;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;
    /**
     * Bounds before the latest change, filled by refreshBounds and merged into the next
     * invalidation.
     */
    private final RectF boundsRect = new RectF();
    private final RectF dirtyRect = new RectF();
    private final Matrix matrix = new Matrix();

    public static ViewTransformAnimation get(View view) {
        ViewTransformAnimation animation;
        Object instance = instances.get(view);
        // A cached instance is reused only while it is still the view's current animation;
        // otherwise a new one, with default values, is created and attached.
        if (instance == null || instance != view.getAnimation()) {
            animation = new ViewTransformAnimation(view);
            instances.put(view, animation);
        } else {
            animation = (ViewTransformAnimation)instance;
        }
        return animation;
    }

    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after holds the transformation instead of playing it over time.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference(view);
    }

    /**
     * Must run before a value changes so boundsRect holds where the view was last drawn.
     */
    private void refreshBounds() {
        View view = (View)viewRef.get();
        if (view != null) {
            computeBounds(boundsRect, view);
        }
    }

    /**
     * Repaints both the area the view leaves and the area it moves into; floor and ceil round
     * outward so partly covered pixels are included.
     */
    private void invalidateParent() {
        View view = (View)viewRef.get();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                RectF rectF = dirtyRect;
                computeBounds(rectF, view);
                rectF.union(boundsRect);
                ((View)parent).invalidate((int)Math.floor(rectF.left), (int)Math.floor(rectF.top), (int)Math.ceil(rectF.right), (int)Math.ceil(rectF.bottom));
            }
        }
    }

    private void computeBounds(RectF rectF, View view) {
        // Starts from the view's own size at the origin, maps it through the current transform,
        // then moves it to the view's layout position.
        rectF.set(0.0f, 0.0f, (float)view.getWidth(), (float)view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(rectF);
        rectF.offset((float)view.getLeft(), (float)view.getTop());
        // Keeps left <= right and top <= bottom in case the mapped edges come out reversed.
        if (rectF.right < rectF.left) {
            float right = rectF.right;
            rectF.right = rectF.left;
            rectF.left = right;
        }
        if (rectF.bottom < rectF.top) {
            float bottom = rectF.bottom;
            rectF.bottom = rectF.top;
            rectF.top = bottom;
        }
    }

    /**
     * Expects an identity matrix, which computeBounds provides by resetting; it applies rotation
     * about the pivot, then scale about the pivot, then translation.
     */
    private void buildMatrix(Matrix matrix, View view) {
        float _pivotX;
        float _pivotY;
        float width = (float)view.getWidth();
        float height = (float)view.getHeight();
        if (pivotSet) {
            _pivotX = pivotX;
        } else {
            _pivotX = width / 2.0f;
        }
        if (pivotSet) {
            _pivotY = pivotY;
        } else {
            _pivotY = height / 2.0f;
        }
        float _rotationX = rotationX;
        float _rotationY = rotationY;
        float _rotation = rotation;
        // Camera rotates about the origin, so translating by minus the pivot before and plus the
        // pivot after moves the rotation centre onto the pivot.
        if (_rotationX != 0.0f || _rotationY != 0.0f || _rotation != 0.0f) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(_rotationX);
            camera.rotateY(_rotationY);
            camera.rotateZ(-_rotation);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-_pivotX, -_pivotY);
            matrix.postTranslate(_pivotX, _pivotY);
        }
        float _scaleX = scaleX;
        float _scaleY = scaleY;
        if (_scaleX != 1.0f || _scaleY != 1.0f) {
            matrix.postScale(_scaleX, _scaleY);
            // Keeps the pivot fixed: width 100, pivotX 50, scaleX 2 moves the pivot to 100, and
            // the offset -(50/100)*(200-100) = -50 brings it back to 50.
            matrix.postTranslate(-(_pivotX / width) * (width * _scaleX - width), -(_pivotY / height) * (height * _scaleY - height));
        }
        // Added last, so translation is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        // Alpha does not change bounds, so only the view itself is invalidated.
        if (this.alpha != value) {
            alpha = value;
            View view = (View)viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float value) {
        // Also runs on the first call with an equal value, since that call switches from the
        // centre pivot to the stored pivots.
        if (!pivotSet || this.pivotX != value) {
            refreshBounds();
            pivotSet = true;
            pivotX = value;
            invalidateParent();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float value) {
        if (!pivotSet || this.pivotY != value) {
            refreshBounds();
            pivotSet = true;
            pivotY = value;
            invalidateParent();
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float value) {
        if (this.rotation != value) {
            refreshBounds();
            rotation = value;
            invalidateParent();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float value) {
        if (this.rotationX != value) {
            refreshBounds();
            rotationX = value;
            invalidateParent();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float value) {
        if (this.rotationY != value) {
            refreshBounds();
            rotationY = value;
            invalidateParent();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float value) {
        if (this.scaleX != value) {
            refreshBounds();
            scaleX = value;
            invalidateParent();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float value) {
        if (this.scaleY != value) {
            refreshBounds();
            scaleY = value;
            invalidateParent();
        }
    }

    /**
     * Scroll is not stored here but read from and written to the view; 0 once the view is gone.
     */
    public int getScrollX() {
        View view = (View)viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public void setScrollX(int scrollX) {
        View view = (View)viewRef.get();
        if (view != null) {
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    public int getScrollY() {
        View view = (View)viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public void setScrollY(int scrollY) {
        View view = (View)viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float value) {
        if (this.translationX != value) {
            refreshBounds();
            translationX = value;
            invalidateParent();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float value) {
        if (this.translationY != value) {
            refreshBounds();
            translationY = value;
            invalidateParent();
        }
    }

    public float getX() {
        View view = (View)viewRef.get();
        // Layout left plus translation: left 40 and translationX 10 give 50.
        return view == null ? 0.0f : ((float)view.getLeft()) + translationX;
    }

    public void setX(float value) {
        View view = (View)viewRef.get();
        if (view != null) {
            // Reverses getX: setX(80) with left 40 stores translationX 40.
            setTranslationX(value - ((float)view.getLeft()));
        }
    }

    public float getY() {
        View view = (View)viewRef.get();
        return view == null ? 0.0f : ((float)view.getTop()) + translationY;
    }

    public void setY(float value) {
        View view = (View)viewRef.get();
        if (view != null) {
            setTranslationY(value - ((float)view.getTop()));
        }
    }

    /**
     * Called by the framework when the view draws with this animation; writes the stored alpha and
     * matrix into the Transformation, and applies nothing once the view has been collected.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = (View)viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            Matrix matrix = t.getMatrix();
            buildMatrix(matrix, view);
        }
    }
}
