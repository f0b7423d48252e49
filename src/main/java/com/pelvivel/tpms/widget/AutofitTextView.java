/*
 * TextView that attaches an AutofitHelper in its constructors and registers itself as the helper's
 * listener, with an empty callback. Line limits set on the view are passed on to the helper, and
 * outside text size changes are reported to it.
 */
package com.pelvivel.tpms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView
  extends TextView
  implements AutofitListener
{
  private AutofitHelper helper;
  
  public AutofitTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initHelper(context, attrs, 0);
  }
  
  public AutofitTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initHelper(context, attrs, defStyle);
  }
  
  private void initHelper(Context context, AttributeSet attrs, int defStyle)
  {
    helper = AutofitHelper.attach(this, attrs, defStyle).addListener(this);
  }
  
  public void onTextSizeChange(float textSize, float oldTextSize) {}
  
  public void setLines(int lines)
  {
    super.setLines(lines);
    // These overrides can run from the TextView constructor before initHelper assigns helper,
    // which is why each one checks for null.
    if (helper != null) {
      helper.setMaxLines(lines);
    }
  }
  
  public void setMaxLines(int maxLines)
  {
    super.setMaxLines(maxLines);
    if (helper != null) {
      helper.setMaxLines(maxLines);
    }
  }
  
  public void setTextSize(int unit, float size)
  {
    super.setTextSize(unit, size);
    if (helper != null) {
      helper.onTextSizeChanged(unit, size);
    }
  }
}
