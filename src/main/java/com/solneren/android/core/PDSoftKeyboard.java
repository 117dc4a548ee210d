/*
 * Handles game text input through an invisible, off-screen EditText that receives soft-keyboard
 * input. open sets KeyboardOpen to 1 and builds or refocuses the field on the UI thread. read
 * passes the current text to the callback and returns the open flag. close, or an editor action
 * from the keyboard, saves the trimmed text into lastTxtResult, hides the keyboard, removes the
 * field and clears the flag. View changes are posted with runOnUiThread, while getTextValue reads
 * maintxt on the caller's thread, so that field is shared between threads.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicIntegerArray;

public class PDSoftKeyboard
{
  private static final String TAG = "#PDSoftKeyboard";
  EditText maintxt;
  private final boolean useOSTextInput = false;
  /**
   * A one-element atomic array used as a flag across threads: 1 while the keyboard is open and 0
   * after it closes. open sets it before posting the UI work, so a read that follows right away
   * already returns 1.
   */
  public AtomicIntegerArray KeyboardOpen = new AtomicIntegerArray(1);
  private PDMainActivity mActivity;
  private Callback mCallback;
  /**
   * Holds the trimmed text saved when the field is removed, so reads after closing still return
   * the final input. It is reset to empty whenever the field is opened.
   */
  private String lastTxtResult = "";
  
  public PDSoftKeyboard(PDMainActivity activity, Callback callback)
  {
    this.mActivity = activity;
    this.mCallback = callback;
    activity.getWindow().getDecorView();
  }
  
  private void goImmersive()
  {
    this.mActivity.goImmersive();
  }
  
  private native void keyboardResult(String result);
  
  public void SetEditTextPosition(float x, float y, float width, float height)
  {
    this.mActivity.runOnUiThread(new PositionUpdater(this, x, y, width, height));
  }
  
  public void close()
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (PDSoftKeyboard.this.maintxt != null)
        {
          // The text is captured before the view is removed, because getTextValue falls back to it
          // once maintxt is null.
          PDSoftKeyboard.this.lastTxtResult = PDSoftKeyboard.this.maintxt.getText().toString().trim();
          IBinder windowToken = PDSoftKeyboard.this.maintxt.getWindowToken();
          ((InputMethodManager)PDSoftKeyboard.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
          ViewGroup parent = (ViewGroup)PDSoftKeyboard.this.maintxt.getParent();
          if (parent != null) {
            parent.removeView(PDSoftKeyboard.this.maintxt);
          }
        }
        PDSoftKeyboard.this.maintxt = null;
        // Clearing the flag here makes the next read return 0.
        PDSoftKeyboard.this.KeyboardOpen.set(0, 0);
        PDSoftKeyboard.this.goImmersive();
      }
    });
  }
  
  public String getTextValue()
  {
    String result = this.lastTxtResult;
    // Read once: the UI thread may null the field between the check and the use.
    EditText txt = this.maintxt;
    if (txt != null)
    {
      Editable text = txt.getText();
      if (text != null) {
        result = text.toString();
      }
    }
    return result;
  }
  
  public void onPause() {}
  
  public void onResume() {}
  
  public void open(String initText, int maxLength, int unused1, int alignment, int size, int unused2)
  {
    this.KeyboardOpen.set(0, 1);
    this.mActivity.runOnUiThread(new SoftKeyboardRunnable(this.mActivity, initText, maxLength, this.KeyboardOpen, unused1, alignment, size, unused2));
  }
  
  /**
   * Returns 1 while the keyboard is open and 0 once it is closed. The callback receives the live
   * text while the field exists, and afterwards the last trimmed result.
   */
  public int read()
  {
    String text = getTextValue();
    this.mCallback.keyboardReadout(text);
    return this.KeyboardOpen.get(0);
  }
  
  public void setText(final String text)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (PDSoftKeyboard.this.maintxt != null) {
          PDSoftKeyboard.this.maintxt.setText(text);
        }
      }
    });
  }
  
  public static interface Callback
  {
    public void keyboardReadout(String text);
  }
  
  private class SoftKeyboardRunnable
    implements Runnable
  {
    private int mAlignment;
    private String mInittext;
    private int mMaxlen;
    private InputMethodManager mMgr;
    private AtomicIntegerArray mOpenFlag;
    private int mSize;
    
    public SoftKeyboardRunnable(Activity activity, String initText, int maxLength, AtomicIntegerArray openFlag, int unused1, int alignment, int size, int unused2)
    {
      this.mInittext = initText;
      this.mMaxlen = maxLength;
      this.mMgr = ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE));
      this.mOpenFlag = openFlag;
      this.mSize = size;
      this.mAlignment = alignment;
    }
    
    public void run()
    {
      // Clears the previous result, so the new session can't report old text after it closes.
      PDSoftKeyboard.this.lastTxtResult = "";
      // An existing field is reused as it is. Only focus and the keyboard are requested again, and
      // its text and length limit are not updated.
      if (PDSoftKeyboard.this.maintxt == null)
      {
        // Invisible, off-screen edit text that only serves to receive keyboard input.
        PDSoftKeyboard.this.maintxt = new PDEditText(PDSoftKeyboard.this.mActivity);
        PDSoftKeyboard.this.maintxt.setBackgroundColor(Color.TRANSPARENT);
        PDSoftKeyboard.this.maintxt.setCursorVisible(false);
        PDSoftKeyboard.this.maintxt.setTextColor(Color.TRANSPARENT);
        PDSoftKeyboard.this.maintxt.setX(0.0F);
        PDSoftKeyboard.this.maintxt.setY(-1000.0F);
        this.mOpenFlag.set(0, 1);
        InputFilter[] filters = new InputFilter[1];
        // The length filter also applies to the initial text set below. For example, maxLength 5
        // with "abcdefg" leaves "abcde".
        filters[0] = new InputFilter.LengthFilter(this.mMaxlen);
        PDSoftKeyboard.this.maintxt.setFilters(filters);
        PDSoftKeyboard.this.maintxt.setText(this.mInittext);
        // No full-screen editor covers the game.
        PDSoftKeyboard.this.maintxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        PDSoftKeyboard.this.maintxt.setInputType(InputType.TYPE_CLASS_TEXT);
        PDSoftKeyboard.this.maintxt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
          public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
          {
            // Done and Next both notify the game, and when
            // getKeyboardExitOnReturn is 0 the keyboard stays open.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
            {
              PDSoftKeyboard.this.mActivity.getNativeMethods().keyboardReturn();
              if (PDSoftKeyboard.this.mActivity.getNativeMethods().getKeyboardExitOnReturn() == 0) {
                return true;
              }
            }
            // Any other real action, and Done or Next when the exit flag is nonzero, closes the
            // field the same way close does. Returning false lets the default handling run.
            if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED)
            {
              if (PDSoftKeyboard.this.maintxt != null)
              {
                PDSoftKeyboard.this.lastTxtResult = PDSoftKeyboard.this.maintxt.getText().toString().trim();
                IBinder windowToken = PDSoftKeyboard.this.maintxt.getWindowToken();
                PDSoftKeyboard.SoftKeyboardRunnable.this.mMgr.hideSoftInputFromWindow(windowToken, 0);
                ((ViewGroup)PDSoftKeyboard.this.maintxt.getParent()).removeView(PDSoftKeyboard.this.maintxt);
                PDSoftKeyboard.SoftKeyboardRunnable.this.mOpenFlag.set(0, 0);
                PDSoftKeyboard.this.goImmersive();
              }
              if (PDSoftKeyboard.this.maintxt != null)
              {
                PDSoftKeyboard.this.maintxt.clearFocus();
                PDSoftKeyboard.this.maintxt = null;
              }
            }
            return false;
          }
        });
        // The field is attached to the activity's content so that the input method has a focused
        // view to deliver text to.
        PDSoftKeyboard.this.mActivity.addContentView(PDSoftKeyboard.this.maintxt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      PDSoftKeyboard.this.maintxt.requestFocus();
      // SHOW_FORCED: the keyboard appears without the user tapping the field.
      this.mMgr.showSoftInput(PDSoftKeyboard.this.maintxt, InputMethodManager.SHOW_FORCED);
    }
  }
}
