/*
 * Shows a short toast through the application context, so callers need no screen.
 */
package com.example.tophome_android.xlinkutil;

import android.widget.Toast;

import com.example.tophome_android.base.myApplication;

public class XLinkUtils {

    public static void shortTips(String tips) {
        Toast.makeText(myApplication.getIns(), tips, Toast.LENGTH_SHORT).show();
    }
}
