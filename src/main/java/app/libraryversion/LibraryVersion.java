/*
 * Immutable library name and version pair. The constructor rejects null for either field, so
 * neither getter can return null.
 */
package app.libraryversion;

import javax.annotation.Nonnull;

public final class LibraryVersion extends LibraryInfo {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" + "libraryName=" + libraryName + ", " + "version=" + version + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any LibraryInfo, not only LibraryVersion, and compares the name and version
    // returned by its getters.
    if (o instanceof LibraryInfo) {
      LibraryInfo that = (LibraryInfo) o;
      return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two string hashes by multiplying by 1000003 and then xoring, so equal name and
    // version give equal hashes; int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

}
