package components;

import java.util.Set;

/** Resolves components; the library's caller hands it in. */
public interface ComponentContainer {
  <T> T get(Class<T> anInterface);

  <T> Set<T> setOf(Class<T> anInterface);
}
