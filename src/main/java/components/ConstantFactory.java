package components;

/** A factory that always gives the same, already made value. */
public final class ConstantFactory implements ComponentFactory {
  public final Object value;

  public ConstantFactory(Object value) {
    this.value = value;
  }

  @Override
  public Object create(ComponentContainer container) {
    return value;
  }
}
