/*
 * Gives a heartbeat header's value as one string.
 */
package app.libraryversion;

public interface HeartBeatInfo {
  String getHeartBeatHeader();
}
