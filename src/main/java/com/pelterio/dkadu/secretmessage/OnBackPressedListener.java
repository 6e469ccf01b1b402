package com.pelterio.dkadu.secretmessage;

/**
 * Lets the tab's fragment handle the back key of CustomTabActivity.
 */
public interface OnBackPressedListener {
    /**
     * Called instead of the default back while this listener's tab is current.
     */
    void doBack();
}
