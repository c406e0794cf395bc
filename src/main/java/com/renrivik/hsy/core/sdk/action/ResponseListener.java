package com.renrivik.hsy.core.sdk.action;

public abstract interface ResponseListener {
  public abstract void onResponse(Object object);

  public abstract void onFailure(int i, String str);
}
