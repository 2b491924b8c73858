package team.gimolaro.everydayplancecker.data;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Loads the plan data at process start and hands out analytics trackers.
 */
public class CustomApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Read and written only inside the synchronized getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved plans are loaded before any screen reads them.
        PlanData.init(this);
    }

    /**
     * One tracker per name, made on the first call and kept.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }
}
