package com.tencent.rtmp;

/**
 * Stand-in for the LiteAV SDK's push settings (a device and renderer); the defaults are all that
 * is used.
 */
public class TXLivePushConfig {
}
