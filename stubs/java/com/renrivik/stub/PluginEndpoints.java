package com.renrivik.stub;

/**
 * STAND-IN endpoints of the SDK server (issue 7).
 */
final class PluginEndpoints {
    static void install(SdkServer server) {
    }
}
