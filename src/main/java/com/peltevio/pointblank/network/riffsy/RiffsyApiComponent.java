/*
 * Declares what the graph offers: injection of the search activity and access to its shared HTTP
 * logger.
 */
package com.peltevio.pointblank.network.riffsy;

import com.peltevio.pointblank.activity.RiffsySearchActivity;

public interface RiffsyApiComponent {
    void inject(RiffsySearchActivity activity);

    RiffsyApiModule.RiffsyLogger riffsyLogger();
}
