/*
 * Session callback: onResponse receives a Packet, and onFailure receives an id and a Packet;
 * DisconnectReason has three values.
 */
package unnamed;

public interface SessionCallback {
  /**
   * Lý do disconnect
   */
  enum DisconnectReason {
    NONE,
    TIMEOUT,
    DISCONNECT
  }

  void onResponse(Packet packet);

  void onFailure(int id, Packet orgPacket);
}
