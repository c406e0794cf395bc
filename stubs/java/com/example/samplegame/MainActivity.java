package com.example.samplegame;

import android.app.Activity;

/**
 * STAND-IN: the sample game's launcher activity.
 */
public class MainActivity extends Activity {
}
