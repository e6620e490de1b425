// Stand-in for the Fabric SDK (not served by any registry): keeps the kits it is given, one per
// class, and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static volatile Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric(Kit... kits) {
        // Two kits of one class: the later one is kept.
        for (Kit kit : kits) {
            this.kits.put(kit.getClass(), kit);
        }
    }

    /**
     * Only the first call sets the kits up; later calls return the same instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(kits);
                }
            }
        }
        return singleton;
    }

    /**
     * Null until Fabric.with has been given a kit of that class.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        Fabric fabric = singleton;
        return fabric == null ? null : kitClass.cast(fabric.kits.get(kitClass));
    }
}
