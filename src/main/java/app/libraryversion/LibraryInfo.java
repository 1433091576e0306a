package app.libraryversion;

/** A library's name and version, as the heartbeat header lists it. */
public abstract class LibraryInfo {
  public abstract String getLibraryName();

  public abstract String getVersion();
}
