/*
 * Marker event with no fields, so its type alone is the signal.
 */
package com.peltevio.pointblank.event;

public class ShowFabEvent {
}
