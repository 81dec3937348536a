package com.norvarel.open.qbase.player;

/**
 * The player library: init() makes sure its native files are there.
 */
public interface PlayerService {
    void init();
}
