/*
 * Queries completed, unprotected videos on its own thread. It then posts a task to the main thread
 * that finishes the fragment's activity and opens the ZGallery grid activity with the videos' file
 * paths. Callers must use start rather than run so the database query stays off the main thread.
 * callback has to be a GalleryCallbackImpl, because the posted task casts it to reach the
 * fragment. With no callback the query still runs and nothing is shown.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.util.AppUtil;

import com.exam.provids.R;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

public class GalleryLoader extends Thread {
  public VideoDao repository;
  public Handler handler;
  public GalleryCallback callback;
  public ArrayList<VideoItem> items;

  public GalleryLoader(Activity activity) {
    this.repository = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
    // The handler is bound to the main looper so the posted task can use the fragment and start
    // activities.
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void run() {
    items = repository.findCompletedUnprotected();

    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<Long> ids = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      ids.add(items.get(i).getId());
      names.add(items.get(i).getFilePath());
    }

    if (callback != null) {
      handler.post(new Runnable () {
        @Override
        public void run() {
          // Replaces the current screen with the image grid of the loaded paths.
          GalleryFragment fragment = ((GalleryCallbackImpl) callback).owner;
          GalleryFragment.activityOf(fragment).finish();
          Activity activity = GalleryFragment.activityOf(fragment);
          String title = fragment.getString(R.string.fragment_gallery_label);
          ZColor titleColor = ZColor.WHITE;
          Intent intent = new Intent(activity, ZGridActivity.class);
          intent.putExtra("images", names);
          intent.putExtra("count", 3);
          intent.putExtra("title", title);
          intent.putExtra("toolbarColorId", R.color.colorPrimary);
          intent.putExtra("placeholder", R.color.colorPrimary);
          intent.putExtra("toolbarTitleColor", titleColor);
          activity.startActivity(intent);
        }
      });
    }
  }

  public interface GalleryCallback {
  }
}
