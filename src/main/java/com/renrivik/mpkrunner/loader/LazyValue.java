/*
 * Builds the value with create on the first get and caches it under the instance lock; a null
 * result is not kept, so create runs again on the next get.
 */
package com.renrivik.mpkrunner.loader;

public abstract class LazyValue {
    private Object value; 
    protected abstract Object create();
    
    public final Object get() {
    	synchronized (this) {
	      if (value == null) {
	    	  value = create();
	      }
	      return value;
	    }
    }

}
