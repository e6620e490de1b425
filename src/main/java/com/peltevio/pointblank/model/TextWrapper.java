/*
 * Holds a text string and its color value, each returned unchanged by its getter.
 */
package com.peltevio.pointblank.model;

public class TextWrapper {
    String text;
    String text_color;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return text_color;
    }
}
