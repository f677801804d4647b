package com.example.tophome_android.activity;

import android.app.Activity;

/**
 * Target screen of the app; nothing of it is in this part of the app.
 */
public class AddSceneActivity extends Activity {
}
