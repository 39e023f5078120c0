package com.briremex.ge;

/// <summary>Runnable used by the resize timer to update the raster entry
/// after a resize.</summary>

class ResizeTimerRunnable
  implements Runnable {
  private final Raster.ResizeTimerThread owner;

  ResizeTimerRunnable(
      Raster.ResizeTimerThread thread) {
    owner = thread;
  }
  

  public void run() {
    Raster.RasterStateThread rst = owner.raster.rasterStateThread;
    // Does nothing when there is no state thread.
    if (rst != null) {
      // State 0 rebuilds the entry tree directly; any other state is left to the state thread.
      if (rst.getRasterState() == 0) {
        owner.raster.updateEntryTree(true, false);
      } else {
        rst.updateEntryAfterResize();
      }
    }
  }
}
