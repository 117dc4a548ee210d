/*
 * Hosts the OpenGL surface and forwards key and touch input to the native layer through the
 * activity's native methods object. The constructor asks for an ES 2 context when native reports
 * it, attaches a PDRenderer, makes the view focusable so key events arrive, and asks the base view
 * to keep the EGL context across pause. Key presses and releases become ordinals of eANDInputEvent
 * with a value of 1 or 0. Touches are sent one pointer at a time and then closed with a count
 * call, and onResume reloads the render surface.
 */
package com.solneren.android.core;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PDSurfaceView extends GLSurfaceView {

    // Reference to Main Activity
    private PDMainActivity mActivity;

    // Reference to Renderer
    public PDRenderer mRenderer;

    // Reference to Native JNI interface
    private PDNativeMethods mNative;

    // Constructor
    public PDSurfaceView(PDMainActivity activity) {
        // Constructor for the base class
        super(activity);
        mActivity = activity;
        mNative = mActivity.getNativeMethods();


        // OpenGL ES 2 check
        if (mNative.USEOGL2() == 1) {
            // ES 2 context with 8-bit red, green and blue, no alpha, 16-bit depth and 8-bit
            // stencil. GLSurfaceView needs these set before setRenderer, so this block must stay
            // above it.
            setEGLContextClientVersion(2);
            int bitsrgb = 8;
            int depth = 16;
            int stencil = 8;
            setEGLConfigChooser(bitsrgb, bitsrgb, bitsrgb, 0, depth, stencil);
        }

        // Create the renderer and attach it
        mRenderer = new PDRenderer(mActivity);
        // setRenderer starts the render thread, so EGL settings made after this line would not
        // apply.
        setRenderer(mRenderer);

        // Makes key input available
        setFocusable(true);
        // Without focus the view gets no onKeyDown or onKeyUp calls.
        setFocusableInTouchMode(true);

        mRenderer.CheckConfigurationData();

        setPreserveEGLContextOnPause(true);
    }

    public void WebViewZoomTrigger(int webViewId, int zoomLevel) {
        mNative.WebViewZoomTrigger(webViewId,zoomLevel);
    }


    // Valid input events.
    public enum eANDInputEvent {
        /**
         * Native receives ordinals, so reordering or inserting constants shifts every code after
         * that point. A to Z and 0 to 9 must stay contiguous and in order, because the key
         * handlers add an offset to eAND_KEY_A or eAND_KEY_0.
         */
        eAND_NOTHING, eAND_TOUCH_ON, eAND_TOUCH_OFF, eAND_TOUCH_MOVE, eAND_DPAD_UP_ON, eAND_DPAD_UP_OFF, eAND_DPAD_DOWN_ON, eAND_DPAD_DOWN_OFF, eAND_DPAD_LEFT_ON, eAND_DPAD_LEFT_OFF, eAND_DPAD_RIGHT_ON, eAND_DPAD_RIGHT_OFF, eAND_DPAD_CENTRE_ON, eAND_DPAD_CENTRE_OFF, eAND_KEY_A, eAND_KEY_B, eAND_KEY_C, eAND_KEY_D, eAND_KEY_E, eAND_KEY_F, eAND_KEY_G, eAND_KEY_H, eAND_KEY_I, eAND_KEY_J, eAND_KEY_K, eAND_KEY_L, eAND_KEY_M, eAND_KEY_N, eAND_KEY_O, eAND_KEY_P, eAND_KEY_Q, eAND_KEY_R, eAND_KEY_S, eAND_KEY_T, eAND_KEY_U, eAND_KEY_V, eAND_KEY_W, eAND_KEY_X, eAND_KEY_Y, eAND_KEY_Z, eAND_KEY_0, eAND_KEY_1, eAND_KEY_2, eAND_KEY_3, eAND_KEY_4, eAND_KEY_5, eAND_KEY_6, eAND_KEY_7, eAND_KEY_8, eAND_KEY_9, eAND_KEY_ENTER, eAND_KEY_SPACE, eAND_KEY_PERIOD, eAND_KEY_COMMA, eAND_KEY_DELETE, eAND_KEY_BACK
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unmapped keys return false so the system handles them; KEYCODE_BACK is not mapped here,
        // so the back key keeps its default behaviour.
        boolean eventHandled = true;

        System.out.println("onkeydown\n");
        // Detect if Key Down
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // DPAD UP
                    // A value of 1 marks the key as pressed. The release path sends the same _ON
                    // ordinal with 0, so the _OFF constants are never sent from this view.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 1f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // DPAD DOWN
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 1f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // DPAD LEFT
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 1f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // DPAD RIGHT
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 1f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DEL) { // DEL KEY
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 1f, 0);
                } else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) { // LETTERS
                    // Android key codes for letters are contiguous. For example, KEYCODE_C is
                    // KEYCODE_A plus 2, which sends the ordinal of eAND_KEY_A plus 2, that is
                    // eAND_KEY_C.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal() + (keyCode - KeyEvent.KEYCODE_A), 1f, 0);
                } else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) { // NUMBERS
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_0.ordinal() + (keyCode - KeyEvent.KEYCODE_0), 1f, 0);
                } else {
                    eventHandled = false;
                }
                break;

            default:
                // Any action other than ACTION_DOWN is reported as unhandled and sends nothing to
                // native.
                System.out.println("not actiondown? %d\n" + event.getAction());

                eventHandled = false;
                break;
        }

        // Return whether the event was handled
        return eventHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean eventHandled = true;

        System.out.println("onkeyup\n");

        // Detect if Key up
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // DPAD UP
                    // Release reuses the press ordinal with a value of 0, so native tells press
                    // from release by the value alone.
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 0f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // DPAD DOWN
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 0f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // DPAD LEFT
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 0f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // DPAD RIGHT
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 0f, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DEL) { // DEL KEY
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 0f, 0);
                } else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) { // LETTERS
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal() + (keyCode - KeyEvent.KEYCODE_A), 0f, 0);
                } else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) { // NUMBERS
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_0.ordinal() + (keyCode - KeyEvent.KEYCODE_0), 0f, 0);
                } else {
                    eventHandled = false;
                }
                break;

            default:
                System.out.println("not actionup? %d\n" + event.getAction());

                eventHandled = false;
                break;

        }

        // Return whether the event was handled
        return eventHandled;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the base resume has restarted the render thread, so the renderer can rebuild
        // its surface.
        mRenderer.ReloadRenderSurface();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP, when the last finger lifts, forces the count to 0. On ACTION_POINTER_UP,
        // with two fingers down and one lifting, the count is still 2 and both pointers are sent.
        int touches;
        //count touches
        touches = event.getPointerCount();

        //Check if this is an Up event
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            touches = 0;

        //Pass data to JNI
        for (int i = 0; i < touches; i++) {
            int id = event.getPointerId(i);
            float x = event.getX(i);
            float y = event.getY(i);
            // i is the pointer's index in this event and can change between events. id stays the
            // same for one finger for the whole gesture.
            mNative.JNISetPointer(i, id, x, y);
        }

        // Index -1 ends the batch and carries the pointer count. It is sent even when the count is
        // 0, which is how native learns that no pointers are down.
        mNative.JNISetPointer(-1, touches, 0, 0);

        //Three-finger tap in debug builds: no action
        if (PDMainActivity.DEBUG) {
            if (touches == 3) {
            }
        }

        // Returning true on the down event is what keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public void onTouchWebView() {
        mNative.ANDSetMTouched();
    }

}
