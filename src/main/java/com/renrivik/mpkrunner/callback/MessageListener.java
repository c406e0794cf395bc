package com.renrivik.mpkrunner.callback;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface MessageListener {
    void onMessage(int i, String str, Object obj);
}
