/*
 * Marker interface with no methods; HookManager.addPlugin stores any implementation of it.
 */
package com.renrivik.mpkrunner;

public interface Plugin {
}
