package app.hook;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * DECLARATION: filled by issue 5.
 */
public class LocationContextWrapper extends ContextWrapper {
    public LocationContextWrapper(Context base) {
        super(base);
    }
}
