/*
 * Supplies a Messenger for a bind intent under a registered key.
 */
package com.renrivik.mpkrunner;

import android.content.Intent;
import android.os.Messenger;

public interface MessengerProvider {
    public Messenger getMessenger(Intent intent);
}
