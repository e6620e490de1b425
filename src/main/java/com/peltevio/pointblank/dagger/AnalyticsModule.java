/*
 * Two factory methods, each returning a new AnalyticsService or AnalyticsManager from its
 * no-argument constructor on every call.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.service.AnalyticsService;

public class AnalyticsModule {

    AnalyticsService provideAnalyticsService() {
        return new AnalyticsService();
    }

    AnalyticsManager provideAnalyticsManager() {
        return new AnalyticsManager();
    }

}
