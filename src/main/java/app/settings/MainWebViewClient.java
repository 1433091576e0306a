package app.settings;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import app.webui.AppWebViewClient;

import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.MainActivity;

public class MainWebViewClient extends AppWebViewClient
{
  public final MainActivity activity;

  public MainWebViewClient(MainActivity ac, Context context)
  {
    super(context);
    this.activity = ac;
  }

  @Override
  public void onPageFinished(final WebView view, String url)
  {
    // During a reload the splash fade is skipped, and only the refresh spinner is stopped below.
    if (!this.activity.reloading)
    {
      final Animation fadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
      this.activity.screenImage.startAnimation(fadeOut);
      // The animation begins on a later frame, so a listener set after starting still gets
      // onAnimationStart.
      fadeOut.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationEnd(Animation animation)
        {
          // The splash image is removed from layout before the web view is shown.
          activity.screenImage.setVisibility(View.GONE);
          activity.webView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAnimationStart(Animation animation)
        {
          activity.progressBar.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
      });
    }
    super.onPageFinished(view, url);
    // Runs on every finished page, reloads included, so the spinner always stops.
    this.activity.swipeRefresh.setRefreshing(false);
  }
}
