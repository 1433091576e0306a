/*
 * Builds the heartbeat component from the container's LibraryInfo set and one shared
 * HeartBeatStore. When no store exists yet, one is created under the HeartBeatStore class lock,
 * and later calls reuse it without locking.
 */
package app.libraryversion;

import java.util.Set;

import components.ComponentContainer;
import components.ComponentFactory;

public final class HeartBeatInfoComponent implements ComponentFactory {
  public static final HeartBeatInfoComponent INSTANCE = new HeartBeatInfoComponent();

  @Override
  public final Object create(ComponentContainer container) {
    Set<LibraryInfo> infos = container.setOf(LibraryInfo.class);
    HeartBeatStore store = HeartBeatStore.instance;
    if (store == null) {
      // Lazily create the shared store, checked again under the class lock.
      synchronized (HeartBeatStore.class) {
        store = HeartBeatStore.instance;
        if (store == null) {
          store = new HeartBeatStore(0);
          HeartBeatStore.instance = store;
        }
      }
    }

    return new HeartBeatInfoImpl(infos, store);
  }

}
