package com.tencent.liteav.demo.play;

/**
 * Stand-in for the SuperPlayer module's shared settings (a renderer's): whether the player may go
 * to a float window, and where that window is.
 */
public class SuperPlayerGlobalConfig {

  private static final SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();

  public boolean enableFloatWindow = true;
  public TXRect floatViewRect = new TXRect();

  public static SuperPlayerGlobalConfig getInstance() {
    return sInstance;
  }

  public static class TXRect {
    public int x, y, width, height;
  }
}
