/*
 * Callback that carries the chosen gift message text to the screen.
 */
package com.ralrono.listener;

/**
 * Told which gift message the user picked from the list; null when the pick was cleared.
 */
public interface GiftMessageListener {
    void onMessageSelected(String message);
}
