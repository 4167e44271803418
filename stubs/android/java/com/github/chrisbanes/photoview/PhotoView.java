/*
 * STAND-IN for PhotoView (com.github.chrisbanes.photoview), which Maven Central does not serve.
 * An ImageView with the members the app calls: a maximum scale, and setScale(scale, animate),
 * which zooms the image (fitted to the view first) about the view's centre, kept between 1 and
 * the maximum scale.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

  private float maximumScale = 3f;
  private float scale = 1f;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setScaleType(ScaleType.MATRIX);
  }

  public float getMaximumScale() {
    return maximumScale;
  }

  public void setMaximumScale(float maximumScale) {
    this.maximumScale = maximumScale;
    setScale(scale, false);
  }

  public float getScale() {
    return scale;
  }

  /** Zooms to scale (1 = fitted to the view); animate is taken as a plain jump here. */
  public void setScale(float scale, boolean animate) {
    this.scale = Math.max(1f, Math.min(scale, maximumScale));
    applyMatrix();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    applyMatrix();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    applyMatrix();
  }

  private void applyMatrix() {
    Drawable d = getDrawable();
    if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
      return;
    }
    Matrix matrix = new Matrix();
    matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    setImageMatrix(matrix);
  }
}
