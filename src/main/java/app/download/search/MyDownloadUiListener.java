/*
 * Wraps a MyDownloadUI as a UrlUtil content-length callback and keeps the reference it was built
 * with.
 */
package app.download.search;

import app.util.UrlUtil.ContentLengthCallback;

import com.exam.provids.module.mydownload.MyDownloadUI;

public class MyDownloadUiListener implements ContentLengthCallback
{
	public final MyDownloadUI ui;

	public MyDownloadUiListener(MyDownloadUI ui)
	{
		this.ui = ui; 
	}
}
