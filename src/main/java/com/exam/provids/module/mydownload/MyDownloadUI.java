/*
 * A list row that shows one download item: thumbnail, title, status label, size with percentage,
 * new badge, progress bar, pause button and source icon. setData alone maps an item's fields onto
 * these views. The owner calls it, and updateReceiver calls it again when a local broadcast
 * carries an item with the same id. When the size is still zero, a finished item takes its length
 * from the file on disk and saves it through VideoDao, while an unfinished one starts a
 * ContentLengthTask on a new thread, with a MyDownloadUiListener bound to this row. The receiver
 * is registered when the row is attached to a window and removed when it is detached.
 */
package com.exam.provids.module.mydownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.Prefs;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.search.MyDownloadUiListener;
import app.download.search.SelectToggleListener;
import app.download.state.DataState;
import app.download.state.SourceType;
import app.download.state.TaskState;
import app.util.AppUtil;
import app.util.ContentLengthTask;
import app.util.FileUtil;
import app.util.NetworkUtil;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;


import com.exam.provids.R;

// My Download List Item UI
public class MyDownloadUI extends LinearLayout {

    /**
     * initViews sets these fields once from the inflated layout, and setData then writes into
     * them.
     */
    public ImageView thumbnail;
    public TextView fileName;
    public TextView status;
    public TextView size;
    public View sizeContainer;
    public TextView unseenBadge;
    public ImageView sourceIcon;
    public ProgressBar progressBar;
    public ImageButton pauseButton;

    // Current item data shown in the ui
    public VideoItem item;

    /**
     * Percent of bytes received, truncated. For example, downloadSize 512 of size 2048 gives 25.
     * An unknown size (0 or less) gives 0.
     */
    private int getProgress() {
        // The value is cast to float before dividing, because dividing two longs would truncate
        // every partial download to 0.
        return item.size <= 0L ? 0 : (int)((float)item.downloadSize/item.size * 100);
    }

