package com.telrivex.allspark.takara;

import com.norvarel.framework.core.common.App;
import com.tencent.mmkv.MMKV;

public class SparkApplication extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        // SplashActivity reads the consent flag from the default MMKV instance.
        MMKV.initialize(this);
    }
}
