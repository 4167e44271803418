/*
 * STAND-IN for the zoomable image view com.github.chrisbanes.photoview.PhotoView
 * (com.github.chrisbanes:PhotoView).
 * Why: that library is not served by Maven Central (Central only has an old artifact with another
 * package name), so the project keeps this small view of its own, written from the app's calls:
 * the maximumScale property, setScale(float, boolean) and getScale().
 * It does the view work: the image is fitted to the view (by the XML/set scale type, fit-center
 * by default) and then scaled about the view centre through the image matrix (ScaleType.MATRIX),
 * clamped to the minimum and maximum scale; a pinch zooms about the fingers and one finger pans,
 * kept inside the view's edges.
 */
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

  public static final float DEFAULT_MIN_SCALE = 1.0f;
  public static final float DEFAULT_MAX_SCALE = 3.0f;
  public static final long ZOOM_DURATION_MS = 200L;

  // No field initialisers: ImageView's constructor calls setScaleType/setImageDrawable (from the
  // XML attributes) before this class's initialisers would run.
  private Matrix baseMatrix;
  private Matrix suppMatrix;
  private Matrix drawMatrix;
  private ScaleType fitType;
  private float minScale;
  private float maxScale;
  private ValueAnimator zoomAnimator;
  private ScaleGestureDetector scaleDetector;
  private float lastTouchX;
  private float lastTouchY;
  private int dragPointerId = -1;
  private final float[] values = new float[9];

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    baseMatrix = new Matrix();
    suppMatrix = new Matrix();
    drawMatrix = new Matrix();
    minScale = DEFAULT_MIN_SCALE;
    maxScale = DEFAULT_MAX_SCALE;
    if (fitType == null) {
      fitType = ScaleType.FIT_CENTER;
    }
    super.setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0f) {
          return false;
        }
        scaleTo(getScale() * factor, detector.getFocusX() - getPaddingLeft(),
            detector.getFocusY() - getPaddingTop());
        return true;
      }
    });
    updateBaseMatrix();
  }

  // ---- scale ---------------------------------------------------------------------------------

  /** The current zoom, 1 being the fitted image. */
  public float getScale() {
    if (suppMatrix == null) {
      return 1f;
    }
    suppMatrix.getValues(values);
    float sx = values[Matrix.MSCALE_X];
    float ky = values[Matrix.MSKEW_Y];
    return (float) Math.sqrt(sx * sx + ky * ky);
  }

  /** Zooms to the given scale about the view centre, clamped to [minimum, maximum]. */
  public void setScale(float scale) {
    setScale(scale, false);
  }

  /**
   * Zooms to the given scale about the view centre, clamped to [minimum, maximum]; with animate
   * the zoom runs over ZOOM_DURATION_MS, otherwise it is applied at once.
   */
  public void setScale(float scale, boolean animate) {
    setScale(scale, contentWidth() / 2f, contentHeight() / 2f, animate);
  }

  /** Zooms to the given scale about a point of the view (content coordinates). */
  public void setScale(float scale, float focalX, float focalY, boolean animate) {
    final float target = clamp(scale);
    cancelZoomAnimation();
    if (!animate) {
      scaleTo(target, focalX, focalY);
      return;
    }
    final float fx = focalX;
    final float fy = focalY;
    zoomAnimator = ValueAnimator.ofFloat(getScale(), target);
    zoomAnimator.setDuration(ZOOM_DURATION_MS);
    zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        scaleTo((Float) animation.getAnimatedValue(), fx, fy);
      }
    });
    zoomAnimator.start();
  }

  public float getMaximumScale() {
    return maxScale;
  }

  /** The largest zoom; must be above the minimum. A current zoom above it is brought down. */
  public void setMaximumScale(float maximumScale) {
    if (!(maximumScale > minScale)) {
      throw new IllegalArgumentException(
          "Maximum scale (" + maximumScale + ") must be greater than minimum scale (" + minScale + ")");
    }
    maxScale = maximumScale;
    if (getScale() > maxScale) {
      setScale(maxScale, false);
    }
  }

  public float getMinimumScale() {
    return minScale;
  }

  /** The smallest zoom; must be above 0 and below the maximum. A current zoom below it is raised. */
  public void setMinimumScale(float minimumScale) {
    if (!(minimumScale > 0f) || !(minimumScale < maxScale)) {
      throw new IllegalArgumentException(
          "Minimum scale (" + minimumScale + ") must be above 0 and less than maximum scale (" + maxScale + ")");
    }
    minScale = minimumScale;
    if (getScale() < minScale) {
      setScale(minScale, false);
    }
  }

  private float clamp(float scale) {
    return Math.max(minScale, Math.min(maxScale, scale));
  }

  /** Sets the zoom to an absolute (clamped) value about a content point, then refits the edges. */
  private void scaleTo(float scale, float focalX, float focalY) {
    if (suppMatrix == null) {
      return;
    }
    float current = getScale();
    float target = clamp(scale);
    if (current > 0f) {
      float factor = target / current;
      suppMatrix.postScale(factor, factor, focalX, focalY);
    } else {
      suppMatrix.setScale(target, target, focalX, focalY);
    }
    keepInBounds();
    applyMatrix();
  }

  private void cancelZoomAnimation() {
    if (zoomAnimator != null) {
      zoomAnimator.cancel();
      zoomAnimator = null;
    }
  }

  // ---- scale type and image changes ------------------------------------------------------------

  /**
   * The view always draws with ScaleType.MATRIX; the type given here is how the image is fitted
   * at zoom 1. MATRIX itself is not a fit and is ignored.
   */
  @Override
  public void setScaleType(ScaleType scaleType) {
    if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != fitType) {
      fitType = scaleType;
      updateBaseMatrix();
    }
    super.setScaleType(ScaleType.MATRIX);
  }

  /** The fit used at zoom 1 (the view itself draws with MATRIX). */
  @Override
  public ScaleType getScaleType() {
    return fitType != null ? fitType : ScaleType.FIT_CENTER;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    resetZoom();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    resetZoom();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    resetZoom();
  }

  /** A new image starts fitted, at zoom 1 (within [minimum, maximum]). */
  private void resetZoom() {
    if (suppMatrix == null) {
      return;
    }
    cancelZoomAnimation();
    float start = clamp(1f);
    suppMatrix.setScale(start, start, contentWidth() / 2f, contentHeight() / 2f);
    updateBaseMatrix();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Keep the zoom, centred in the new size.
    if (suppMatrix != null) {
      float scale = getScale();
      suppMatrix.setScale(scale, scale, contentWidth() / 2f, contentHeight() / 2f);
      updateBaseMatrix();
    }
  }

  private int contentWidth() {
    return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
  }

  private int contentHeight() {
    return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
  }

  private float drawableWidth(Drawable d) {
    int w = d.getIntrinsicWidth();
    return w > 0 ? w : contentWidth();
  }

  private float drawableHeight(Drawable d) {
    int h = d.getIntrinsicHeight();
    return h > 0 ? h : contentHeight();
  }

  /** Fits the image into the content area by the fit type; this is zoom 1. */
  private void updateBaseMatrix() {
    if (baseMatrix == null) {
      return;
    }
    baseMatrix.reset();
    Drawable d = getDrawable();
    float vw = contentWidth();
    float vh = contentHeight();
    if (d != null && vw > 0 && vh > 0) {
      float dw = drawableWidth(d);
      float dh = drawableHeight(d);
      if (dw > 0 && dh > 0) {
        ScaleType type = getScaleType();
        if (type == ScaleType.CENTER) {
          baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
        } else if (type == ScaleType.CENTER_CROP || type == ScaleType.CENTER_INSIDE) {
          float s = type == ScaleType.CENTER_CROP
              ? Math.max(vw / dw, vh / dh)
              : Math.min(1f, Math.min(vw / dw, vh / dh));
          baseMatrix.postScale(s, s);
          baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        } else {
          Matrix.ScaleToFit fit;
          if (type == ScaleType.FIT_START) {
            fit = Matrix.ScaleToFit.START;
          } else if (type == ScaleType.FIT_END) {
            fit = Matrix.ScaleToFit.END;
          } else if (type == ScaleType.FIT_XY) {
            fit = Matrix.ScaleToFit.FILL;
          } else {
            fit = Matrix.ScaleToFit.CENTER;
          }
          baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
        }
      }
    }
    keepInBounds();
    applyMatrix();
  }

  /** The image rectangle as drawn now, in content coordinates; null without an image. */
  public RectF getDisplayRect() {
    Drawable d = getDrawable();
    if (d == null || drawMatrix == null) {
      return null;
    }
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(suppMatrix);
    RectF rect = new RectF(0, 0, drawableWidth(d), drawableHeight(d));
    drawMatrix.mapRect(rect);
    return rect;
  }

  /**
   * Moves the zoomed image so that it does not leave a gap at an edge: an image narrower (or
   * lower) than the view is aligned as the fit type aligns it, a larger one covers the view.
   */
  private void keepInBounds() {
    RectF rect = getDisplayRect();
    float vw = contentWidth();
    float vh = contentHeight();
    if (rect == null || vw <= 0 || vh <= 0) {
      return;
    }
    ScaleType type = getScaleType();
    float dx = 0f;
    float dy = 0f;
    if (rect.width() <= vw) {
      if (type == ScaleType.FIT_START) {
        dx = -rect.left;
      } else if (type == ScaleType.FIT_END) {
        dx = vw - rect.right;
      } else {
        dx = (vw - rect.width()) / 2f - rect.left;
      }
    } else if (rect.left > 0) {
      dx = -rect.left;
    } else if (rect.right < vw) {
      dx = vw - rect.right;
    }
    if (rect.height() <= vh) {
      if (type == ScaleType.FIT_START) {
        dy = -rect.top;
      } else if (type == ScaleType.FIT_END) {
        dy = vh - rect.bottom;
      } else {
        dy = (vh - rect.height()) / 2f - rect.top;
      }
    } else if (rect.top > 0) {
      dy = -rect.top;
    } else if (rect.bottom < vh) {
      dy = vh - rect.bottom;
    }
    if (dx != 0f || dy != 0f) {
      suppMatrix.postTranslate(dx, dy);
    }
  }

  private void applyMatrix() {
    if (drawMatrix == null) {
      return;
    }
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(suppMatrix);
    setImageMatrix(drawMatrix);
  }

  // ---- touch: pinch to zoom, one finger to pan --------------------------------------------------

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (getDrawable() == null || scaleDetector == null) {
      return super.onTouchEvent(event);
    }
    scaleDetector.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        cancelZoomAnimation();
        dragPointerId = event.getPointerId(0);
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        ViewParent parent = getParent();
        if (parent != null) {
          parent.requestDisallowInterceptTouchEvent(true);
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        int index = event.findPointerIndex(dragPointerId);
        if (index < 0) {
          break;
        }
        float x = event.getX(index);
        float y = event.getY(index);
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
          suppMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
          keepInBounds();
          applyMatrix();
        }
        lastTouchX = x;
        lastTouchY = y;
        break;
      }
      case MotionEvent.ACTION_POINTER_UP: {
        int upIndex = event.getActionIndex();
        if (event.getPointerId(upIndex) == dragPointerId) {
          int newIndex = upIndex == 0 ? 1 : 0;
          dragPointerId = event.getPointerId(newIndex);
          lastTouchX = event.getX(newIndex);
          lastTouchY = event.getY(newIndex);
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        dragPointerId = -1;
        ViewParent parent = getParent();
        if (parent != null) {
          parent.requestDisallowInterceptTouchEvent(false);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          performClick();
        }
        break;
      }
      default:
        break;
    }
    return true;
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }
}
