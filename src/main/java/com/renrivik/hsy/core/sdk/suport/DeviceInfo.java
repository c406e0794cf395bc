/*
 * Mutable record shared through DeviceInfoProvider: mid is 0 until one is known, and netType is
 * refreshed on each getDeviceInfo call.
 */
package com.renrivik.hsy.core.sdk.suport;

/**
 * The device as the SDK server knows it: its mid and net type.
 */
public final class DeviceInfo {
    public int mid;
    public int netType;
}
