/*
 * Shows an upgrade prompt built from an Upgrade object, and on confirm downloads the APK on a
 * background thread into the app's files directory. Progress is reported to a Handler as message
 * codes. The handler updates the progress bar, shows a toast on failure, and on success opens the
 * saved file with the package installer. fileSize and downloadSize are shared by the download
 * thread and the handler, and are reset to zero after a success or an error.
 */
package com.gallalia.gk.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.R;
import com.gallalia.gk.model.login.Upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeDialog extends Dialog {
	private Activity mContext;
	private Upgrade upgrade;
	private String apkName;
	private Button mCancel,mOk;
	private ImageView mRemaindAlwaysIV;
	private TextView mUpgradeTitle, mUpgradeInfo;
	private RelativeLayout  mRemaindAlwaysRL;
	private ImageView close;
	private ProgressBar mProgressBar;
	
	/**
	 * Codes posted by the download thread through sendMessage and dispatched by the handler's
	 * switch.
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * fileSize comes from the response's Content-Length and downloadSize sums the bytes written;
	 * the download thread writes both and the handler reads them.
	 */
	private int fileSize = 0;
	private int downloadSize = 0;

	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			// Toggles the stored "curr_version_upgrade_remind" flag, which defaults to true, and
			// shows the matching icon: when the flag was true, the selected icon appears and false
			// is stored.
			if (v.getId() == R.id.remaind_always_rl) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
				boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
				if(currVersionUpgradeRemind) {
					mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_selected_icon);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("curr_version_upgrade_remind", false);
					edit.commit();
				} else {
					mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_unselected_icon);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("curr_version_upgrade_remind", true);
					edit.commit();
				}
			} else if (v.getId() == R.id.rkgk_failed_sign_up_recharge_iv) {
				mProgressBar.setVisibility(View.VISIBLE);
				downloadFile();
				mOk.setEnabled(false);
			} else if (v.getId() == R.id.upgrade_cancel || v.getId() == R.id.close){
				cancel();
			}
		}
	};

	public UpgradeDialog(Activity context, Upgrade upgrade) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.upgrade_layout);
		mContext = context;
		this.upgrade = upgrade;
		// Takes the text after the last slash, so "dir/sub/app.apk" gives "app.apk"; with no
		// slash, lastIndexOf returns -1 and the whole URL is kept.
		apkName = upgrade.getApkUrl().substring(upgrade.getApkUrl().lastIndexOf("/") + 1);
		
		close = (ImageView)findViewById(R.id.close);
		mCancel = (Button) findViewById(R.id.upgrade_cancel);
		mOk = (Button) findViewById(R.id.rkgk_failed_sign_up_recharge_iv);
		mUpgradeTitle = (TextView)findViewById(R.id.upgrade_title_tv);
		mUpgradeInfo = (TextView)findViewById(R.id.upgrade_content_tv);
		mRemaindAlwaysIV = (ImageView) findViewById(R.id.remaind_always_iv);
		mRemaindAlwaysRL = (RelativeLayout) findViewById(R.id.remaind_always_rl);
		mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
		
		close.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mOk.setOnClickListener(listener);
		mRemaindAlwaysRL.setOnClickListener(listener);
		
		mUpgradeTitle.setText(upgrade.getVersionNameConfig() + "版新增功能如下：");
		mUpgradeInfo.setText(upgrade.getUpdateContent());
		// A value of 1 hides close, cancel and the remind row, leaving download as the only
		// visible action.
		if(upgrade.getCompulsoryUpgrade() == 1) {
			close.setVisibility(View.GONE);
			mRemaindAlwaysRL.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
		} 
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Back's release is consumed; Dialog cancels on that key-up, so Back cannot close
		// this dialog, while other keys pass through.
		if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void downloadFile() {
		// Network and file I/O run off the UI thread; views are touched only inside the handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL u = new URL(upgrade.getApkUrl());
					URLConnection conn = u.openConnection();
					is = conn.getInputStream();
					fileSize = conn.getContentLength();
					// getContentLength returns -1 when the size is unknown, and that case is
					// reported as an error, because the progress bar needs the total.
					if (fileSize < 1 || is == null) {
						sendMessage(DOWNLOAD_ERROR);
					} else {
						sendMessage(DOWNLOAD_PREPARE);
						// Saved under apkName in the files directory, which is the same path that
						// DOWNLOAD_OK rebuilds from getFilesDir.
						fos = getContext().openFileOutput(apkName, Context.MODE_WORLD_READABLE);
						byte[] bytes = new byte[1024];
						int len = 0;
						// Copies in 1024-byte chunks and posts a DOWNLOAD_WORK message per chunk,
						// so a 10240-byte body read in full buffers sends ten progress messages.
						while ((len = is.read(bytes)) != -1) {
							fos.write(bytes, 0, len);
							fos.flush();
							downloadSize += len;
							sendMessage(DOWNLOAD_WORK);
						}
						sendMessage(DOWNLOAD_OK);
						is.close();
						fos.close();
					}
				} catch (Exception e) {
					sendMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ignored) {
						}
					}
				}
			}
		}.start();
		
	}

	/**
	 * Bound to the looper of the thread that constructs the dialog, so messages from the download
	 * thread run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setMax(fileSize);
				break;

			case DOWNLOAD_ERROR:
				// Zeroing both counters lets the next attempt start fresh, and enabling OK again
				// allows that retry.
				downloadSize = 0;
				fileSize = 0;
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				mOk.setEnabled(true);
				break;

			case DOWNLOAD_WORK:
				// Measured against the max set in DOWNLOAD_PREPARE, so 512 of 2048 bytes fills a
				// quarter of the bar.
				mProgressBar.setProgress(downloadSize);
				int p = downloadSize * 100 / fileSize;
				break;
			case DOWNLOAD_OK:
				mOk.setEnabled(true);
				downloadSize = 0;
				fileSize = 0;
				// The package-archive MIME type routes the saved file to the system installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String filePath = getContext().getFilesDir().getPath() + "/" + apkName;
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				System.exit(-1);
				cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call builds a fresh Message, so the download thread can post repeatedly without reusing
	 * a message already in the queue.
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
	
	public void show(){
		// Skips showing when the host activity is already finishing, so no window is attached to
		// it.
		if(!mContext.isFinishing()) {
			super.show();
		}
		
	};

}
