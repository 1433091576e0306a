/*
 * Builds container components that publish a LibraryInfo. The version is either computed from the
 * Context by a VersionProvider when the component is created, or given up front.
 */
package app.libraryversion;

import android.content.Context;

import components.Component;
import components.ConstantFactory;
import components.ThermalPrinterToggleListener;

public class LibraryVersionComponents {
  public interface VersionProvider<T> {
    public String getVersion(T context);
  }

  public static Component<?> createFromContext(String libraryName, VersionProvider<Context> versionProvider) {
    Component.Builder builder = Component.builder(LibraryInfo.class);
    builder.type = 1;
    // Declares Context.class on the component, because LibraryVersionComponent fetches the Context
    // from the container when it runs.
    builder.add(new ThermalPrinterToggleListener(
        Context.class, 1, 0));
    builder.factory = new LibraryVersionComponent(libraryName, versionProvider);
    return builder.build();
  }

  public static Component<?> createConstant(String libraryName, String version) {
    // The LibraryVersion is built immediately, so a null name or version fails while registering
    // rather than when the component is created.
    LibraryInfo library = new LibraryVersion(libraryName, version);
    Component.Builder builder = Component.builder(LibraryInfo.class);
    builder.type = 1;
    builder.factory = new ConstantFactory(library);
    return builder.build();
  }
}
