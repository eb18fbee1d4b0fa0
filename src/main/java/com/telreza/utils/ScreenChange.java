package com.telreza.utils;

/**
 * Told whether the device is held sideways (success) or not (error).
 */
public interface ScreenChange {
    void success();

    void error();
}
