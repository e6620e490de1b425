// Stand-in for Play Services places at the old API the code calls (not served by any registry): one
// place suggested for the text typed.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    /** Start and end of each part of the full text that matches the query, in pairs. */
    private final List<int[]> matches;

    AutocompletePrediction(String placeId, String fullText, List<int[]> matches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = matches;
    }

    /**
     * With a style, the parts that match the query carry it.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        for (int[] match : matches) {
            text.setSpan(CharacterStyle.wrap(matchStyle), match[0], match[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public String getPlaceId() {
        return placeId;
    }
}
