/*
 * Holds a result's preview and video strings, which Gson fills from JSON.
 */
package com.peltevio.pointblank.network.riffsy;

public final class Composite {
    String preview;
    String video;
}
