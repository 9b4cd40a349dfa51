package com.tencent.liteav.beauty;

/**
 * Stand-in for the LiteAV SDK's beauty filter (a device and renderer).
 */
public interface TXBeautyManager {

  void setBeautyStyle(int beautyStyle);

  void setBeautyLevel(float beautyLevel);

  void setWhitenessLevel(float whitenessLevel);

  void setRuddyLevel(float ruddyLevel);
}
