package com.seltatro.ruulaitv.service;

import com.seltatro.ruulaitv.service.IGamePackagesListener;

interface IGamePackages {
    void init(IGamePackagesListener listener);
    boolean heartbeat();
    void installOffline(String path, String data);
}
