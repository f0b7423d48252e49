/*
 * Callback for text size changes made by AutofitHelper's autofit, given the new and previous sizes
 * in pixels.
 */
package com.pelvivel.tpms.widget;

public interface AutofitListener
{
  void onTextSizeChange(float textSize, float oldTextSize);
}
