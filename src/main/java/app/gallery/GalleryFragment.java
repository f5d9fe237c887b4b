package app.gallery;

import a.b.h.a.f_2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.provids.R;

public class GalleryFragment extends f_2 {
  public View rootView;
  public Activity activity;

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is kept across calls, so the view is inflated and the loader started only once per
    // fragment instance.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

      GalleryLoader loader = new GalleryLoader(activity);
      loader.callback = new GalleryCallbackImpl(this);
      loader.start();
    }
    return rootView;
  }

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    if (h != null) {
      String mParam1 = h.getString("param1");
      String mParam2 = h.getString("param2");
    }
  }

  @Override
  public void x() {
    H = true;
  }

  /**
   * Returns the activity stored by a(Context). It is null until that has run.
   */
  public static Activity activityOf(GalleryFragment fragment) {
    return fragment.activity;
  }

  @Override
  public void a(Context activity) {
    super.a(activity);
    this.activity = (Activity) activity;
  }
}
