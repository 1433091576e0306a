package listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlevel.lojista.ui.MainActivity;

public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public SwipeRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // A reload skips the splash fade; MainWebViewClient stops the spinner when it finishes.
        activity.reloading = true;
        activity.webView.reload();
    }
}
