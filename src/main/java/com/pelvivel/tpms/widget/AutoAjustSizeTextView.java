/*
 * Shrinks its text one pixel at a time, starting from a size fixed at construction, until a single
 * line fits the padded width, and stops at minSize. A refit runs whenever the text changes and
 * whenever the width changes.
 */
package com.pelvivel.tpms.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAjustSizeTextView extends TextView
{
  private static float maxTextSize = 80F;
  private static float minTextSize = 6F;
  private Paint paint;
  private float minSize;
  private float startTextSize;
  
  public AutoAjustSizeTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaint();
  }
  
  /**
   * Example: starting at 80 with text that first fits at 72, the loop steps 80, 79 and on down to
   * 72, then sets 72 px. If the text never fits, the size reaches 6 and is clamped there.
   */
  private void fitText(String text, int viewWidth)
  {
      if (viewWidth > 0)
      {
          int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
          float size = this.startTextSize;
          this.paint.setTextSize(size);
          while (size > this.minSize)
          {
              if (this.paint.measureText(text) > availableWidth)
                  size -= 1.0F;
              else
                  break;
              if (size > this.minSize)
              {
                  this.paint.setTextSize(size);
                  continue;
              }
              size = this.minSize;
              break;
          }
          setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
      }
  }
  
  private void initPaint()
  {
    this.paint = new Paint();
    this.paint.set(getPaint());
    this.startTextSize = getTextSize();
    // If the layout gives a text size of 6 px or less, the fitting starts from 80 px instead.
    if (this.startTextSize <= minTextSize) {
      this.startTextSize = maxTextSize;
    }
    this.minSize = minTextSize;
  }
  
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    if (width != oldWidth) {
      fitText(getText().toString(), width);
    }
  }
  
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
  {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // Before layout getWidth() returns 0, so fitText does nothing; the first width change then
    // reaches fitText through onSizeChanged.
    fitText(text.toString(), getWidth());
  }
}
