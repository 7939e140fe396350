/*
 * Java wrapper around a native SoundStretch object, reached through wrapperJNI by a long handle.
 * The public constructor creates an instance it owns. delete frees an owned instance and zeroes
 * the handle, so later calls, including from finalize, do nothing. process passes the handle, the
 * file paths, tempo, pitch and rate to native code.
 */
package com.midevex.girlvoicechanger;

public class SoundStretch {
  protected boolean memoryOwned;
  private long nativeHandle;

  public SoundStretch() {
    this(wrapperJNI.new_SoundStretch(), true);
  }

  protected SoundStretch(long cPtr, boolean cMemoryOwn) {
    memoryOwned = cMemoryOwn;
    nativeHandle = cPtr;
  }

  public synchronized void delete() {
    if (nativeHandle != 0) {
      if (memoryOwned) {
        memoryOwned = false;
        wrapperJNI.delete_SoundStretch(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void process(String inputFile, String outputFile, float tempo, float pitch, float rate) {
    wrapperJNI.SoundStretch_process(nativeHandle, this, inputFile, outputFile, tempo, pitch, rate);
  }

}
