package com.example.samplegame;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN: the sample game's service; records its lifecycle calls.
 */
public class GameService extends Service {
    public static final List<String> calls = new ArrayList<String>();
    public static final IBinder BINDER = new Binder();

    @Override
    public void onCreate() {
        calls.add("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        calls.add("onStartCommand " + startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        calls.add("onBind");
        return BINDER;
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }
}
