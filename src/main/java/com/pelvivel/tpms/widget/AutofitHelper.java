/*
 * Fits a TextView's text into its padded width and line limit by searching for the largest text
 * size between minTextSize and maxTextSize, then sets that size on the view. attach builds the
 * helper from styled attributes and enables it, which registers a text watcher and a layout
 * listener and runs autofit. Setters that change a fitting input run autofit again. The updating
 * flag lets onTextSizeChanged tell sizes set by autofit apart from outside changes, which become
 * the default size restored on disable.
 */
package com.pelvivel.tpms.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvivel.tpms.R;

import java.util.ArrayList;

public class AutofitHelper
{
  /**
   * Pixel size restored when fitting is disabled. It starts as the view's size and follows later
   * outside calls to onTextSizeChanged.
   */
  private float defaultTextSize;
  private ArrayList<AutofitListener> listeners;
  private float maxTextSize;
  private int maxLines;
  private float minTextSize;
  private float precision;
  private TextPaint textPaint;
  private TextView textView;
  /**
   * Starts false, so the first setEnabled(true), as in attach, registers the listeners.
   */
  private boolean enabled;
  /**
   * True only while autofit applies a size, so onTextSizeChanged ignores that change.
   */
  private boolean updating;
  private TextWatcher textWatcher = new AutofitTextWatcher(this);
  private View.OnLayoutChangeListener layoutListener = new AutofitLayoutChangeListener(this);
  
  private AutofitHelper(TextView view)
  {
    float scaledDensity = view.getContext().getResources().getDisplayMetrics().scaledDensity;
    this.textView = view;
    this.textPaint = new TextPaint();
    setDefaultTextSize(view.getTextSize());
    this.maxLines = getEffectiveMaxLines(view);
    // The default minimum is 8 sp in pixels. With scaledDensity 2 that is 16 px.
    this.minTextSize = (8.0F * scaledDensity);
    // The view's own initial size is the ceiling until attach or setMaxTextSize changes it.
    this.maxTextSize = this.defaultTextSize;
    // The search stops once its bounds are less than half a pixel apart.
    this.precision = 0.5F;
  }
  
