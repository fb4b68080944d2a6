/*
 * Stand-in für econda droidtrack (de.econda.droidtrack.TrackingSession), die Tracking-Bibliothek von
 * econda, die nur der Hersteller ausliefert (kein öffentliches Maven-Repository). Sie sammelt die
 * Seitenaufrufe wie das Original in Sitzungen und Stapeln, sendet aber nichts: submitBatch() legt den
 * Stapel nur unter getSubmittedPageViews() ab.
 */
package de.econda.droidtrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TrackingSession {

    private static TrackingSession instance;

    private final String clientKey;
    private final List<TrackingPageView> batch = new ArrayList<>();
    private final List<TrackingPageView> submitted = new ArrayList<>();
    private int samplingRate = 1;
    private int sessionCount = 0;

    private TrackingSession(String clientKey) {
        this.clientKey = clientKey;
    }

    public static synchronized TrackingSession getInstance(Context context, String clientKey, boolean useHttps, int batchSize) {
        if (instance == null) {
            instance = new TrackingSession(clientKey);
        }
        return instance;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public synchronized void startNextSession() {
        sessionCount++;
    }

    public synchronized void addPageView(TrackingPageView pageView) {
        batch.add(pageView);
    }

    /** Übergibt den gesammelten Stapel; gesendet wird nichts. */
    public synchronized void submitBatch() {
        submitted.addAll(batch);
        batch.clear();
    }

    public synchronized List<TrackingPageView> getSubmittedPageViews() {
        return new ArrayList<>(submitted);
    }
}
