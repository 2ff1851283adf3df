package com.iflytek.mobilex;

/**
 * A recorder's or player's state changes and errors.
 */
public interface OnStateChangedListener {
    /**
     * Listeners get both the old and the new state, so they need not track the previous one.
     */
    void onStateChanged(int fromState, int toState);

    void onError(int state, int errCode);
}
