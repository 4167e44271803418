/*
 * Builds the views for a wheel of text items: subclasses supply getItem and getItemCount, and
 * getView reuses a convert view, inflates a layout resource or creates a plain TextView in code,
 * then writes the item text into it. Three settings steer this: itemResource picks how item views
 * are made, textViewResource picks which view holds the text, and emptyItemResource picks how the
 * empty view is made. Views created in code get the stored colour and size through
 * configureTextView at bind time, so setTextColor2 and setTextSize affect only views bound after
 * the call.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base wheel adapter that shows its items as text views.
 */
public abstract class AbstractWheelAdapter extends AbstractObservableAdapter {


  public Context context;

  public LayoutInflater inflater;

  public int itemResource;

  public int textViewResource;

  /**
   * No constructor sets this, so it stays NO_RESOURCE (0) until setEmptyItemResource is called;
   * with that value the empty getView returns a null view when no convertView is passed.
   */
  public int emptyItemResource;
  private int textColor = DEFAULT_TEXT_COLOR;
  // text size
  private int textSize = DEFAULT_TEXT_SIZE;
  // Constants
  public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
  public static final int DEFAULT_LABEL_COLOR = 0xFF700070;

  public static final int DEFAULT_TEXT_SIZE = 24;

  // Layout parameters
  public static final int NO_RESOURCE = 0;
  /**
   * PROGRAMMATIC_RESOURCE makes createItemView build a bare TextView in code. NO_RESOURCE makes it
   * return no view, and as a text view resource it means the item view itself is the TextView.
   */
  public static final int PROGRAMMATIC_RESOURCE = -1;

  public AbstractWheelAdapter(Context context) {
    // With this constructor items are TextViews built in code, and the text goes into the item
    // view itself because textViewResource becomes NO_RESOURCE.
    this(context, PROGRAMMATIC_RESOURCE);
  }

  public AbstractWheelAdapter(Context context, int itemContextResource) {
    this(context, itemContextResource, NO_RESOURCE);
  }

  public AbstractWheelAdapter(Context context, int itemContextResource, int textViewResource) {
    this.context = context;
    this.itemResource = itemContextResource;
    this.textViewResource = textViewResource;
    // The inflater is used only when a resource is a real layout id rather than one of the two
    // special values.
    this.inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }


  public int getEmptyItemResource() {
    return emptyItemResource;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = createItemView(emptyItemResource, parent);
    }

    // Styling is applied only to empty views built in code; inflated layouts keep the look defined
    // in their XML.
    if (emptyItemResource == PROGRAMMATIC_RESOURCE
            && view instanceof TextView) {
      configureTextView((TextView) view);
    }

    return view;
  }

  public int getItemResource() {
    return itemResource;
  }

  public int getTextViewResource() {
    return textViewResource;
  }

  public void configureTextView(TextView view) {
    view.setTextColor(textColor);
    view.setGravity(Gravity.CENTER);
    // The single-argument TextView.setTextSize reads the value as scaled pixels, so the default 24
    // is 24sp.
    view.setTextSize(textSize);
    view.setLines(1);
    view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
  }

  private TextView findTextView(View view, int resource) {
    TextView text = null;
    try {
      // With NO_RESOURCE the item view must itself be a TextView, otherwise null is returned and
      // the caller skips the text. With an id, a missing child also gives null, and a child that
      // is not a TextView fails the cast and surfaces as IllegalStateException.
      if ((resource == NO_RESOURCE) && (view instanceof TextView)) {
        text = (TextView) view;
      } else if (resource != NO_RESOURCE) {
        text = (TextView) view.findViewById(resource);
      }
    } catch (ClassCastException e) {
      throw new IllegalStateException(
              "AbstractWheelAdapter requires the resource ID to be a TextView",
              e);
    }

    return text;
  }

  private View createItemView(int resource, ViewGroup parent) {
    // Example: -1 gives new TextView(context), 0 gives null, and any other value is inflated
    // against parent without attaching to it.
    switch (resource) {
    case PROGRAMMATIC_RESOURCE:
      return new TextView(context);

    case NO_RESOURCE:
      return null;

    default:
      return inflater.inflate(resource, parent, false);
    }
  }

  public abstract CharSequence getItem(int index);

  @Override
  public View getView(int index, View convertView, ViewGroup parent) {
    // An index outside 0..getItemCount()-1 gives no view at all.
    if (index >= 0 && index < getItemCount()) {
      View view = convertView;
      if (view == null) {
        view = createItemView(itemResource, parent);
      }

      // This happens when itemResource is NO_RESOURCE and no view was passed in to reuse.
      if (view == null) {
        return null;
      }

      TextView text = findTextView(view, textViewResource);
      if (text != null) {
        CharSequence item = getItem(index);
        // A null item is written as an empty string, so a recycled view never keeps the previous
        // item's text.
        text.setText(item == null ? "" : item);

        // Example with the one-argument constructor: itemResource -1 and textViewResource 0 give a
        // new TextView that receives the text, then centred bold sans-serif single-line styling in
        // colour 0xFF101010 at size 24.
        if (itemResource == PROGRAMMATIC_RESOURCE) {
          configureTextView(text);
        }
      }

      return view;
    }
    return null;
  }


  public void setEmptyItemResource(int emptyItemResource) {
    this.emptyItemResource = emptyItemResource;
  }

  public void setItemResource(int itemResource) {
    this.itemResource = itemResource;
  }

  public void setTextViewResource(int textViewResource) {
    this.textViewResource = textViewResource;
  }

  public void setTextColor2(int textColor) {
    this.textColor = textColor;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public int getTextColor() {
    return textColor;
  }

  public int getTextSize() {
    return textSize;
  }
}
