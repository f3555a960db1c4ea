/*
 * Shows the settings screen's upgrade page and, when the hosting SettingActivity reports a new
 * version, downloads the APK and hands it to the package installer. onCreateView fills the views
 * from the Upgrade object and wires one shared click listener, and pressing the download button
 * starts a background thread in downloadFile. That thread writes the file into app storage and
 * reports through sendMessage to the handler, which updates the progress bar on the handler's own
 * thread. fileSize and downloadSize are the state shared between the thread and the handler, and
 * both are reset to zero when a download ends.
 */
package com.gallalia.gk.app.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.model.login.Upgrade;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateFragment extends Fragment{
	private TextView mUpgradeTitle;
	private TextView mUpgradeInfo;
	private ImageView mRemaindAlwaysIV;
	private RelativeLayout mRemaindAlwaysRL;
	private Button mOk;
	/**
	 * Content length reported by the server; set on the download thread, used by the handler as
	 * the progress bar maximum, and zeroed after success or error.
	 */
	private int fileSize = 0;
	/**
	 * Running byte count of the current download, summed on the download thread and read by the
	 * handler.
	 */
	private int downloadSize = 0;
	/**
	 * File name taken from the last path segment of the APK URL; the handler also uses it to
	 * rebuild the path given to the installer.
	 */
	private String apkName;
	private ProgressBar mProgressBar;
	private Upgrade upgrade;
	
	/**
	 * Message codes the download thread posts to handler.
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * One listener for every clickable view, dispatching on view id. The remind and download
	 * branches use fields that are assigned only when an upgrade is available, and those views get
	 * this listener only in that case.
	 */
	private SoundClickListener listener = new SoundClickListener() {
		
		@Override
		public void onSoundClick(View v) {
			if(v.getId() == R.id.remaind_always_rl) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
				boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
				SharedPreferences.Editor edit;
				// Flips the stored flag, which reads as true when absent: a stored true becomes
				// false and the checkbox shows selected, so a selected box means the flag is
				// false.
				if(currVersionUpgradeRemind) {
					mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_selected_icon);
					edit = preferences.edit();
					edit.putBoolean("curr_version_upgrade_remind", false);
					edit.commit();
				} else {
					mRemaindAlwaysIV.setImageResource(R.drawable.rkgk_checkbox_unselected_icon);
					edit = preferences.edit();
					edit.putBoolean("curr_version_upgrade_remind", true);
					edit.commit();
				}
				
			} else if(v.getId() == R.id.rkgk_failed_sign_up_recharge_iv) {
				// The button is disabled at once and re-enabled by the handler on success, so
				// further taps cannot start a parallel download while this one runs.
				mProgressBar.setVisibility(View.VISIBLE);
				downloadFile();
				mOk.setEnabled(false);
			} else if(v.getId() == R.id.bcoin_rl) {
				getActivity().startActivity(new Intent(getActivity(), RechargeActivity.class));
			} else if(v.getId() == R.id.ingot_rl) {
				getActivity().startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.rkgk_upgrade, container, false);
		
		// The coin and ingot balances are looked up and filled only in portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView mBcoinTV = (TextView)root.findViewById(R.id.bcoin_tv);
	        TextView mIngotTV = (TextView)root.findViewById(R.id.ingot_tv);
	        root.findViewById(R.id.bcoin_rl).setOnClickListener(listener);
	        root.findViewById(R.id.ingot_rl).setOnClickListener(listener);
	        mBcoinTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
	        mIngotTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		
		TextView edition = (TextView)root.findViewById(R.id.rkgk_about_edition_tv);
		try {
			// Appends a dot, the version code and a closing bracket to the layout's edition text;
			// with version code 12 the suffix is ".12）". If the package is not found, only the
			// bracket is appended.
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.gallalia.gk", PackageManager.GET_CONFIGURATIONS);
			int versionCode = pinfo.versionCode;
			edition.append(".");
			edition.append(String.valueOf(versionCode));
			edition.append("）");
		} catch (PackageManager.NameNotFoundException e) {
			edition.append("）");
		}
		
		// The cast requires the host to be SettingActivity. With no upgrade, or hasNewVersion
		// other than 1, the layout's default panels stay and the download views are never bound.
		upgrade = ((SettingActivity)getActivity()).getUpgrade();
		if(upgrade != null && upgrade.getHasNewVersion() == 1){
			root.findViewById(R.id.no_upgrade_content_ll).setVisibility(View.GONE);
			root.findViewById(R.id.upgrade_content_ll).setVisibility(View.VISIBLE);
			// For a URL ending in /dl/gk.apk this yields gk.apk; a URL with no slash keeps the
			// whole string, since lastIndexOf returns -1.
			apkName = upgrade.getApkUrl().substring(upgrade.getApkUrl().lastIndexOf("/") + 1);
			mOk = (Button) root.findViewById(R.id.rkgk_failed_sign_up_recharge_iv);
			mUpgradeTitle = (TextView) root.findViewById(R.id.upgrade_title_tv);
			mUpgradeInfo = (TextView) root.findViewById(R.id.upgrade_content_tv);
			mRemaindAlwaysIV = (ImageView) root.findViewById(R.id.remaind_always_iv);
			mRemaindAlwaysRL = (RelativeLayout) root.findViewById(R.id.remaind_always_rl);
			mProgressBar = (ProgressBar) root.findViewById(R.id.down_pb);
			mOk.setOnClickListener(listener);
			mRemaindAlwaysRL.setOnClickListener(listener);
			mUpgradeTitle.setText(upgrade.getVersionNameConfig() + "版新增功能如下：");
			mUpgradeInfo.setText(upgrade.getUpdateContent());
			
			// A compulsory upgrade hides the remind toggle, leaving the stored flag as it was.
			if(upgrade.getCompulsoryUpgrade() == 1) {
				mRemaindAlwaysRL.setVisibility(View.GONE);
			}
		}
		root.findViewById(R.id.back).setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				close();
			}
		});
		return root;
	}
	
	private void close(){
		getActivity().finish();
	}

	private void downloadFile() {
		// Network and file I/O run off the main thread; every UI change goes through sendMessage.
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL u = new URL(upgrade.getApkUrl());//这里放入下载的URL
					URLConnection conn = u.openConnection();
					is = conn.getInputStream();
					// getContentLength returns -1 when the length is unknown, so such responses
					// take the error branch, as does a zero-length body.
					fileSize = conn.getContentLength();
					if (fileSize >= 1 && is != null) {
						sendMessage(DOWNLOAD_PREPARE);
						// 存储位置
						fos = getActivity()
								.openFileOutput(apkName,
										Context.MODE_WORLD_READABLE);
						
						byte[] bytes = new byte[1024];
						int len;
						// Copies up to 1024 bytes per read; each chunk adds to downloadSize and
						// posts one DOWNLOAD_WORK, so a 2048-byte file posts at least two.
						while ((len = is.read(bytes)) != -1) {
							fos.write(bytes, 0, len);
							fos.flush();
							downloadSize += len;
							sendMessage(DOWNLOAD_WORK);
						}
						sendMessage(DOWNLOAD_OK);
						is.close();
						fos.close();
					} else {
						sendMessage(DOWNLOAD_ERROR);
					}
				} catch (Exception e) {
					sendMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				} finally {
					try { if (is != null) is.close(); } catch (Exception e) { }
					try { if (fos != null) fos.close(); } catch (Exception e) { }
				}
			}
		}.start();
	}

	private void sendMessage(int what) {
		// The handler reads the shared counters when it runs, not when this message was posted.
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	/**
	 * Created at field initialisation, so it uses the looper of the thread that constructs the
	 * fragment. Messages that arrive when the fragment has no activity are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				switch (msg.what) {
				case DOWNLOAD_PREPARE:
					mProgressBar.setVisibility(View.VISIBLE);
					// The maximum is the byte count, so setProgress can take downloadSize
					// directly.
					mProgressBar.setMax(fileSize);
					break;
				case DOWNLOAD_WORK:
					mProgressBar.setProgress(downloadSize);
					int progress = (int) (downloadSize * 100 / fileSize);
					break;
				case DOWNLOAD_OK:
					mOk.setEnabled(true);
					downloadSize = 0;
					fileSize = 0;
					// Rebuilds the same path openFileOutput wrote to, getFilesDir plus apkName,
					// and launches the installer in a new task before the process exits.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String filePath = getActivity().getFilesDir().getPath() + "/" + apkName;
					intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					getActivity().startActivity(intent);
					// 关闭程序
					System.exit(-1);
					break;
				case DOWNLOAD_ERROR:
					// Counters are reset so a later download starts from zero.
					downloadSize = 0;
					fileSize = 0;
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
}
