package app.hook;

import com.renrivik.mpkrunner.loader.LazyValue;

final class PackageManagerHookProvider extends LazyValue {
   /**
    * Supplies the PackageManagerHook that installHook obtains through providerFactory.
    */
   protected final Object create() {
      return new PackageManagerHook();
   }
}
