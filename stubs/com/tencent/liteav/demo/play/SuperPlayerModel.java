package com.tencent.liteav.demo.play;

/**
 * Stand-in for the SuperPlayer module's play model (a renderer's input): what to play.
 */
public class SuperPlayerModel {
  public String url;
}
