/*
 * Runs the update on a thread started by the constructor. It tries each server until one returns
 * the list, keeps the files that are missing or of the wrong size, checks space, asks the user
 * when not on Wi-Fi, downloads each file and reports to the listener on the UI thread. The UI
 * thread steers the worker through pauseThread, resumeThread, closeThread and the Back key; each
 * sets a flag under this view's monitor and wakes the worker, which reads the flags at every
 * checkpoint. A failure or cancel shows its reason and reports false; a close ends the thread with
 * no report.
 */
package com.cyvilor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.NativeFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files that the update server's list names, on a thread of its own, and shows the
 * server's comment, the progress and a failure's reason.
 *
 * The list is LIST_NAME under http://host/path/: one line a file, "relative/path size-in-bytes".
 * A path ending in .apk goes to the apk folder, every other to the res folder.
 */
public class CyvilorUpdateView extends LinearLayout implements NativeFunction.CyvilorViewListener, Runnable {
	public static final String LIST_NAME = "update_list.txt";
	static final String DEFAULT = "{default}";
	static final String TAG = "CyvilorUpdateView";

	final Activity mActivity;
	final NativeFunction.CyvilorUpdateResultListener mListener;
	final String mDomain;
	final String[] mSubdomain;
	final String[] mSubdomainComment;
	final String[] mService;
	final String mApkFolder;
	final String mResFolder;
	final long mAvailableSpace;
	final TextView mComment;
	final TextView mStatus;

	/**
	 * Guarded by this view's monitor: UI-thread callers set them, and the worker reads them in
	 * checkpoint.
	 */
	boolean bPaused;
	boolean bClosed;
	boolean bCancelled;
	/**
	 * Null until the user answers the mobile-network dialog, then true for OK.
	 */
	Boolean mMobileAnswer;

	/** Ends the thread: with a failure's reason, or without a result when the reason is null. */
	static class Stop extends Exception {
		Stop(String reason) {
			super(reason);
		}
	}

	public CyvilorUpdateView(Activity act, NativeFunction.CyvilorUpdateResultListener listener, String siteid,
			String[] subdomain, String[] subdomaincomment, String[] service, String apkfolder, String resfolder,
			long available_space, boolean bLandscape) {
		super(act);
		mActivity = act;
		mListener = listener;
		mDomain = siteid;
		mSubdomain = subdomain;
		mSubdomainComment = subdomaincomment;
		mService = service;
		mApkFolder = apkfolder;
		mResFolder = resfolder;
		mAvailableSpace = available_space;

		setOrientation(bLandscape ? HORIZONTAL : VERTICAL);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
		mComment = new TextView(act);
		mStatus = new TextView(act);
		for (TextView text : new TextView[] { mComment, mStatus }) {
			text.setTextColor(Color.WHITE);
			addView(text, bLandscape ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// The worker starts from the constructor, so every field it reads is assigned above this
		// line.
		new Thread(this, TAG).start();
	}

	@Override
	public void run() {
		try {
			update();
		} catch (Stop stop) {
			// A null message means closed or interrupted: no text is shown and the listener is not
			// called.
			if (stop.getMessage() != null) {
				show(mStatus, stop.getMessage());
				finish(false, null);
			}
		}
	}

	void update() throws Stop {
		List<String[]> list = null;
		String base = null;
		// Servers are tried in order, and the loop stops at the first list read. The same n
		// indexes mSubdomain and mService, so mService must be at least as long.
		for (int n = 0; n < mSubdomain.length && list == null; n++) {
			// A subdomain of "{default}" means the bare domain; otherwise subdomain s with domain
			// d gives host s.d. Service v makes the base end in /v/, while "{default}" ends it at
			// the root.
			String host = DEFAULT.equals(mSubdomain[n]) ? mDomain : mSubdomain[n] + "." + mDomain;
			base = "http://" + host + "/" + (DEFAULT.equals(mService[n]) ? "" : mService[n] + "/");
			try {
				list = readList(base + LIST_NAME);
				show(mComment, mSubdomainComment != null && n < mSubdomainComment.length ? mSubdomainComment[n] : null);
			} catch (IOException e) {
				Log.w(TAG, base + " does not answer: " + e);
			}
			// Checked after each attempt, so a close or Back during slow servers ends the loop.
			checkpoint();
		}
		if (list == null)
			throw new Stop("No update server answers.");

		List<String> paths = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		long total = 0;
		for (String[] entry : list) {
			File file = new File(entry[0].endsWith(".apk") ? mApkFolder : mResFolder, entry[0]);
			long size = Long.parseLong(entry[1]);
			// A file that already exists with exactly the listed size counts as current and is
			// skipped; its size is not added to total.
			if (file.isFile() && file.length() == size)
				continue;
			paths.add(entry[0]);
			files.add(file);
			total += size;
		}
		if (total > mAvailableSpace)
			throw new Stop("Not enough space: " + total + " bytes needed, " + mAvailableSpace + " available.");
		// The question is asked only when there is something to download, the flag is on and the
		// active network is not Wi-Fi.
		if (total > 0 && ApplicationProperty.bAlertNotWifi && !onWifi() && !askMobile(total))
			throw new Stop("Update cancelled.");

		String apk = null;
		long done = 0;
		for (int i = 0; i < files.size(); i++) {
			// done carries across files, so progress counts the whole update: after a 1000-byte
			// first file, the second starts at 1000 of total.
			done = download(base + paths.get(i), files.get(i), i, files.size(), done, total);
			if (paths.get(i).endsWith(".apk"))
				apk = files.get(i).getPath();
		}
		show(mStatus, "Update complete.");
		finish(true, apk);
	}

	List<String[]> readList(String url) throws IOException {
		HttpURLConnection connection = open(url);
		List<String[]> list = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				// The last space splits path from size, so paths may contain spaces: "maps/level
				// 1.dat 2048" gives "maps/level 1.dat" and "2048". Lines with no space, or only a
				// leading one, are skipped.
				int space = line.lastIndexOf(' ');
				if (space > 0)
					list.add(new String[] { line.substring(0, space).trim(), line.substring(space + 1) });
			}
		} finally {
			reader.close();
		}
		return list;
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		// Any status other than 200 counts as no answer, so update moves on to the next server, or
		// the download fails.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException(url + ": HTTP " + connection.getResponseCode());
		return connection;
	}

