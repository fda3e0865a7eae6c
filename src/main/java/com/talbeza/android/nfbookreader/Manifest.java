package com.talbeza.android.nfbookreader;

/**
 * Permission names declared for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * This string must stay identical to the declared permission name, or checks against it
         * will not match.
         */
        public static final String NOT_OPEN = "com.talbeza.android.nfbookreader.permission.NOT_OPEN";
    }
}
