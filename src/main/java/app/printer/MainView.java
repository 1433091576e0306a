package app.printer;

/** The activity behind WebAppInterface. */
public interface MainView {
}
