/*
 * Shows the logged-in user's name, community and avatar, links to other screens, and manages
 * avatar upload and update checks. onCreate builds three handlers and starts two requests: the
 * avatar URL query, read back through the static handleUrlThread1 by handler, and the version
 * check, read through handleUrlThread2 by versionHandler, which sets hasUpdate and the update
 * icon. Tapping the avatar starts a chain of activity results: gallery pick (request 1), then crop
 * (request 3), then setPicToView saves a PNG and starts UploadUtil, whose reply pichandler parses
 * to show the new picture. Both image paths try ImageFileCache first and fall back to
 * AsynImageLoader.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.service.NewUpdateActivity;
import com.java.ChandleException;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.thread.CHandleUrlThread;
import com.java.thread.UploadUtil;
import com.java.util.ImageFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonActivity extends Activity {

	private String NowVersion;
	private String PastVersion;
	private String downloadUrl;
	boolean hasUpdate;
	private String VersionUri = "http://my.smarthome.example/SmartHome/update.json";
	private String myVersion;
	private Capp app;
	/**
	 * Static field with the same name as its class; in pichandler, UploadUtil.getStrResult()
	 * resolves to this field, the instance started by setPicToView.
	 */
	public static UploadUtil UploadUtil;
	public static CHandleUrlForSmartCommunityThread handleUrlThread1;
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	public static CHandleUrlThread handleUrlThread2;
	/**
	 * Each handler reads its result from a different static thread field, so that field must be
	 * assigned before its handler gets a message.
	 */
	Handler versionHandler, handler,pichandler;
	LinearLayout host, cell, mod,up;
	ImageView head;
	TextView name, cellnamet;
	String send;
	//当前版本版本相关信息
	private String appName;
	private String packageName;
	String newVersion = "";
	/**
	 * Static, and onCreate overwrites it with the current username, so each new instance changes
	 * it for all of them.
	 */
	private static String requestURL = "http://my.smarthome.example/SmartCommunity/jsp/YZUploadPic.action";
	private String picPath = "";
	CshowDialog showDialog;
	public ChandleException handleException = new ChandleException(this);
	String downpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gerenzhongxin);
		app=(Capp) this.getApplicationContext();
		send=app.getUsername();
		System.out.println("中心send="+send);
		//上传头像信息
		requestURL="http://my.smarthome.example/SmartCommunity/jsp/YZUploadPic.action?uploadtype=tx&&username="+send;
		showDialog = new CshowDialog(this);
		String username=app.getUsername();
		String cellname=app.getGZCommunity();
		System.out.println("中心username="+username);
		System.out.println("中心cellname="+cellname);
		ImageView update = (ImageView) findViewById(R.id.imageViewGUpdate);
		myVersion = getVersion();
		name = (TextView) findViewById(R.id.textViewuser);
		cellnamet = (TextView) findViewById(R.id.cellname);
		cellnamet.setText(cellname);
		//版本
		appName = this.getResources().getString(R.string.app_name);
		mod = (LinearLayout) findViewById(R.id.textViewpersonmod);
		mod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PersonActivity.this, ModifeDataActivity.class);
				PersonActivity.this.startActivity(it);
			}
		});
		name.setText(username);
		up = (LinearLayout) findViewById(R.id.textViewup);
		up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// hasUpdate stays false until the version reply sets it, so a tap before that
				// reply shows the no-update dialog.
				if (hasUpdate) {
						Intent it = new Intent();
						it.setClass(PersonActivity.this, NewUpdateActivity.class);
						it.putExtra("downloadUrl", downloadUrl);
						startActivity(it);
				}else
				{
					AlertDialog myDialog = new AlertDialog.Builder(
							PersonActivity.this).create();
					myDialog.show();
					// Called after show(), once the dialog window exists, so the update layout
					// replaces the default dialog content.
					myDialog.getWindow().setContentView(R.layout.update);
				}
			}
		});
		host = (LinearLayout) findViewById(R.id.textViewwangguan);
		host.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PersonActivity.this, SelectHostActivity.class);
				PersonActivity.this.startActivity(it);
			}
		});
		cell = (LinearLayout) findViewById(R.id.textViewcell);
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PersonActivity.this, ChangeCellActivity.class);
				PersonActivity.this.startActivity(it);
			}
		});

		head = (ImageView) findViewById(R.id.imghead11);
		head.setOnClickListener(new Uplisten());

		pichandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 1 is treated as an upload reply; other codes fall straight through
				// to closing the dialog.
				if (msg.what == 1) {

					String strpic = UploadUtil.getStrResult();
					if (strpic.contains("true")) {
						// 加载头像
						handleException.toastText("上传头像成功");
						// For a reply such as {"result":"/pic//a.png","status":true}, the text
						// after the first colon up to the first comma is "/pic//a.png" in quotes.
						// Quotes are stripped and "//" collapses, giving the host plus
						// "/pic/a.png".
						String picUrl = strpic.split(":")[1];
						picUrl = "http://my.smarthome.example"
								+ picUrl.split(",")[0].replaceAll("\"", "").replace(
										"//", "/");
						if (!picUrl.equals("")) {

							ImageFileCache fileCache = new ImageFileCache();
							// The cache is tried first; only a miss goes to the network loader.
							Bitmap result = fileCache.getImage(picUrl);
							if (result == null) {
								AsynImageLoader loader = new AsynImageLoader();
								result = loader.loadDrawableFromNet(head, picUrl);
							}
							head.setImageBitmap(result);
						}
					} else {
						handleException.toastText("上传头像失败");
					}
				}
				// Runs for every message, so the progress dialog opened by setPicToView closes on
				// success, failure or any other code.
				showDialog.cancel();
			}
		};

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String result = handleUrlThread1.getStrResult();
					// Drops every backslash before parsing, so an escaped slash such as "\/pic"
					// becomes "/pic".
					result = result.replaceAll("\\\\", "");
					JSONTokener jsonParser = new JSONTokener(result);
					CjsonResult cjs = new CjsonResult();
					try {
						JSONObject resultTmp = (JSONObject) jsonParser
								.nextValue();
						String pic = resultTmp.getString("result");
						// The "result" value is a path; doubled slashes collapse and the site host
						// is put in front.
						result = "http://my.smarthome.example"
								+ pic.replace("//", "/");
						if (!result.equals("")) {
							ImageFileCache fileCache = new ImageFileCache();
							Bitmap result1 = fileCache.getImage(result);
							if (result1 == null) {
								AsynImageLoader loader = new AsynImageLoader();
								result1 = loader.loadDrawableFromNet(head,
										result);
							}
							head.setImageBitmap(result1);

						}
					} catch (JSONException e) {
						System.out.println("解析JSON串出错！");
					} catch (ClassCastException e) {
						System.out.println(e.toString());
					}
				}else {
					handleException.toastText("头像加载失败");
				}
			}
		};
		versionHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread2.getStrResult();
					try {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject result = (JSONObject) jsonParser.nextValue();
						downloadUrl = result.getString("downloadUrl");
						String hint = result.getString("reason");
						// status decides hasUpdate and the icon shown; downloadUrl is kept for the
						// update screen opened from up.
						hasUpdate = result.getBoolean("status");

						if (hasUpdate) {
							update.setImageDrawable(getResources().getDrawable(
									R.drawable.gepic5));
						} else {
							update.setImageDrawable(getResources().getDrawable(
									R.drawable.gepic4));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		// The avatar query passes no extra parameters; its reply arrives on handler.
		handleUrlThread1 = new CHandleUrlForSmartCommunityThread(
				PersonActivity.this, handler, "YZQueryHeadPicUrl",
				username, null);
		handleUrlThread1.start();
		// The version check uses CHandleUrlThread rather than the community thread class, sending
		// the installed versionName and the app_name string.
		handleUrlThread2 = new CHandleUrlThread(PersonActivity.this, versionHandler,
				"checkNewVersion", username, "&myVersion=" + myVersion	+ "&appName=" + appName);
		handleUrlThread2.start();
	}
	
	/**
	 * Refreshes the community name from Capp when the screen comes back; onResume repeats this and
	 * also refreshes the username.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		String cellname=app.getGZCommunity();
		cellnamet.setText(cellname);
	}

	/**
	 * Returns the installed versionName, or "0.0.0" if the package lookup throws.
	 */
	public String getVersion() {
		String version = "0.0.0";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// 这就是版本号
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Reads Versionfile.cfg from app-private storage into PastVersion; a missing or unreadable
	 * file falls back to the installed version, and every path returns true.
	 */
	boolean load() {
		Properties properties = new Properties();
		try {
			FileInputStream s = openFileInput("Versionfile.cfg");
			properties.load(s);
		} catch (FileNotFoundException e) {
			PastVersion = getVersion();

			return true;
		} catch (IOException e) {
			PastVersion = getVersion();
			return true;
		}
		PastVersion = String.valueOf(properties.get("Version").toString());
		Log.d("UpdateActivity", "Pastversion:" + PastVersion);
		return true;
	}

	/**
	 * Looks up the package named by packageName; verCode is only printed, and verName stays null
	 * if the lookup throws.
	 */
	private String getVerName(Context context) {
		int verCode = 0;
		String verName = null;
		try {

			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("no");
		}
		System.out.println("verCode" + verCode + "===verName" + verName);
		return verName;
	}
	@Override
	protected void onResume() {
		app=(Capp) this.getApplicationContext();
		String username=app.getUsername();
		String cellname=app.getGZCommunity();
		cellnamet.setText(cellname);
		name.setText(username);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so each case depends on data alone. Case 1 sends the picked
		// image to cropping and ignores any exception, such as a null intent after a cancelled
		// pick. Case 2 crops the fixed file xiaoma.jpg from external storage. Case 3 handles the
		// crop result only when data is present.
		switch (requestCode) {
		case 1:
			try {
				startPhotoZoom(data.getData());
			} catch (Exception e)

			{

			}
			break;
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop action for a square 150x150 image, scaled up if needed, returned inline
	 * as the "data" extra and reported back under request 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {

		// The bitmap is there because startPhotoZoom set return-data.
		Bitmap photo = (Bitmap) picdata.getExtras().getParcelable("data");

		// 保存图片路径
		try {

			// The folder is created on first use; the file name is fixed, so each new avatar
			// overwrites touxiang.png.
			String path = Environment.getExternalStorageDirectory() + "/SmartHome/ScreenImages";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();

			}
			File f = new File(path, "touxiang" + ".png");
			FileOutputStream fos = null;

			fos = new FileOutputStream(f);

			if (null != fos) {
				// PNG is lossless, so the quality value 100 does not change the output.
				photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				if (file != null) {
				
				// The upload starts only after the file is written and closed; its reply is posted
				// to pichandler.
				UploadUtil = new UploadUtil(f, requestURL, pichandler);
				UploadUtil.start();
				// This progress dialog is closed by pichandler when the upload thread reports
				// back.
				showDialog.show();
				} else {
					alert();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Confirming the dialog clears picPath.
					public void onClick(DialogInterface dialog, int which) {
						picPath = "";

					}
				}).create();
		dialog.show();
	}

	class Uplisten implements View.OnClickListener {
		/**
		 * Opens the gallery on the external images collection under request 1, which
		 * onActivityResult passes on to cropping.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			/* 调用android的图库 */
			intent.setType("image/*");
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);

		}

	}

}
