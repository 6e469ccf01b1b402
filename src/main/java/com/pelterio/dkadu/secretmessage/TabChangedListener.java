package com.pelterio.dkadu.secretmessage;

/**
 * Told by CustomTabActivity when its tab is selected.
 */
public interface TabChangedListener {
    /**
     * Called each time its tab is selected, after the pager has moved to it.
     */
    void doRefreshScreen();
}