    // Update ui data
    public void setData(VideoItem vidItem) {
        // update current item
        item = vidItem;

        // A null item is still stored, but the views keep whatever the previous item put in them.
        if (item == null) return;

        String bitmapUrl = item.bitmapUrl;
        // A remote thumbnail is used only when a URL is present and the network is connected.
        // Otherwise the downloaded file is used, but only for a finished item whose file exists,
        // and failing both a placeholder icon is shown.
        if (!TextUtils.isEmpty(bitmapUrl) && NetworkUtil.isConnected(getContext())) {
            // load the remote thumbnail with an error image, center crop and fixed size
            RequestCreator request = Picasso.with(getContext()).load(bitmapUrl);
            request.error(R.drawable.ic_cloud_queue_black_48dp);
            request.centerCrop();
            // The fixed 128 by 96 dp size is converted to pixels for the screen's density.
            int width = (int) AppUtil.dpToPx(getContext(), 128.0F);
            int height = (int) AppUtil.dpToPx(getContext(), 96.0F);
            request.resize(width, height);
            request.into(thumbnail, null);
        } else if (FileUtil.fileExists(item.getFilePath()) &&
                item.downloadStatus == TaskState.DONE.code) {
            // load the thumbnail from the downloaded file
            Glide.with(getContext()).load(item.getFilePath()).centerCrop()
                    .placeholder(R.drawable.ic_cloud_queue_black_48dp).crossFade()
                    .into(thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.ic_cloud_queue_black_48dp);
            // CENTER_INSIDE keeps the placeholder's aspect ratio and only shrinks it if it is
            // larger than the view.
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        fileName.setText(item.title);
        status.setText(AppUtil.getStateLabel(getContext(), item.downloadStatus));

        // Five statuses have their own background, and any other status, such as downloading, gets
        // the "getting" background.
        if (item.downloadStatus == TaskState.ERROR.code) {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_error);
        }else if (item.downloadStatus == TaskState.DONE.code) {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_done);
        } else if (item.downloadStatus == TaskState.CANCELLED.code) {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_cancelled);
        } else if (item.downloadStatus == TaskState.PAUSED.code) {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_paused);
        } else if (item.downloadStatus == TaskState.WAITING.code) {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_waiting);
        } else {
            sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_getting);
        }

        // calculate current file size
        if (item.size == 0L) {
            // A size of zero means the size is unknown. For a finished item the length read from
            // disk is kept in the item and in the database, so later setData calls skip this
            // lookup.
            if (item.downloadStatus == TaskState.DONE.code) {
                // get size from file, not network
                long size = FileUtil.getFileLength(item.getFilePath());
                item.size = size;
                // update size to database
                ((VideoDao) AppUtil.getDao(AppUtil.VIDEO)).updateSize(item.getId(), size);
            }
            // get size from network
            else {
                // This notice stays until the network lookup reports back through the listener,
                // which holds this row.
                size.setText(getContext().getResources().getString(R.string.getting_size_notify));

                MyDownloadUiListener lengthListener = new MyDownloadUiListener(this);

                // call this async from network
                ContentLengthTask task = new ContentLengthTask(item.url, lengthListener);
                // Each setData call on an unfinished item of unknown size starts another thread
                // with its own lookup.
                new Thread(task).start();
            }
        }

        // An unknown size of an unfinished item keeps the getting-size notice set above.
        if (item.size != 0L || item.downloadStatus == TaskState.DONE.code) size.setText(AppUtil.formatSize(item.size));
        // The percentage is appended after the size text. With an unknown size, getProgress gives
        // 0, so the text ends in " | 0%".
        if (item.downloadStatus == TaskState.DOWNLOADING.code ||
                item.downloadStatus == TaskState.PAUSED.code) {
            size.append(" | " + getProgress() + "%");
        }

        // The badge appears only for items that are both marked new and finished.
        if (item.unseen == DataState.NEW.code &&
                item.downloadStatus == TaskState.DONE.code) {
            unseenBadge.setVisibility(VISIBLE);
        } else {
            unseenBadge.setVisibility(GONE);
        }

        if (item.downloadStatus == TaskState.DOWNLOADING.code ||
                item.downloadStatus == TaskState.PAUSED.code ||
                item.downloadStatus == TaskState.WAITING.code) {
            // Before any byte has arrived, the bar spins indeterminately; after that it shows the
            // percentage on a scale of 0 to 100.
            if (item.downloadSize <= 0L) {
                progressBar.setIndeterminate(true);
            }
            else {
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(getProgress());
            }
        } else {
            // For all other statuses, a maximum of 0 leaves the bar empty.
            progressBar.setIndeterminate(false);
            progressBar.setMax(0);
            progressBar.setProgress(0);
        }

        // show/hide pause button
        if (item.downloadStatus == TaskState.DOWNLOADING.code ||
                item.downloadStatus == TaskState.PAUSED.code) {
            // The selected state marks a paused download, so the button can toggle between the two
            // states.
            if (item.downloadStatus == TaskState.DOWNLOADING.code)
                pauseButton.setSelected(false);
            else
                pauseButton.setSelected(true);
            pauseButton.setVisibility(VISIBLE);
        } else {
            pauseButton.setVisibility(GONE);
        }

        // Each setData call sets a new listener bound to this row.
        pauseButton.setOnClickListener(new SelectToggleListener(this));

        // Items from the DOWNLOAD source get the cloud icon, and every other source gets the
        // folder icon.
        if (item.getSource() == SourceType.DOWNLOAD.code)
            sourceIcon.setImageResource(R.drawable.ic_cloud_download_black_24dp);
        else
            sourceIcon.setImageResource(R.drawable.ic_folder_black_24dp);
    }

    public MyDownloadUI(Context context) {
        super(context);
        initViews();
    }

    public MyDownloadUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyDownloadUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // The layout's children are attached to this row, so the lookups below search within them.
        inflate(getContext(), R.layout.my_download_item_ui, this);

        thumbnail = findViewById(R.id.image_view_thumbnail);
        fileName = findViewById(R.id.text_view_file_name);
        status = findViewById(R.id.text_view_status);
        size = findViewById(R.id.text_view_size);
        sizeContainer = findViewById(R.id.status_size_container);
        unseenBadge = findViewById(R.id.text_view_unseen);
        sourceIcon = findViewById(R.id.image_view_source);
        progressBar = findViewById(R.id.progress_bar);
        pauseButton = findViewById(R.id.image_button_pause);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // update ui
        IntentFilter filter = new IntentFilter("com.exam.provids.ACTION_UPDATE_MY_DOWNLOAD_ITEM");
        // The action string has to match the one the sender uses, or updates never reach this row.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the registration made in onAttachedToWindow, so a detached row stops receiving
        // item updates until it is attached again.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }

    /**
     * Registered while the row is attached to a window.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // The method is synchronized on the receiver object, so its broadcasts are handled one at
        // a time.
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // The update has to carry a parcelable VideoItem under "key_vid_module". This line
            // runs outside the try block below.
            VideoItem newVideo = intent.getExtras().getParcelable("key_vid_module");

            try {
                // Only an update for the item this row currently shows is applied. Exceptions from
                // the comparison, from setData or from logging are printed and go no further.
                if (item.getId() == newVideo.getId()) {
                    setData(newVideo);
                    Prefs.logDebug("download ui",
                            newVideo.getId() + " " + AppUtil.getStateLabel(getContext(),
                                    newVideo.downloadStatus));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