	/** Fetches url into file through a temporary file; returns the bytes done so far. */
	long download(String url, File file, int index, int count, long done, long total) throws Stop {
		File temp = new File(file.getPath() + ".tmp");
		temp.getParentFile().mkdirs();
		try {
			InputStream in = open(url).getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					show(mStatus, "File " + (index + 1) + "/" + count + ", " + done + "/" + total + " bytes");
					// A pause holds mid-file with the connection open. A close or cancel leaves
					// through the finally, keeping the partial .tmp, and the earlier file stays as
					// it was.
					checkpoint();
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			temp.delete();
			throw new Stop("Download failed: " + e.getMessage());
		}
		// The old file is deleted only after a complete download, so a failed download leaves it
		// in place.
		file.delete();
		if (!temp.renameTo(file))
			throw new Stop("Cannot write " + file);
		return done;
	}

	boolean onWifi() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Asks on the UI thread whether to download over the mobile network, and waits for the answer. */
	boolean askMobile(final long total) throws Stop {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized (CyvilorUpdateView.this) {
							// Any button other than OK counts as no; setCancelable(false) means
							// one of the two buttons must be pressed.
							mMobileAnswer = which == DialogInterface.BUTTON_POSITIVE;
							CyvilorUpdateView.this.notifyAll();
						}
					}
				};
				new AlertDialog.Builder(mActivity).setTitle(ApplicationProperty.AppName)
						.setMessage("Not on Wi-Fi. Download " + total + " bytes over the mobile network?")
						.setPositiveButton(android.R.string.ok, answer)
						.setNegativeButton(android.R.string.cancel, answer)
						.setCancelable(false).show();
			}
		});
		// The worker waits on the same monitor the click handler notifies. A close or Back also
		// wakes it, and checkpoint then throws.
		synchronized (this) {
			while (mMobileAnswer == null) {
				checkpoint();
				waitHere();
			}
			return mMobileAnswer;
		}
	}

	/** Waits while paused; ends the thread when closed or cancelled. */
	synchronized void checkpoint() throws Stop {
		while (bPaused && !bClosed && !bCancelled)
			waitHere();
		// Close is checked before cancel, so closing never reports a result even after Back.
		if (bClosed)
			throw new Stop(null);
		if (bCancelled)
			throw new Stop("Update cancelled.");
	}

	synchronized void waitHere() throws Stop {
		try {
			wait();
		} catch (InterruptedException e) {
			throw new Stop(null);
		}
	}

	void show(final TextView text, final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				text.setText(message);
			}
		});
	}

	void finish(final boolean bSuccess, final String apkPath) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.onUpdateResult(bSuccess, apkPath);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		synchronized (this) {
			// Wakes the worker wherever it waits; it then shows "Update cancelled." and reports
			// failure.
			bCancelled = true;
			notifyAll();
		}
		return true;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public synchronized void pauseThread() {
		// Only the flag is set; the worker stops at its next checkpoint, after the current buffer
		// or server attempt.
		bPaused = true;
	}

	@Override
	public synchronized void resumeThread() {
		bPaused = false;
		notifyAll();
	}

	@Override
	public synchronized void closeThread() {
		bClosed = true;
		notifyAll();
	}

	@Override
	public void process(String filepath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
