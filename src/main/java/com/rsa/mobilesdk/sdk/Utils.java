package com.rsa.mobilesdk.sdk;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the screen-mirroring monitor, its service and its worker.
 */
public final class Utils {
    /** Ids of the presentation displays seen now. */
    public static final Set<String> mirroredDisplays = Collections.synchronizedSet(new HashSet<String>());

    private Utils() {
    }
}
