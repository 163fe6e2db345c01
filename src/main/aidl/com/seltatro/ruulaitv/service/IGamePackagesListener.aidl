package com.seltatro.ruulaitv.service;

interface IGamePackagesListener {
    void onReset(String ipAddress);
    void onJoin();
    void onLeave();
    void beforeSearch();
    void onUpdateSearch(String ipAddress);
    void afterSearch();
}
