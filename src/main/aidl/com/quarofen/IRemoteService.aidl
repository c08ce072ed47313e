package com.quarofen;

interface IRemoteService {
    /** Whether the device is rooted, as seen from the service's own process. */
    boolean isRooted();
}
