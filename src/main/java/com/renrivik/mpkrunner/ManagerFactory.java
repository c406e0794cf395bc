/*
 * Builds the HookManager that HookManager.getInstance obtains through its LazyValue holder.
 */
package com.renrivik.mpkrunner;

import com.renrivik.mpkrunner.loader.LazyValue;

final class ManagerFactory extends LazyValue {

	@Override
	protected final Object create() {
		return new HookManager();
	}
}
