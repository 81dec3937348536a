package com.norvarel.open.qbase.player;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.platform.log.LogUtils;
import com.telrivex.shengba.R;

/**
 * The program's player library service. The download URL and MD5 are the string settings
 * player_so_url and player_so_md5; empty ones mean no download.
 */
@QkServiceDeclare(api = PlayerService.class, singleton = true)
public class PlayerServiceImpl implements PlayerService, PlayerSoConfig, PlayerSoCallback {

    @Override
    public void init() {
        SoLibManager.getInstance().startDefaultDownload();
    }

    @Override
    public String getSoUrl() {
        return App.get().getString(R.string.player_so_url);
    }

    @Override
    public String getSoMd5() {
        return App.get().getString(R.string.player_so_md5);
    }

    @Override
    public void onSoReady() {
        LogUtils.info("PlayerService", "player library ready: " + SoLibManager.getSoFilePath());
    }
}
