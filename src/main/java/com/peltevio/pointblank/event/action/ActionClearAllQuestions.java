/*
 * Marker event with no fields, so only its type carries meaning.
 */
package com.peltevio.pointblank.event.action;

public class ActionClearAllQuestions {
}
