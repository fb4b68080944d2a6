/*
 * Stores a text phrase with an offset in milliseconds since a start point. The getters return ""
 * for null text and 0 for any offset below 1, so -5 reads as 0.
 */
package de.dordefen.model;

public class Phrase {

    private String phrase = "";
    private int timeSinceStartInMs = 0;

    public String getPhrase() {
        if (phrase == null) {
            return "";
        }

        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public int getTimeSinceStartInMs() {
        if (timeSinceStartInMs < 1) {
            return 0;
        }
        return timeSinceStartInMs;
    }

    public void setTimeSinceStartInMs(int timeSinceStartInMs) {
        this.timeSinceStartInMs = timeSinceStartInMs;
    }
}
