/*
 * Holds a phrase to speak together with an integer type. Equality, ordering and hashing ignore the
 * letter case of the text and ignore the type completely.
 */
package com.zj.lib.tts;

import java.util.Locale;

public class TtsItem implements Comparable {
    private final String text;
    /**
     * Type 1 makes TtsManager.isCached encode the file name, and makes speak show a debug toast
     * naming the playback source.
     */
    private final int type;

    @Override
    public int compareTo(Object other) {
        return compareText((TtsItem) other);
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public TtsItem(String text) {
        this(text, 0);
    }

    public TtsItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public int compareText(TtsItem another) {
        return text.compareToIgnoreCase(another.text);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof TtsItem)) {
            return false;
        }
        TtsItem ttsItem = (TtsItem) o;
        return compareText(ttsItem) == 0;
    }

    @Override
    public int hashCode() {
        // Lowercased with Locale.ROOT so that texts that are equal ignoring case, such as "Hello"
        // and "HELLO", get the same hash.
        return text.toLowerCase(Locale.ROOT).hashCode();
    }
}
