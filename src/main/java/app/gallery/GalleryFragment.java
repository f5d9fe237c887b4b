/*
 * Hosts the gallery screen: on first view creation it starts a GalleryLoader whose result replaces
 * this activity with an image grid. The loader's main-thread task reads the activity captured in
 * onAttach through activityOf.
 */
package app.gallery;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.provids.R;

public class GalleryFragment extends Fragment {
  public View rootView;
  public Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is inflated once per fragment instance, so recreating the view reuses it and starts
    // no second loader.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

      // activity is already set here because onAttach runs before onCreateView.
      GalleryLoader loader = new GalleryLoader(activity);
      loader.callback = new GalleryCallbackImpl(this);
      loader.start();
    }
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      String mParam1 = getArguments().getString("param1");
      String mParam2 = getArguments().getString("param2");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Returns the activity stored by onAttach(Context). It is null until that has run.
   */
  public static Activity activityOf(GalleryFragment fragment) {
    return fragment.activity;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    this.activity = (Activity) activity;
  }
}
