package com.renrivik.mpkrunner;

public final class ClipboardServiceProxy extends ServiceProxy {
    public static Object getClipboardService() {
        return ServiceProxy.fetchService();
    }

    static {
        // This writes the one static name shared by every ServiceProxy subclass, so the last
        // subclass initialised decides the target.
        ServiceProxy.serviceClassName = "android.content.ClipboardManager";
    }
}
