/*
 * Shows the downloaded videos, lets the user act on one of them through a bottom sheet, and
 * switches between the normal and the password-protected listing. Lists come from VideoListLoader
 * into onVideosLoaded, which fills the adapter and keeps the plain video list and ids.
 * onQueryTextSubmit hands those to SearchTask, and its results come back through updateList. Item
 * actions in onClick work on selectedItem, which the item click listener sets just before it shows
 * the sheet; several actions end by reloading the list. onAttach must run before onCreate and
 * onCreateView because both use activity, and the refresh receiver is registered from onCreate
 * until onDestroy.
 */
package app.download.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import com.cocosw.bottomsheet.BottomSheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.exam.provids.R;
import com.exam.provids.dm.DMService;
import com.exam.provids.module.pwd.PwdActivity;
import com.exam.provids.module.videoplayback.VidPlayback2Activity;

import app.ads.AdManager;
import app.ads.Prefs;
import app.dialog.IosStyleDialog;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.dialog.RenameDialog;
import app.download.state.DataState;
import app.download.state.TaskState;
import app.filepicker.FilePickerDialog;
import app.password.ui.PasswordGenerateDialog;
import app.util.AppUtil;
import app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadFragment extends Fragment implements VideoListLoader.OnVideosLoadedListener, DialogInterface.OnClickListener, SearchView.OnQueryTextListener, SearchTask.ResultCallback, FilePickerDialog.OnPathSelectedListener, ImportFileTask.ImportListener
{
	public DownloadListAdapter adapter;
	public Activity activity;
	public FloatingActionButton fab;
	public ListView listView;
	/**
	 * Passed to VideoListLoader to pick which listing to load, and it also picks the button icon.
	 * Confirming the password sets it to true, and the lock button sets it back to false.
	 */
	public boolean isLocked;
	/**
	 * Callbacks below read this field when they run, not a copy taken when they were created.
	 */
	public VideoItem selectedItem;
	public View rootView;
	public VideoDao dao;

	/**
	 * Plain video list from the last load, used as the search input and for the title count; null
	 * until the first load arrives.
	 */
	public ArrayList<VideoItem> items;
	public ArrayList<Long> itemIds;
	/**
	 * Last submitted query, put back into the search box when the options menu is rebuilt.
	 */
	public String searchQuery;

	public RelativeLayout bannerContainer;
	/**
	 * Each call starts a new loader, and its result arrives in onVideosLoaded. The listener is set
	 * before start so an early result still reaches this fragment.
	 */
	public final void reloadItems()
	{
		VideoListLoader videoListLoader = new VideoListLoader(activity, isLocked );
		videoListLoader.listener = this;
		videoListLoader.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, the adapter and the listeners are built only on the first call; later calls
		// return the same kept view.
		if (rootView == null )
		{
			rootView = inflater.inflate(R.layout.my_download_fragment, container, false );
			listView = rootView.findViewById(R.id.list_view );
			fab = rootView.findViewById(R.id.fab_protected );
			bannerContainer = rootView.findViewById(R.id.banner_container );
			adapter = new DownloadListAdapter(activity );
			listView.setAdapter(adapter );
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					try
					{
						if (null == activity || activity.isFinishing())
							return;

						selectedItem = adapter.items == null ? null : (VideoItem) adapter.items.get(position );

						BottomSheet.Builder builder = new BottomSheet.Builder(activity, R.style.BottomSheet_StyleDialog );
						builder.grid();
						builder.sheet(R.menu.my_download_item_menu);
						builder.listener(MyDownloadFragment.this);

						// drop the actions that don't apply to the item's state
						if (selectedItem.downloadStatus == TaskState.DONE.code )
						{
							// A finished item can't be stopped. If it has no password it offers
							// lock, and if it has one it offers unlock, with rename also removed.
							builder.remove(R.id.action_stop );
							if (TextUtils.isEmpty(selectedItem.password ) )
								builder.remove(R.id.action_unlock );
							else
							{
								builder.remove(R.id.action_lock );
								builder.remove(R.id.action_rename );
							}
						}
						else
						{
							// An unfinished item loses every file action here, and the check below
							// leaves exactly one of stop and delete.
							builder.remove(R.id.action_play );
							builder.remove(R.id.action_play_with_others );
							builder.remove(R.id.action_cut );
							builder.remove(R.id.action_duplicate );
							builder.remove(R.id.action_lock );
							builder.remove(R.id.action_unlock );
							builder.remove(R.id.action_share );
							builder.remove(R.id.action_rename );
							builder.remove(R.id.action_details );
							// Waiting, downloading or paused items can be stopped but not deleted;
							// any other unfinished state can be deleted but not stopped.
							if (selectedItem.downloadStatus == TaskState.WAITING.code || selectedItem.downloadStatus == TaskState.DOWNLOADING.code || selectedItem.downloadStatus == TaskState.PAUSED.code )
								builder.remove(R.id.action_delete );
							else
								builder.remove(R.id.action_stop );
						}
						builder.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} );

			// The icon follows isLocked: outline when locked, open otherwise. LockClickListener
			// and onActivityResult keep it in step after this.
			fab.setImageResource(isLocked ? R.drawable.ic_lock_outline_white_48dp : R.drawable.ic_lock_open_white_48dp );
			fab.setOnClickListener(new LockClickListener(this ) );

			// First load of the list; the result comes back through onVideosLoaded.
			reloadItems();

			// The banner is added unless the stored preference turns it off; when nothing is
			// stored, the default is true.
			AdManager.addBannerAd(activity, bannerContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", activity.getSharedPreferences("com.exam.provids.ads", Context.MODE_PRIVATE).getBoolean("pref_key_admob_banner_2", true ));

		}
		return rootView;
	}
	/**
	 * Any component can broadcast this action to make the list reload. It is registered in onCreate and
	 * removed in onDestroy.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver(){

		@Override
		public synchronized void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD" ) )
				refresh(MyDownloadFragment.this );
		}

	};
	@Override
	public boolean onQueryTextSubmit(String pattern ) {
		// The query is stored so the search box can be refilled. The search runs over the last
		// loaded videos and ids, and its result comes back in updateList.
		searchQuery = pattern;
		SearchTask task = new SearchTask(activity, items, itemIds, searchQuery );
		task.listener = this;
		task.start();
		return true;
	}
	@Override
	public boolean onQueryTextChange(String pattern ) {

		// Returning false leaves the default handling to the search view; searching happens only
		// on submit.
		return false;
	}
	/**
	 * Called by the bottom sheet with the id of the chosen menu entry; every case works on
	 * selectedItem.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		IosStyleDialog dialog;
		switch (i)
		{
			case R.id.action_play:
			{
				// File actions check the file on disk first. If it is gone, showNotFoundDialog
				// offers to remove its record instead.
				if (!FileUtil.fileExists(selectedItem.getFilePath()) )
				{
					showNotFoundDialog();
					return;
				}
				// update status
				((VideoDao) AppUtil.getDao(AppUtil.VIDEO ) ).updateUnseen(selectedItem.getId(), DataState.OLD.code );

				// The broadcast reaches this fragment's own refreshReceiver, which reloads the
				// list so the seen state shows.
				LocalBroadcastManager.getInstance(activity ).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD" ) );

				// play
				Intent intent = new Intent(activity, VidPlayback2Activity.class );
				// The player receives the file path parsed as a plain Uri.
				intent.setData(Uri.parse(selectedItem.getFilePath() ) );
				startActivity(intent);

				break;
			}
			case R.id.action_play_with_others:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}
				// update status
				((VideoDao) AppUtil.getDao(AppUtil.VIDEO ) ).updateUnseen(selectedItem.getId(), DataState.OLD.code );
				LocalBroadcastManager.getInstance(activity ).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD" ) );

				try{
					// A failure to open the chooser is only logged, and the item stays marked as
					// seen.
					Prefs.openVideoChooser(activity, selectedItem.getFilePath(), null );
				}catch (Exception e )
				{
					e.printStackTrace();
				}
				break;
			}
			case R.id.action_cut:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}

				// A move copies the file first and deletes the source only afterwards, so the file
				// is never lost in between. The stored parent is updated even if the delete
				// throws. A failed copy, or one into the file's own folder, leaves the file and its
				// record as they were.
				FilePickerDialog dialog1 = new FilePickerDialog(activity, selectedItem.parent, false );
				dialog1.listener = new FilePickerDialog.OnPathSelectedListener(){

					@Override
					public void onPathSelected(String path )
					{
						// Copy and delete run in doInBackground, while an indeterminate progress
						// dialog is shown from onPreExecute until onPostExecute.
						AsyncTask<String, Integer, Void> task = new AsyncTask<String, Integer, Void>(){

							private ProgressDialog progressDialog;
							@Override
							protected void onPreExecute()
							{
								super.onPreExecute();
								progressDialog = new ProgressDialog(activity );
								progressDialog.setIndeterminate(true );
								progressDialog.show();
							}
							@Override
							protected Void doInBackground(String[] paths )
							{
								// Name and folder are read from selectedItem when the task runs.
								String fileName = selectedItem.fileName;
								String parent = selectedItem.parent;
								if (!FileUtil.copyFile(fileName, parent, paths[0] ) )
									return null;

								try{
									new File(parent + File.separator + fileName).delete();
								}
								catch (Exception e ){
									e.printStackTrace();
								}
								// The record is pointed at the chosen folder before the list
								// reloads, so the list shows the new location.
								dao.updateParent(selectedItem.getId(), paths[0] );
								reloadItems();
								return null;
							}
							@Override
							protected void onPostExecute(Void result )
							{
								super.onPostExecute(result );
								progressDialog.dismiss();
							}
						};
						// The chosen folder reaches doInBackground as paths[0].
						task.execute(path );

					}
				};
				dialog1.dialog.show();
				break;
			}
			case R.id.action_duplicate:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}

				// Duplicate copies the file into the chosen folder and leaves the record
				// untouched, so the copy gets no entry of its own.
				FilePickerDialog dialog1 = new FilePickerDialog(activity, selectedItem.parent, false );
				dialog1.listener = new FilePickerDialog.OnPathSelectedListener(){

					@Override
					public void onPathSelected(String path )
					{
						AsyncTask<String, Integer, Void> task = new AsyncTask<String, Integer, Void>(){

							private ProgressDialog progressDialog;
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								progressDialog = new ProgressDialog(activity );
								progressDialog.setIndeterminate(true);
								progressDialog.show();
							}
							@Override
							protected Void doInBackground(String[] paths )
							{
								// The copy result isn't checked; the progress dialog closes either
								// way.
								FileUtil.copyFile(selectedItem.fileName, selectedItem.parent, paths[0] );
								return null;
							}
							@Override
							protected void onPostExecute(Void result )
							{
								super.onPostExecute(result );
								progressDialog.dismiss();
							}
						};
						task.execute(path );

					}
				};
				dialog1.dialog.show();
				break;
			}
			case R.id.action_lock:
			// Lock and unlock share one path. Both need a stored protection password; without one,
			// the user is asked to create it and nothing else happens.
			case R.id.action_unlock:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}
				if (promptPasswordIfMissing() )
					return;
				// The task works on the item, and its doRename callback reloads the list.
				RenameFileTask task = new RenameFileTask(activity );
				task.listener = new RenameFileTask.RenameListener(){
					@Override
					public void doRename()
					{
						reloadItems();
					}
				};
				task.execute(selectedItem );
				break;
			}
			case R.id.action_share:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}
				String path = selectedItem.getFilePath();

				// The MIME type is built from the stored extension; for example, ext mp4 gives
				// video/mp4.
				String mime = "video/" + selectedItem.ext;
				try
				{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// The file goes out as a content Uri from the app's FileProvider authority,
					// with read permission granted to the receiving app.
					Uri uri = FileProvider.getUriForFile(activity, "com.exam.provids.fileprovider", new File(path ) );
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType(mime );

					// Verify the intent will resolve to at least one activity
					if (shareIntent.resolveActivity(activity.getPackageManager() ) != null)
						activity.startActivity(Intent.createChooser(shareIntent, null));
				}catch (Exception e ) {
					// Errors are only logged, including the IllegalArgumentException getUriForFile
					// throws for a file outside the provider's configured paths.
					e.printStackTrace();
				}
				break;
			}
			case R.id.action_delete:
			{
				// Delete skips the file check, so it also works for items whose file is already
				// gone.
				dialog = new IosStyleDialog(activity );
				dialog.setTitleText(getString(R.string.dialog_item_delete_confirm_title ) );
				dialog.setMessageText(selectedItem.title );
				dialog.setNegativeButton(getString(R.string.dialog_item_delete_confirm_negative ), new View.OnClickListener(){
					@Override
					public void onClick(View v) {

					}
				} );
				dialog.setPositiveButton(getString(R.string.dialog_item_delete_confirm_positive ), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The file is removed before the record, and then the list reloads; the
						// negative button only closes the dialog.
						FileUtil.deleteFileInDir(selectedItem.parent + File.separator, selectedItem.fileName );
						dao.deleteByKey(String.valueOf(selectedItem.getId() ) );
						reloadItems();
					}
				} );
				dialog.setCancelable(true );
				dialog.setCanceledOnTouchOutside(true );

				AppUtil.showDialog(activity, dialog );

				break;
			}
			case R.id.action_rename:
			{
				if (!FileUtil.fileExists(selectedItem.getFilePath() ) )
				{
					showNotFoundDialog();
					return;
				}
				FragmentTransaction transaction =  ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
				String fileName = selectedItem.fileName;
				RenameDialog fragment = new RenameDialog();
				Bundle args = new Bundle();
				args.putString("title", null );
				args.putString("name", fileName );
				fragment.setArguments(args );
				// s is the full new file name. The title drops everything from the last dot on, so
				// clip.v2.mp4 gives clip.v2, and a name with no dot is used whole.
				fragment.listener = new RenameDialog.OnNameChangedListener(){
					@Override
					public void onNameChanged(String s )
					{
						// The file on disk is renamed before the stored name and title are
						// updated.
						FileUtil.renameFile(selectedItem.parent, selectedItem.fileName, s );
						dao.updateFileName(selectedItem.getId(), s );
						int index = s.lastIndexOf('.');
						dao.updateTitle(selectedItem.getId(), index != -1 ? s.substring(0, index ) : s );
						reloadItems();
					}
				};
				fragment.show(transaction, RenameDialog.TAG );
				break;
			}
			case R.id.action_details:
			{
				FragmentTransaction transaction =  ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
				DownloadDetailsDialog fragment = new DownloadDetailsDialog();
				Bundle args = new Bundle();
				// The whole item goes to the details dialog as a Parcelable under param1.
				args.putParcelable("param1", selectedItem );
				fragment.setArguments(args );
				fragment.show(transaction, DownloadDetailsDialog.TAG );
				break;
			}
			case R.id.action_stop:
			{
				// The positive button asks DMService to cancel this item's download, and the
				// negative button just closes the dialog.
				dialog = new IosStyleDialog(getActivity() );
				dialog.setTitleText(getActivity().getString(R.string.my_download_item_stop_dialog_title) );
				dialog.setMessageText(getActivity().getString(R.string.my_download_item_stop_dialog_msg) );
				dialog.setNegativeButton(getActivity().getString(R.string.my_download_item_stop_dialog_negative), null );
				dialog.setPositiveButton(getActivity().getString(R.string.my_download_item_stop_dialog_positive), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						DMService.cancelDownload(getActivity(), selectedItem );
					}
				} );
				dialog.setCancelable(true );
				dialog.setCanceledOnTouchOutside(true );
				AppUtil.showDialog(getActivity(), dialog );
				break;
			}
		}
	}

	/**
	 * Only the import entry is handled, and the method returns false for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem )
	{
		switch (menuItem.getItemId())
		{
			case R.id.action_import:
			{
                // The picker opens at the default download folder, and its result arrives in
                // onPathSelected below.
                FilePickerDialog dialog1 = new FilePickerDialog(activity, Prefs.getDefaultDir(activity), true );
				dialog1.listener = this;
				dialog1.dialog.show();

			}
		}
		return false;
	}
	@Override
	public void onPathSelected(String path )
	{
		// The picked path goes to ImportFileTask, which reports back to this fragment as its
		// ImportListener.
		ImportFileTask task = new ImportFileTask(activity, path );
		task.listener = this;
		task.execute();
	}
	@Override
	public void showImportError(boolean hasDuplicate)
	{
		// hasDuplicate picks between the duplicate message and the general import error message.
		IosStyleDialog iosStyleDialog = new IosStyleDialog(activity );
		iosStyleDialog.setTitleText(getString(R.string.my_download_import_error_title) );
		iosStyleDialog.setMessageText(activity.getString( hasDuplicate ? R.string.my_download_import_error_msg_duplicate : R.string.my_download_import_error_msg) );
		iosStyleDialog.setPositiveButton(getString(R.string.my_download_import_error_positive), null );
		iosStyleDialog.setCancelable(true );
		iosStyleDialog.setCanceledOnTouchOutside(true );
		AppUtil.showDialog(activity, iosStyleDialog );
	}
	@Override
	public void updateList(ArrayList items, ArrayList<Long> itemIds )
	{
		// A null result leaves the current list on screen. this.items is not touched, so the next
		// search again runs over the full loaded list.
		if (items != null )
		{
			adapter.items = items;
			adapter.ids = itemIds;
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onVideosLoaded(ArrayList<Object> items, ArrayList<VideoItem> videos, ArrayList<Long> ids, ArrayList<Long> videoIds )
	{
		// The loaded videos are kept for search, and the title count is refreshed.
		this.items = videos;
		this.itemIds = videoIds;
		// The adapter gets the full mixed list for display, while the fields above keep only the
		// videos.
		adapter.setItems(items, ids );
		// Rebuilding the options menu runs onCreateOptionsMenu again, which recomputes the title
		// count.
		activity.invalidateOptionsMenu();
	}
	/**
	 * Entry point used by refreshReceiver to reload the list.
	 */
	public static void refresh(MyDownloadFragment m )
	{
		m.reloadItems();
	}

	@Override
	public void onAttach(Context context )
	{
		super.onAttach(context );
		// The cast requires the host to be an Activity. This reference is used for loading,
		// dialogs and the receiver registration in onCreate.
		activity = (Activity) context;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater )
	{
        inflater.inflate(R.menu.my_download_options_menu, menu );

		final MenuItem mSearch = menu.findItem(R.id.action_search );
		// The search item in the menu resource must have a SearchView as its action view.
		final SearchView mSearchView = (SearchView) mSearch.getActionView();
		mSearchView.setOnQueryTextListener(this );

		if (!TextUtils.isEmpty(searchQuery ))
			mSearchView.setQuery(searchQuery, false );

		// The title is left alone until onCreateView has built the adapter. A null items counts as
		// 0, and 12 loaded videos give the suffix (12 videos).
		if (null != adapter )
			activity.setTitle(activity.getString(R.string.my_downloaded_title ) + "("+(items == null ? 0 : items.size())+" videos)" );
	}
	@Override
	public void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState );
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true );

		IntentFilter intentFilter = new IntentFilter("com.exam.provids.ACTION_REFRESH_MY_DOWNLOAD" );
		// The receiver is registered with the local broadcast manager, so it only gets broadcasts
		// sent through that manager, like the ones the play actions send.
		LocalBroadcastManager.getInstance(activity ).registerReceiver(refreshReceiver, intentFilter );

		// dao is ready before onCreateView, so the item actions and dialogs can use it.
		dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data )
	{
		// 8888 is the password confirmation started by LockClickListener; a successful result
		// shows the protected listing.
		if (resultCode == Activity.RESULT_OK && requestCode == 8888 )
		{
			isLocked = true;
			fab.setImageResource(R.drawable.ic_lock_outline_white_48dp );
			reloadItems();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering uses the same stored activity as the registration in onCreate, so the two
		// calls stay paired.
		LocalBroadcastManager.getInstance(activity ).unregisterReceiver(refreshReceiver );
	}
	/**
	 * Returns true when no protection password is stored, after showing a prompt to create one,
	 * and callers then stop. Returns false when a password exists, and callers may go on.
	 */
	public final boolean promptPasswordIfMissing()
	{
		// confirm password
		if (TextUtils.isEmpty(Prefs.getProtectPassword(activity ) ) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity );
			builder.setMessage(getString(R.string.lock_msg) );
			builder.setNegativeButton(getString(R.string.dialog_pwd_negative), null );
			builder.setPositiveButton(getString(R.string.dialog_pwd_gen_positive), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// setup password gen
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Intent intent = new Intent(activity, PwdActivity.class );
						intent.putExtra("key_pwd_type", 1);
						startActivityForResult(intent, 88);
					}
					else {
						new PasswordGenerateDialog().show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
					}
				}
			} );
			builder.show();

			return true;
		}
		return false;
	}
	/**
	 * Offers to delete the record of selectedItem after its file was found missing. Only the
	 * record is removed, and the negative button does nothing.
	 */
	public final void showNotFoundDialog()
	{
		IosStyleDialog dialog = new IosStyleDialog(activity );
		dialog.setTitleText(getString(R.string.dialog_item_find_not_found_title ) );
		dialog.setMessageText(getString(R.string.dialog_item_find_not_found_msg ) );
		dialog.setNegativeButton(getString(R.string.dialog_item_find_not_found_negative ), new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		} );
		dialog.setPositiveButton(getString(R.string.dialog_item_find_not_found_positive ), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dao.deleteByKey(String.valueOf(selectedItem.getId() ) );
				reloadItems();
			}
		} );
		dialog.setCancelable(true );
		dialog.setCanceledOnTouchOutside(true );
		AppUtil.showDialog(activity, dialog );
	}
}
