package com.example.samplegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN: the sample game's receiver; records the intents it receives.
 */
public class GameReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<Intent>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
