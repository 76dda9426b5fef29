package vn.com.mimenix.projectbase.storage;

import java.util.HashMap;

/**
 * In-memory store of data kept for the user's session.
 */
public class DataStore {
    private static DataStore instance;
    /**
     * Values live only in memory. clear() empties them, and they last no longer than the process.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public void clear() {
        values.clear();
    }
}
