/*
 * Catches the back key before the input method handles it, returns the activity to immersive mode
 * and sets entry 0 of the native soft keyboard's KeyboardOpen to 0, then lets normal handling
 * continue.
 */
package com.solneren.android.core;

import android.view.KeyEvent;
import android.widget.EditText;

public class PDEditText extends EditText
{
	private PDMainActivity mActivity;
	
    public PDEditText(PDMainActivity activity)
    {
    	super(activity);
    	mActivity = activity;
    }

    @Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			mActivity.goImmersive();
			mActivity.getNativeMethods().getSoftKeyboard().KeyboardOpen.set(0, 0);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
