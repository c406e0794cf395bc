/*
 * Bookkeeping for one hosted plugin service: its instance, its cached binder, its start count and
 * the keys of its bound clients. The service is destroyed once the start count and the bound
 * clients both reach zero.
 */
package com.renrivik.mpkrunner;

import android.app.Service;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

final class ServiceRecord {
    String          className;       // class of a service
    int             refCount = 0;    // ref count of started intent
    IBinder         binder;          // from onBind
    Service         service;         // instance of service
    int             startId = 1;     // increased on each handleStartService
    Set             boundClients = new HashSet(); // all clients of service when bind
    ServiceRecord() { }
}
