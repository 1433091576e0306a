package app.settings;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.MainActivity;

public final class ShowFragmentContainerRunnable implements Runnable
{
  public final MainActivity activity;

  public ShowFragmentContainerRunnable(MainActivity a)
  {
    this.activity = a;
  }

  @Override
  public final void run()
  {
    // Old views are cleared first so the fragment is the only content in the container.
    MainActivity.fragmentContainer.removeAllViews();

    FragmentManager manager = this.activity.getSupportFragmentManager();
    // The transaction instantiates the fragment through the manager's fragment factory
    manager.beginTransaction()
        .add(R.id.fragment_container_view, PrinterSettingsFragment.class, null)
        .commit();

    MainActivity.fragmentContainer.setVisibility(View.VISIBLE);
    // INVISIBLE hides the web view but keeps its layout space.
    this.activity.webView.setVisibility(View.INVISIBLE);
  }
}
