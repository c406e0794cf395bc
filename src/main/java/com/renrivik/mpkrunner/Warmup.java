/*
 * Empty class; the PluginRegistry constructor creates an instance of it and discards it.
 */
package com.renrivik.mpkrunner;

final class Warmup {
}
