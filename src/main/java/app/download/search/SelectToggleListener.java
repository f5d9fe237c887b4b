/*
 * Toggles a download between paused and running from a button. The view's selected state records
 * which one it is: selecting pauses the item through DMService, and deselecting resumes it.
 */
package app.download.search;

import android.view.View;

import com.exam.provids.dm.DMService;
import com.exam.provids.module.mydownload.MyDownloadUI;

public class SelectToggleListener implements View.OnClickListener
{
    public final MyDownloadUI ui;

    public SelectToggleListener(MyDownloadUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);
            DMService.pauseDownload(ui.getContext(), ui.item);
        } else {
            v.setSelected(false);
            DMService.resumeDownload(ui.getContext(), ui.item);
        }
    }
}
