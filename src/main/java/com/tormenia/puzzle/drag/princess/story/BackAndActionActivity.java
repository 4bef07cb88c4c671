/*
 * Base activity for the game screens. It sets a bare ViewStub as the whole content for the
 * subclass to inflate into, shows Up in the action bar and adds one Restart action. Subclasses
 * supply the restart texts and icon, say whether there is progress, and do the restart; the pause
 * and resume hooks do nothing unless overridden. Restart goes straight through when there is no
 * progress, and otherwise pauses and asks first.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

/**
 * Base of the game screens: content inflated into a stub, Up in the action bar and a Restart
 * action that asks first when there is progress to lose.
 */
public abstract class BackAndActionActivity extends Activity {
	static final int ACTION_RESTART = 1;
	private boolean actionEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the subclass can act before the window has any content.
		onPreCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The stub is the only content view; inflateContent replaces it, and the view it returns
		// is not used here.
		ViewStub stub = new ViewStub(this);
		setContentView(stub);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		inflateContent(stub);
	}

	protected abstract View inflateContent(ViewStub stub);

	protected abstract void onPreCreate(Bundle savedInstanceState);

	protected abstract boolean hasProgress();

	protected abstract void restartGame();

	protected abstract int getIconRes();

	protected abstract int getRestartMessageRes();

	protected abstract int getRestartTitleRes();

	protected void pauseGame() {
	}

	protected void resumeGame() {
	}

	/**
	 * Invalidating the menu makes onPrepareOptionsMenu run again and apply the new flag to the
	 * Restart item.
	 */
	protected void setActionEnabled(boolean enabled) {
		actionEnabled = enabled;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, ACTION_RESTART, Menu.NONE, getRestartTitleRes())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Needs the item that onCreateOptionsMenu added under ACTION_RESTART.
		menu.findItem(ACTION_RESTART).setEnabled(actionEnabled);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up does the same as the Back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == ACTION_RESTART) {
			askRestart();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void askRestart() {
		if (!hasProgress()) {
			restartGame();
			return;
		}
		// Pausing first keeps the clock still while the dialog is up; OK then restarts and Cancel
		// resumes.
		pauseGame();
		new AlertDialog.Builder(this)
				.setIcon(getIconRes())
				.setTitle(getRestartTitleRes())
				.setMessage(getRestartMessageRes())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						restartGame();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						resumeGame();
					}
				})
				.show();
	}
}
