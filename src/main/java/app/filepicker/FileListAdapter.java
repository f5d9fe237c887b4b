/*
 * Adapts a list of File entries to the picker's rows, reusing each row's views through a holder
 * stored in its tag. A null entry is drawn as the up-row with a folder-up icon and a dotted label.
 * A video file gets a thumbnail that Glide loads asynchronously from its path, and any other entry
 * gets a plain folder icon. The owning dialog replaces files and calls notifyDataSetChanged
 * whenever it navigates.
 */
package app.filepicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FileUtil;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.exam.provids.R;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
  public Activity activity;
  public ArrayList<File> files;

  public FileListAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public int getCount() {
    return files == null ? 0 : files.size();
  }

  /*
   * This will be null for position 0
   */
  @Override
  public Object getItem(int i) {
    return files == null ? null : files.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0, so rows are addressed by position only.
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    FileItemHolder holder;
    View newView;
    if (view == null) {
      holder = new FileItemHolder();
      newView = activity.getLayoutInflater().inflate(R.layout.finder_item, viewGroup, false);
      holder.icon = newView.findViewById(R.id.image_view);
      holder.label = newView.findViewById(R.id.text_view);
      newView.setTag(holder);
    } else {
      holder = (FileItemHolder) view.getTag();
      newView = view;
    }

    // A recycled row may still have a thumbnail load pending; it must not land on this row.
    Glide.clear(holder.icon);
    // Reads files directly, relying on getCount being 0 while files is null so that no row is
    // requested then.
    File item = files.get(i);
    if (item != null) {
      if (FileUtil.isVideoFile(item)) {
        DrawableTypeRequest<String> requestBuilder = Glide.with(activity).load(item.getAbsolutePath());
        requestBuilder.centerCrop();
        // The notification drawable is shown until the thumbnail has decoded.
        requestBuilder.placeholder(R.drawable.notification);
        requestBuilder.crossFade();
        requestBuilder.into(holder.icon);
      } else {
        holder.icon.setImageResource(R.drawable.ic_folder);
      }
      holder.label.setText(item.getName());
    } else {
      holder.icon.setImageResource(R.drawable.ic_folder_up);
      holder.label.setText(".......");
    }

    return newView;
  }

  public static class FileItemHolder {
    public ImageView icon;
    public TextView label;
  }
}
