/*
 * Camera backend contract that CameraService sends its lifecycle calls to.
 */
package com.evvivo.common.camera.internal;

public interface CameraControl {
  boolean start();

  void stop();

  long init(long cameraServicePointer);

  void release();
}
