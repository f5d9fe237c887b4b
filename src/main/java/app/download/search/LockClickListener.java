/*
 * Handles clicks on the fragment's lock button by switching between the normal and the protected
 * listing. Leaving the protected listing needs nothing. Entering it needs a stored password, which
 * promptPasswordIfMissing checks, and then a confirmation of that password. After confirmation,
 * isLocked is set, the icon changes and the list reloads.
 */
package app.download.search;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.exam.provids.R;
import com.exam.provids.module.pwd.PwdActivity;

import app.password.ui.PasswordConfirmDialog;

public class LockClickListener implements View.OnClickListener
{
	public final MyDownloadFragment parent;

	@Override
	public void onClick(View v)
	{
		if (parent.isLocked )
		{
			parent.isLocked = false;
			parent.fab.setImageResource(R.drawable.ic_lock_open_white_48dp );
			parent.reloadItems();
		}
		else if (!parent.promptPasswordIfMissing()) {

			// confirm the password before showing the protected videos
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				Intent intent = new Intent(parent.activity, PwdActivity.class );
				intent.putExtra("key_pwd_type", 3 );
				// Request code 8888 is matched in MyDownloadFragment.onActivityResult, which makes
				// the same change as onConfirm below.
				parent.startActivityForResult(intent, 8888 );
			}
			else
			{
				PasswordConfirmDialog dialog = new PasswordConfirmDialog();
				dialog.listener = new PasswordConfirmDialog.ConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						parent.isLocked = true;
						parent.fab.setImageResource(R.drawable.ic_lock_outline_white_48dp );
						parent.reloadItems();
					}

					// Cancelling leaves isLocked, the icon and the list as they were.
					@Override
					public void onCancel()
					{}
				};
				dialog.show(((AppCompatActivity) parent.activity).getSupportFragmentManager(), null );
			}
		}
	}

	public LockClickListener(MyDownloadFragment parent)
	{
		this.parent = parent;
	}
}
