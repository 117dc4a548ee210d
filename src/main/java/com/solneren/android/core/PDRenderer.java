/*
 * Passes the GL surface lifecycle and each frame to native code through PDNativeMethods. The
 * screen size class and orientation are read once in the constructor and sent again to native code
 * on every surface change and every frame. Frame pacing uses a minimum frame count supplied by
 * native code. After each render, a reboot flag that native code can set is checked.
 */
package com.solneren.android.core;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PDRenderer
  implements GLSurfaceView.Renderer
{
  private static final String TAG = "#PDRenderer";
  /**
   * Static, so it outlives any one renderer instance. The first surface creation calls nativeInit,
   * and every later one calls nativeReInit.
   */
  public static boolean SurfaceCreatedFlag = false;
  private PDNativeMethods mNative;
  private int mOrientation;
  private int mRotation;
  private int mScreenSize;
  private PDMainActivity mActivity;
  private long startTime = 0L;
  
  public PDRenderer(PDMainActivity activity)
  {
    this.mNative = activity.getNativeMethods();
    Configuration configuration = activity.getResources().getConfiguration();
    // Keeps only the size bits of screenLayout, which are small, normal, large or xlarge.
    this.mScreenSize = (Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout);
    this.mOrientation = configuration.orientation;
    // Rotation is always sent to native code as 0.
    this.mRotation = 0;
    this.mActivity = activity;
    this.startTime = System.currentTimeMillis();
  }
  
  public void CheckConfigurationData()
  {
    Log.d("PDRenderer", "CheckConfigurationData");
    this.mNative.JNIConfigurationChanged(this.mScreenSize, this.mOrientation, this.mRotation);
  }
  
  public void ReloadRenderSurface() {}
  
  public void onDrawFrame(GL10 gl)
  {
    // While an expansion download runs, no frame is rendered and startTime is not reset. The next
    // real frame then sees a large elapsed time and does not sleep.
    if (this.mActivity.IsDownloadingExpansion()) {
      return;
    }
    long elapsed = System.currentTimeMillis() - this.startTime;
    int minFrameRate = this.mActivity.getNativeMethods().getMinFrameRate();
    // Make each frame last at least minFrameRate 60 Hz intervals.
    if (minFrameRate >= 2)
    {
      // For example, minFrameRate 2 gives 33 ms (about 30 fps) and 3 gives 49 ms (about 20 fps).
      // Values below 2 turn off throttling.
      long frameTime = (long)(minFrameRate * 16.6666D);
      if (elapsed < frameTime) {
        try
        {
          Thread.sleep(frameTime - elapsed);
        }
        catch (Exception e) {}
      }
    }
    // The timer restarts after any sleep, so the next frame's elapsed time counts from this
    // frame's start.
    this.startTime = System.currentTimeMillis();
    this.mNative.JNIConfigurationChanged(this.mScreenSize, this.mOrientation, this.mRotation);
    this.mNative.nativeRender();
    this.mActivity.getWindow().getDecorView();
    // The flag is cleared before Reboot is called, so one request triggers only one reboot.
    if (PDNativeMethods.RebootFlag)
    {
      PDNativeMethods.RebootFlag = false;
      this.mActivity.getNativeMethods().Reboot(this.mActivity);
    }
  }
  
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    this.mNative.nativeResize(width, height);
    this.mNative.JNIConfigurationChanged(this.mScreenSize, this.mOrientation, this.mRotation);
  }
  
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    if (!SurfaceCreatedFlag)
    {
      this.mNative.nativeInit();
      SurfaceCreatedFlag = true;
    }
    else
    {
      this.mNative.nativeReInit();
    }
    // Called after every surface creation, once native init or reinit has run.
    this.mActivity.setPersistents();
  }
}
