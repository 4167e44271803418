/*
 * STAND-IN for the collapsible container net.cachapa.expandablelayout.ExpandableLayout
 * (net.cachapa.expandablelayout:expandablelayout).
 * Why: that library is not served by Maven Central, so the project keeps this small view of its
 * own, written from the app's calls: expand(), expand(boolean), collapse(), collapse(boolean),
 * isExpanded (plus toggle()).
 * It does the view work: a FrameLayout that starts collapsed (GONE, no custom XML attributes);
 * expanding makes it VISIBLE at its children's full height, collapsing makes it GONE; with
 * animation the measured height runs between 0 and full over DEFAULT_DURATION_MS (ValueAnimator),
 * the children being clipped to it.
 */
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

  public static final int DEFAULT_DURATION_MS = 300;

  /** The state it is in or moving to. */
  private boolean expanded;
  /** 0 = collapsed, 1 = expanded; in between while animating. */
  private float expansion;
  private int duration = DEFAULT_DURATION_MS;
  private ValueAnimator animator;

  public ExpandableLayout(Context context) {
    this(context, null);
  }

  public ExpandableLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    expanded = false;
    expansion = 0f;
    setVisibility(View.GONE);
  }

  /** True when expanded or expanding. */
  public boolean isExpanded() {
    return expanded;
  }

  /** Expands with animation. */
  public void expand() {
    expand(true);
  }

  public void expand(boolean animate) {
    setExpanded(true, animate);
  }

  /** Collapses with animation. */
  public void collapse() {
    collapse(true);
  }

  public void collapse(boolean animate) {
    setExpanded(false, animate);
  }

  /** Collapses when expanded, expands when collapsed, with animation. */
  public void toggle() {
    toggle(true);
  }

  public void toggle(boolean animate) {
    setExpanded(!expanded, animate);
  }

  public void setExpanded(boolean expand, boolean animate) {
    float target = expand ? 1f : 0f;
    if (expand == expanded && animator == null && expansion == target) {
      return;
    }
    expanded = expand;
    cancelAnimation();
    if (!animate || duration <= 0) {
      setExpansion(target);
      return;
    }
    animator = ValueAnimator.ofFloat(expansion, target);
    animator.setDuration(Math.round(duration * Math.abs(target - expansion)));
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setExpansion((Float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      private boolean cancelled;

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
          animator = null;
          setExpansion(expanded ? 1f : 0f);
        }
      }
    });
    // Visible from the first frame of an expansion, so that it can be measured.
    setVisibility(View.VISIBLE);
    animator.start();
  }

  private void cancelAnimation() {
    if (animator != null) {
      ValueAnimator running = animator;
      animator = null;
      running.cancel();
    }
  }

  /** How far it is open, 0 (collapsed) to 1 (expanded). */
  public float getExpansion() {
    return expansion;
  }

  private void setExpansion(float value) {
    float clamped = Math.max(0f, Math.min(1f, value));
    expansion = clamped;
    int visibility = clamped == 0f && animator == null ? View.GONE : View.VISIBLE;
    if (getVisibility() != visibility) {
      setVisibility(visibility);
    }
    requestLayout();
  }

  /** The animation time of expand()/collapse(), in milliseconds. */
  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("duration < 0: " + duration);
    }
    this.duration = duration;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (expansion < 1f) {
      int height = Math.round(getMeasuredHeight() * expansion);
      setMeasuredDimension(getMeasuredWidth(), height);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // A running animation is finished at once, so the state stays what isExpanded says.
    if (animator != null) {
      cancelAnimation();
      setExpansion(expanded ? 1f : 0f);
    }
    super.onDetachedFromWindow();
  }
}
