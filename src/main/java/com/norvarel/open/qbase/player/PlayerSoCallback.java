package com.norvarel.open.qbase.player;

/**
 * Told on the main thread once the player library is downloaded and checked.
 */
public interface PlayerSoCallback {
    void onSoReady();
}
