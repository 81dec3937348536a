package com.norvarel.open.qbase.player;

/**
 * Where SoLibManager downloads the player library zip from, and the zip's MD5.
 */
public interface PlayerSoConfig {
    String getSoUrl();

    String getSoMd5();
}
