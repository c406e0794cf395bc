package com.renrivik.stub;

/**
 * STAND-IN endpoints of the SDK server (issue 6).
 */
final class SdkReportEndpoints {
    static void install(SdkServer server) {
    }
}
