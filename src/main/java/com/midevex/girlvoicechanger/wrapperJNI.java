package com.midevex.girlvoicechanger;

/**
 * Native entry points of the soundstretch library, which RecordVoice loads. A SoundStretch object
 * lives on the native side and is reached through its handle.
 */
public class wrapperJNI {
  /**
   * Each handle from here is freed once with delete_SoundStretch and is not used after that.
   */
  public final static native long new_SoundStretch();
  public final static native void delete_SoundStretch(long jarg1);
  public final static native void SoundStretch_process(long jarg1, SoundStretch jarg1_, String jarg2, String jarg3, float jarg4, float jarg5, float jarg6);
}
