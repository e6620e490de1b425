package com.talmetec.service;

/**
 * Names the screen on show; the service stamps it on each event it is given.
 */
public interface ScreenProvider {

    String provideCurrentScreen();
}