  // Binary search between low and high for the largest size that keeps the text within width and maxLines
  private static float findFittingTextSize(CharSequence text, TextPaint paint, float width, int maxLines, float low, float high, float precision, DisplayMetrics metrics)
  {
    StaticLayout layout = null;
    float mid = (low + high) / 2.0F;
    // In pixels, mid is used unchanged.
    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));
    int lineCount = 1;
    // Single-line fitting skips building a layout; the width test below measures the whole text
    // instead.
    if (maxLines != 1)
    {
      layout = new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
      lineCount = layout.getLineCount();
    }
    float result;
    if (lineCount > maxLines)
    {
      // More hard line breaks than maxLines never fit: stop at the lower bound as below.
      if (high - low < precision) {
        result = low;
      } else {
        result = findFittingTextSize(text, paint, width, maxLines, low, mid, precision, metrics);
      }
    }
    else if (lineCount < maxLines)
    {
      // Fewer lines than allowed means the size can grow, so the search moves to the upper half.
      result = findFittingTextSize(text, paint, width, maxLines, mid, high, precision, metrics);
    }
    else
    {
      // With exactly maxLines lines, the widest line decides: too wide searches lower, narrower
      // searches higher, and an exact match returns mid. Example with low 0, high 40 and precision
      // 0.5: at mid 20 the text is narrower, so the search moves to 20..40 with mid 30, and so on
      // until the gap is under 0.5 and low is returned.
      float maxLineWidth = 0.0F;
      if (maxLines == 1)
      {
        maxLineWidth = paint.measureText(text, 0, text.length());
      }
      else
      {
        for (int line = 0; line < lineCount; line++)
        {
          if (layout.getLineWidth(line) > maxLineWidth) {
            maxLineWidth = layout.getLineWidth(line);
          }
        }
      }
      if (high - low < precision) {
        result = low;
      } else if (maxLineWidth > width) {
        result = findFittingTextSize(text, paint, width, maxLines, low, mid, precision, metrics);
      } else if (maxLineWidth < width) {
        result = findFittingTextSize(text, paint, width, maxLines, mid, high, precision, metrics);
      } else {
        result = mid;
      }
    }
    return result;
  }
  
  private static int getEffectiveMaxLines(TextView view)
  {
      TransformationMethod tm = view.getTransformationMethod();
      // A result of -1 makes applyAutofit do nothing. Below Jelly Bean this is the result unless
      // the view is single-line.
      int maxLines = -1;
      if ((tm != null) && ((tm instanceof SingleLineTransformationMethod)))
      {
          maxLines = 1;
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
          maxLines = view.getMaxLines();
      }
      return maxLines;
  }
  
  /**
   * Returns the line count of a wrapping layout at the given pixel size, and changes the paint's
   * size as a side effect.
   */
  private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics metrics)
  {
    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));
    return new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true).getLineCount();
  }
  
  /**
   * Without attributes, the helper keeps its constructor defaults and is enabled. With attributes,
   * sizeToFit, maxTextSize and precision are read, defaulting to true or to the current values.
   */
  public static AutofitHelper attach(TextView view, AttributeSet attrs, int defStyle)
  {
    AutofitHelper helper = new AutofitHelper(view);
    boolean enabled = true;
    if (attrs != null)
    {
        Context context = view.getContext();
        // Missing attributes keep the helper's defaults.
        int maxTextSize = (int)helper.getMaxTextSize();
        float precision = helper.getPrecision();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
        enabled = array.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
        maxTextSize = array.getDimensionPixelSize(R.styleable.AutofitTextView_maxTextSize, maxTextSize);
        precision = array.getFloat(R.styleable.AutofitTextView_precision, precision);
        array.recycle();
        // The styled size is already in pixels.
        helper.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize).setPrecision(precision);
    }
    helper.setEnabled(enabled);
    return helper;
  }
  
  private void notifyListeners(float textSize, float oldTextSize)
  {
    if (this.listeners != null) {
      for (AutofitListener listener : this.listeners) {
        listener.onTextSizeChange(textSize, oldTextSize);
      }
    }
  }
  
  private static void applyAutofit(TextView view, TextPaint paint, float minSize, float maxSize, int maxLines, float precision)
  {
    // Skips views whose line limit is not positive or is Integer.MAX_VALUE, and views not yet laid
    // out. Otherwise the fitted size is set on the view in pixels.
    if ((maxLines > 0) && (maxLines != Integer.MAX_VALUE))
    {
      int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
      if (width > 0)
      {
        CharSequence text = view.getText();
        TransformationMethod method = view.getTransformationMethod();
        // The text is measured as it is displayed, after transformations such as single-line.
        if (method != null) {
          text = method.getTransformation(text, view);
        }
        Context context = view.getContext();
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics;
        if (context != null) {
          resources = context.getResources();
        }
        metrics = resources.getDisplayMetrics();
        paint.set(view.getPaint());
        paint.setTextSize(maxSize);
        // The search only runs when the text overflows at maxSize, either wider than one line or
        // wrapped onto more lines; otherwise maxSize is kept. The search range starts at 0, so
        // minSize is applied afterwards.
        if (((maxLines == 1) && (paint.measureText(text, 0, text.length()) > width)) || (countLines(text, paint, maxSize, width, metrics) > maxLines))
        {
            maxSize = findFittingTextSize(text, paint, width, maxLines, 0.0F, maxSize, precision, metrics);
        }
        // The minimum wins even if the text still overflows at that size.
        if (maxSize < minSize) {
        	maxSize = minSize;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
      }
    }
  }
  
  final void autofit()
  {
    float oldSize = this.textView.getTextSize();
    // updating stays true across applyAutofit, so onTextSizeChanged does not record the size it
    // sets as defaultTextSize.
    this.updating = true;
    applyAutofit(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
    this.updating = false;
    // Listeners hear only real changes, found by comparing the view's size before and after.
    float newSize = this.textView.getTextSize();
    if (newSize != oldSize) {
      notifyListeners(newSize, oldSize);
    }
  }
  
  private void applyMaxTextSize(float size)
  {
    // Refits only when the pixel ceiling actually changes.
    if (size != this.maxTextSize)
    {
      this.maxTextSize = size;
      autofit();
    }
  }
  
  private void setDefaultTextSize(float size)
  {
      if (defaultTextSize != size)
        defaultTextSize = size;
  }
  
  public float getPrecision()
  {
    return this.precision;
  }
  
  /**
   * Like the other setters, it refits only on a real change and returns this for chaining.
   */
  public AutofitHelper setPrecision(float precision)
  {
    if (this.precision != precision)
    {
      this.precision = precision;
      autofit();
    }
    return this;
  }
  
  public AutofitHelper setMaxLines(int lines)
  {
    if (maxLines != lines)
    {
      maxLines = lines;
      autofit();
    }
    return this;
  }
  
    public AutofitHelper setTextSize(int unit, float size)
    {
        Context context = textView.getContext();
        Resources resources = Resources.getSystem();

        if (context != null)
            resources = context.getResources();
        // Converts to pixels with the view's display metrics; for example, 20 sp at scaledDensity
        // 2 gives a 40 px ceiling.
        size = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        applyMaxTextSize(size);
        return this;
    }
  
  public AutofitHelper addListener(AutofitListener listener)
  {
    if (listeners == null) {
      this.listeners = new ArrayList<>();
    }
    listeners.add(listener);
    return this;
  }
  
  public AutofitHelper setEnabled(boolean enabled)
  {
    if (this.enabled != enabled)
    {
      this.enabled = enabled;
      if (enabled)
      {
        // Through these listeners, fitting follows later text and layout changes.
        textView.addTextChangedListener(textWatcher);
        textView.addOnLayoutChangeListener(layoutListener);
        autofit();
      }
      else
      {
        textView.removeTextChangedListener(textWatcher);
        textView.removeOnLayoutChangeListener(layoutListener);
        // Disabling restores the last size set from outside, not the fitted one.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
      }
    }
    return this;
  }
  
  public float getMaxTextSize()
  {
    return maxTextSize;
  }
  
  /**
   * The argument is in sp, unlike getMaxTextSize, which returns pixels.
   */
  public AutofitHelper setMaxTextSize(float size)
  {
    return setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }
  
  public void onTextSizeChanged(int unit, float size)
  {
      // Outside sizes become the new default, in pixels; they neither change maxTextSize nor
      // trigger a refit.
      if (!this.updating)
      {
          Context context = textView.getContext();
          Resources resources = Resources.getSystem();
          if (context != null)
              resources = context.getResources();

          size = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
          setDefaultTextSize(size);
      }
  }
}
