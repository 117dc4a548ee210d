package com.solneren.android.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Helper class for the permissions system of Android 6.0
 * It is a state machine so it should always be easy to follow the flow based on the current state
 */
public class PDPermissions {

    private final String TAG = "#PDPERMISSION";
    private PDMainActivity mActivity;
    private ePermissionsState state = ePermissionsState.None;

    /**
     * The same int is passed as the request code to requestPermissions, so
     * onRequestPermissionsResult receives it back as perm.
     */
    final int PDPERMISSIONS_REQUEST_CONTACTS = 0;
    final int PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    final int PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    PDPermissions(PDMainActivity activity) {
        mActivity = activity;
    }

    void changeState(ePermissionsState newState) {
        switch(newState) {
            case None:
                Log.d(TAG, "State changed to None");
                break;
            case Start:
                Log.d(TAG, "State changed to Start");
                break;
            case Request:
                Log.d(TAG, "State changed to Request");
                break;
            case Rationale:
                Log.d(TAG, "State changed to Rationale");
                break;
            case RequestAgain:
                Log.d(TAG, "State changed to RequestAgain");
                break;
            case Denied:
                Log.d(TAG, "State changed to Denied");
                break;
        }
        state = newState;
    }

    /**
     * Any code other than the three constants above returns the initial empty string.
     */
    String getPermissionString(int perm) {
        String result = "";
        switch(perm) {
            case PDPERMISSIONS_REQUEST_CONTACTS:
                result = Manifest.permission.GET_ACCOUNTS;
                break;
            case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                result = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        return result;
    }

    // checks if a certain permission is already granted; always true before Android 6.0
    public boolean hasPermission(int perm) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String manPerm = getPermissionString(perm);
            if (ContextCompat.checkSelfPermission(mActivity, manPerm) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "hasPermission: " + manPerm + " GRANTED");
            } else {
                Log.d(TAG, "hasPermission: " + manPerm + " DENIED");
                result = false;
            }
        }
        return result;
    }

    //ActivityCompat.shouldShowRequestPermissionRationale() will return true if it's the second time you've requested the permission
    public boolean needsRationale(int perm) {
        String manPerm = getPermissionString(perm);
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, manPerm);
    }

    public void onRequestPermissionsResult(int perm, String permissions[], int[] grantResults) {
         Log.d(TAG,"onRequestPermissionsResult perm:"+perm);
        // Only the first result is checked, because every request here asks for a single
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "PDPermissions Granted");
            changeState(ePermissionsState.None);
        } else {
            Log.d(TAG, "PDPermissions denied");
            //the first request was denied, explain why the permission is needed; with no rationale to show
            //(never ask again) the game goes on without it
            if (state == ePermissionsState.Request) {
                if (needsRationale(perm)) {
                    mActivity.getPermissions().showRationale(perm);
                } else {
                    changeState(ePermissionsState.None);
                }
            }
            //the last chance dialog is closing...
            if (state == ePermissionsState.RequestAgain) {
                changeState(ePermissionsState.Denied);
                Log.d(TAG, "onRequestPermissionsResult User denied second request... Exiting App :(");
                mActivity.finish();
            }
        }
    }

    public void requestPermission(int perm) {
        String manPerm = getPermissionString(perm);
        Log.d(TAG, "requestPermission manPerm:" + manPerm);
        changeState(ePermissionsState.Request);
        ActivityCompat.requestPermissions(mActivity, new String[]{manPerm}, perm);
    }

    public void requestPermissionAgain(int perm) {
        String manPerm = getPermissionString(perm);
        Log.d(TAG, "requestPermissionAgain manPerm:" + manPerm);
        changeState(ePermissionsState.RequestAgain);
        ActivityCompat.requestPermissions(mActivity, new String[]{manPerm}, perm);
    }

    /**
     * The dialog's only button sends the second request and moves the state to RequestAgain. A
     * denial after that finishes the activity.
     */
    public void showRationale(final int permLocal) {
        changeState(ePermissionsState.Rationale);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder
                .setMessage("Golf Clash needs the READ_STORAGE_PERMISSION to read from it's Data Expansion Obb file")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        requestPermissionAgain(permLocal);
                    }
                })
                .create();

        builder.show();
    }

    /**
     * Returns true in every state except None, including Denied. Only a granted result, or a first
     * denial with no rationale to show, sets the state back to None.
     */
    public boolean stallGame() {
        return state != ePermissionsState.None;
    }

    private enum ePermissionsState{None, Start, Request, Rationale, RequestAgain, Denied}
}
