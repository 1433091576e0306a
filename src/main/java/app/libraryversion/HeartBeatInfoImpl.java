/*
 * Formats library name/version pairs as a user-agent string, computed once at construction, and on
 * each header request appends the store's current entries.
 */
package app.libraryversion;

import java.util.Iterator;
import java.util.Set;

public class HeartBeatInfoImpl
    implements HeartBeatInfo {

  public final String userAgent;
  public final HeartBeatStore store;

  public HeartBeatInfoImpl(Set<LibraryInfo> libraries, HeartBeatStore store) {
    this.userAgent = buildUserAgent(libraries);
    this.store = store;
  }

  /**
   * Produces name/version pairs joined by single spaces in the set's iteration order; libraries a
   * 1.0 and b 2.0 give "a/1.0 b/2.0", and an empty set gives "".
   */
  public static String buildUserAgent(Set<LibraryInfo> libraries) {
    StringBuilder sb = new StringBuilder();

    for (Iterator<LibraryInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryInfo info = iterator.next();

      sb.append(info.getLibraryName());
      sb.append('/');
      sb.append(info.getVersion());

      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }

    return sb.toString();
  }

  @Override
  public String getHeartBeatHeader() {
    Set<LibraryInfo> heartBeatCodeInfos = this.store.getInfos();

    // With nothing stored, the user agent is returned alone, so no trailing space is added.
    if (heartBeatCodeInfos.isEmpty()) {
      return this.userAgent;
    } else {
      return this.userAgent + " " + buildUserAgent(this.store.getInfos());
    }
  }
}
