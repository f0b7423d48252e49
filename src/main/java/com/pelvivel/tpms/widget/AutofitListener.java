package com.pelvivel.tpms.widget;

/**
 * Told of each autofit size change, with the new and old sizes in pixels.
 */
public abstract interface AutofitListener
{
  public abstract void onTextSizeChange(float textSize, float oldTextSize);
}
