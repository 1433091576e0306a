package components;

/** Makes a component's instance from the container that resolves it. */
public interface ComponentFactory {
  Object create(ComponentContainer container);
}
