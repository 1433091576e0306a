package callbacks;

import app.printer.MainView;

/** MainActivity, as the view that WebAppInterface works for. */
public interface WebViewListener extends MainView {
}
