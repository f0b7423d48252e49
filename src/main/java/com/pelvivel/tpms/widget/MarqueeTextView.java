/*
 * TextView that always reports itself as focused. When marquee ellipsizing is set, TextView
 * scrolls only focused or selected views, so the scrolling keeps running without real focus.
 */
package com.pelvivel.tpms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView
  extends TextView
{
  public MarqueeTextView(Context context)
  {
    super(context);
  }
  
  public MarqueeTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public boolean isFocused()
  {
    return true;
  }
}
