package com.quanolix.dbFileDownload;

/**
 * Told by DataBaseHelper once the quotes database is ready to be opened.
 */
public interface PopulateDataInterface {
    /**
     * Called on DataBaseHelper's copy thread, not the main thread, and only after a successful
     * copy.
     */
    void populateQuotes();
}
