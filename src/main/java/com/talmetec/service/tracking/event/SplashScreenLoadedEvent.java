package com.talmetec.service.tracking.event;

import com.talmetec.service.sdk.model.Event;

/**
 * SPLASH_SCREEN_LOADED
 *
 * Origin is SETTINGS when reached by logging out, APP_LAUNCH otherwise
 */
public final class SplashScreenLoadedEvent extends Event {

    /**
     * Unlike most events here, this passes a non-null third argument and carries no data.
     */
    public SplashScreenLoadedEvent(final boolean fromLogout) {
        super("SPLASH_SCREEN_LOADED", "ONBOARDING", fromLogout ?
                "SETTINGS" : "APP_LAUNCH");
    }
}
