/*
 * Describes one registration for a container: a container such as ReadmeExample's matches
 * providedInterface and calls factory to make the value. Builder gathers dependencies in insertion
 * order, and build hands them on behind an unmodifiable view.
 */
package components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A registration: the interface it provides, its dependencies, its type (0 a plain value, 1 a
 * member of a set) and the factory that makes it.
 */
public final class Component<T> {
  public final Class<T> providedInterface;
  public final Set<ThermalPrinterToggleListener> dependencies;
  public final int type;
  public final ComponentFactory factory;

  public Component(Class<T> providedInterface, Set<ThermalPrinterToggleListener> dependencies, int type, ComponentFactory factory) {
    this.providedInterface = providedInterface;
    // The set is wrapped, not copied, so adding to the Builder after build still shows in the
    // built component.
    this.dependencies = Collections.unmodifiableSet(dependencies);
    this.type = type;
    this.factory = factory;
  }

  public static <T> Builder<T> builder(Class<T> anInterface) {
    return new Builder<>(anInterface);
  }

  public static final class Builder<T> {
    public final Class<T> providedInterface;
    /**
     * Duplicates are dropped only for the same instance, as ThermalPrinterToggleListener keeps
     * Object's equality.
     */
    public final Set<ThermalPrinterToggleListener> dependencies = new LinkedHashSet<>();
    public int type;
    public ComponentFactory factory;

    public Builder(Class<T> providedInterface) {
      this.providedInterface = providedInterface;
    }

    public Builder<T> add(ThermalPrinterToggleListener dependency) {
      dependencies.add(dependency);
      return this;
    }

    public Component<T> build() {
      return new Component<>(providedInterface, dependencies, type, factory);
    }
  }
}
