package com.example.samplegame;

import android.app.Application;

/**
 * STAND-IN: the sample game's Application; records that the runner created and started it.
 */
public class GameApplication extends Application {
    public static GameApplication created;

    @Override
    public void onCreate() {
        super.onCreate();
        created = this;
    }
}
