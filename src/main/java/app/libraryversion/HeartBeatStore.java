package app.libraryversion;

import java.util.LinkedHashSet;
import java.util.Set;

/** The libraries shared by every heartbeat header, after those of its own container. */
public final class HeartBeatStore {
  public static HeartBeatStore instance;

  public final Set<LibraryInfo> infos;

  public HeartBeatStore(int initialCapacity) {
    this.infos = new LinkedHashSet<>(initialCapacity);
  }

  public Set<LibraryInfo> getInfos() {
    return infos;
  }
}
