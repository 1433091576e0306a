/*
 * Container factory that reads the Context from the container, asks the version provider for a
 * version, and pairs that version with the fixed library name as a LibraryVersion.
 */
package app.libraryversion;

import android.content.Context;

import components.ComponentContainer;
import components.ComponentFactory;

public final class LibraryVersionComponent
    implements ComponentFactory {
  public final String libraryName;
  public final LibraryVersionComponents.VersionProvider<Context> versionProvider;

  @Override
  public final Object create(ComponentContainer container) {
    Context context = container.get(Context.class);
    String version = this.versionProvider.getVersion(context);

    // If the provider returns null, the LibraryVersion constructor throws NullPointerException.
    return new LibraryVersion(libraryName, version);
  }

  public LibraryVersionComponent(String libraryName, LibraryVersionComponents.VersionProvider<Context> versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }

}
