/*
 * A compound view that inflates the storage_info layout into itself and shows how full external
 * storage is, as a 0–100 progress bar and a text with the used and free sizes. Each constructor
 * calls refreshStorageInfo, which queries StatFs on the external storage directory twice, once for
 * free and once for total bytes. It then derives used bytes as total minus free.
 */
package com.exam.provids.module.preparedownload;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppUtil;

import com.exam.provids.R;

import java.io.File;

/**
 * The widgets are looked up only after the layout is inflated inside refreshStorageInfo, so they
 * are not usable until a constructor has run it.
 */
public class StorageInfo extends LinearLayout {

    public TextView textView;
    public ProgressBar progressBar;

    /**
     * Reads sizes at call time, so the bar and text show a snapshot taken when this runs.
     */
    public final void refreshStorageInfo() {
        LinearLayout.inflate(getContext(), R.layout.storage_info, this);

        progressBar = findViewById(R.id.progress_bar);
        textView = findViewById(R.id.text_view);

        long totalSpace = -1;
        long freeSpace;
        // When AppUtil.isExternalStorageMounted() is false, both sizes stay -1, so usedSpace is 0 and the bar shows 0.
        if (AppUtil.isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            // deprecated in API 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The older int getters in the else branch are widened to long before multiplying,
                // so the byte product cannot overflow int.
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Free bytes are available blocks times block size, e.g. 4096 × 1,000,000 =
            // 4,096,000,000.
            freeSpace = blockSize * availableBlocks;
        } else {
            freeSpace = -1;
        }
        if (AppUtil.isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long totalBlocks;
            // deprecated in API 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            totalSpace = blockSize * totalBlocks;
        }
        long usedSpace = totalSpace - freeSpace;

        progressBar.setMax(100);
        // The percentage is computed in float and rounded up, e.g. 3,000,000,000 used of
        // 4,000,000,000 gives 75, while 1 byte used gives 1 rather than 0.
        progressBar.setProgress((int)Math.ceil(((float)usedSpace / totalSpace) * 100));
        textView.setText(getContext().getString(R.string.storage_info_status,
                AppUtil.formatSize(usedSpace), AppUtil.formatSize(freeSpace)));
    }

    public StorageInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshStorageInfo();
    }

    public StorageInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshStorageInfo();
    }

    public StorageInfo(Context context) {
        super(context);
        refreshStorageInfo();
    }
}
