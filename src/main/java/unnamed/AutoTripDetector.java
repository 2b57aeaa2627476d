/*
 * Counts consecutive moving position records and fires the listener once the vehicle has moved far
 * enough after enough of them. When count reaches config.minRecordCount, that record becomes the
 * anchor point. Each later moving record is measured against the anchor until the distance reaches
 * config.triggerDistance. Then count and anchor are cleared and the listener gets the distance.
 * Any stopped record resets both.
 */
package unnamed;

public class AutoTripDetector {

  private DriveRecord lastPoint;
  // Sau bao nhiêu rec thì mới có chuyến đi mới
  private int count;
  private int minDistance = 40;
  private ResultCallback4<Float, Boolean> listener;
  private AppSettings.AutoCreateConfig config;

  public AutoTripDetector(ResultCallback4<Float, Boolean> listener) {
    this.listener = listener;
    this.config = AppSettings.getAutoCreateConfig();
  }

  /**
   * The first call after a reset only stores the anchor and returns 0. For example, with
   * minRecordCount 3, record 3 sets the anchor and record 4 is the first one measured.
   */
  private float computeDistance(DriveRecord driveRecord) {
    if (lastPoint == null) {
      lastPoint = driveRecord;
      return 0;
    } else {
      return GeoUtils.distance(lastPoint, driveRecord, minDistance);
    }
  }

  public synchronized void onPositionChanged(TabletMessage message) {
    if (!config.enabled) {
      return;
    }
    DriveRecord driveRecord = (DriveRecord) message.getPayload();
    if (driveRecord.isMoving()) {
      count++;
    } else {
      count = 0;
      lastPoint = null;
    }
    if (count >= config.minRecordCount) {
      float deltaDistance = computeDistance(driveRecord);
      if (deltaDistance >= config.triggerDistance) {
        LogHelper.logDebug("Tự động tạo cuốc deltaDistance = " + deltaDistance + ";number = " + count);
        count = 0;
        lastPoint = null;
        listener.onResult(deltaDistance);
      }
    }
  }
}
