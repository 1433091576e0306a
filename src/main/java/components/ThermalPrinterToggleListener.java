package components;

/**
 * A component's dependency: the interface it needs from the container, whether it is required
 * (1) or optional (0), and whether it is injected directly (0) or as a provider (1).
 */
public final class ThermalPrinterToggleListener {
  public final Class<?> anInterface;
  public final int type;
  public final int injection;

  public ThermalPrinterToggleListener(Class<?> anInterface, int type, int injection) {
    this.anInterface = anInterface;
    this.type = type;
    this.injection = injection;
  }
}
