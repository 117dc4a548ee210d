/*
 * Shows a one- or two-button alert dialog on the UI thread and reports the chosen button through a
 * Callback. show can be called from any thread because it posts a MessageBoxRunnable to the
 * activity. The runnable builds the dialog, and each button or back press restores immersive mode
 * before calling messageResult with 1 or 2.
 */
package com.solneren.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class PDMessageBox {

    private final String TAG = "#PDMessageBox";

    private PDMainActivity mActivity;
    private Callback mCallback;



    public interface Callback {
        public void messageResult(int buttonPressed);
    }

    public PDMessageBox(PDMainActivity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    private void goImmersive() {
        mActivity.goImmersive();
    }

    /**
     * Returns at once; the result arrives later on the UI thread through the callback given to the
     * constructor.
     */
    public void show(String title, String body, String button0, String button1) {
        mActivity.runOnUiThread(new MessageBoxRunnable(mActivity, title, body, button0, button1, mCallback));
    }

    private class MessageBoxRunnable implements Runnable {

        private String title;
        private String body;
        private String field1;
        private String field2;
        private Context context;

        final Callback cbi;

        public MessageBoxRunnable(Context androidActivityContext,
                                  String title, String body, String field1, String field2,
                                  Callback c)  {
            this.context = androidActivityContext;
            this.title = title;
            this.body   = body;
            this.field1 = field1;
            this.field2 = field2;
            this.cbi = c;
        }

        /**
         * Restores immersive mode before reporting, so the callback runs with the system bars
         * hidden again.
         */
        private void report(int wichButton) {
            goImmersive();
            cbi.messageResult(wichButton);
        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(body);

            builder.setPositiveButton(field1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    report(1);
                }
            });

            // The second button exists only when field2 is non-null; passing null gives a
            // single-button box.
            if (field2 != null) {
                builder.setNegativeButton(field2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        report(2);
                    }
                });
            }

            // With one button the dialog cannot be cancelled, so the positive button is the only
            // way out and the callback always gets 1.
            if (field2 == null) {
                builder.setCancelable(false);
            } else {
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean rv = false;
                        // Back is consumed on both key-down and key-up, so the dialog's own cancel
                        // never runs; only the key-up dismisses and reports 2, so one press
                        // reports once.
                        if((keyCode == KeyEvent.KEYCODE_BACK) && (field2 != null)) {
                            // Reported once, on the key-up, and the box closes.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                dialog.dismiss();
                                report(2);
                            }
                            rv = true;
                        }
                        return rv;
                    }
                });
            }

            builder.create();
            builder.show();
        }
    }
}
