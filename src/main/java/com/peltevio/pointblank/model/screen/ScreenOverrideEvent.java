/*
 * Carries one integer screen id, set in the constructor and read back through getScreen.
 */
package com.peltevio.pointblank.model.screen;

public class ScreenOverrideEvent {
    int screen;

    public int getScreen() {
        return screen;
    }

    public ScreenOverrideEvent(int screen) {
        this.screen = screen;
    }
}
