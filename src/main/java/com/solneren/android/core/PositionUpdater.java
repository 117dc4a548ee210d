/*
 * Moves and resizes the hidden edit text on the UI thread, where
 * PDSoftKeyboard.SetEditTextPosition posts it. Does nothing if the field has already been closed.
 */
package com.solneren.android.core;

class PositionUpdater
  implements Runnable
{
  final PDSoftKeyboard keyboard;
  final float xPos;
  final float yPos;
  final float width;
  final float height;
  
  PositionUpdater(PDSoftKeyboard keyboard, float xPos, float yPos, float width, float height)
  {
    this.keyboard = keyboard;
    this.xPos = xPos;
    this.yPos = yPos;
    this.width = width;
    this.height = height;
  }
  
  public void run()
  {
    if (this.keyboard.maintxt != null)
    {
      this.keyboard.maintxt.setX(this.xPos);
      this.keyboard.maintxt.setY(this.yPos);
      // Width and height are truncated to whole pixels; for example, 120.9 becomes 120.
      this.keyboard.maintxt.setWidth((int)this.width);
      this.keyboard.maintxt.setHeight((int)this.height);
    }
  }
}
