/*
 * Downloads an update package to update.apk in the app's files directory and then opens the system
 * installer. showDownloadDialog builds the progress dialog and starts a background thread that
 * copies the response in 1024-byte chunks. After each chunk the thread posts a progress message to
 * mHandler, which updates the bar on the thread that constructed this object. Cancelling sets
 * interceptFlag, which the copy loop checks before each read. showDownloadDialog must run before
 * any message arrives, since the handler uses the views it creates.
 */
package com.java;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.cyretro.homeContrl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 下载新版本：显示下载进度，下载到应用的存储目录，完成后打开安装界面；取消则停止下载
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private Context mContext;
	private String downloadUrl;
	private File apkFile;
	private ProgressBar mProgress;
	private AlertDialog downloadDialog;
	private int progress;
	/**
	 * Set by the Cancel button and by any other dialog cancel, and cleared nowhere in this class.
	 */
	private boolean interceptFlag = false;

	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so an instance built
	 * on the UI thread can touch views here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context, String downloadUrl) {
		this.mContext = context;
		this.downloadUrl = downloadUrl;
		this.apkFile = new File(context.getFilesDir(), "update.apk");
	}

	// 显示下载进度对话框并开始下载
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新").setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		new Thread(downloadRunnable).start();
	}

	private Runnable downloadRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0, n;
				// The flag is tested before each read, so a cancel stops the copy after at most
				// one more 1024-byte chunk.
				while (!interceptFlag && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					// The 100L makes the product a long, so large files don't overflow an int.
					// Example: 512 of 2048 bytes gives 25. An unknown length, reported as -1,
					// leaves the bar at 0.
					progress = length > 0 ? (int) (count * 100L / length) : 0;
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				out.close();
				in.close();
				// A cancelled download deletes the partial file instead of installing it. An
				// exception sends neither message, so the dialog stays open.
				if (interceptFlag)
					apkFile.delete();
				else
					mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 打开安装界面
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
