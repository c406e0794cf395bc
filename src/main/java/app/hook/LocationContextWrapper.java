package app.hook;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context ManagerService gives the game's hosted services and receivers; it forwards every
 * call to the context it wraps.
 */
public class LocationContextWrapper extends ContextWrapper {
    public LocationContextWrapper(Context base) {
        super(base);
    }
}
