/*
 * Collects a title, content and an optional picture and publishes them as one request. Picking a
 * picture copies it into the cache directory as picFile. Submit shows the dialog and then either
 * uploads picFile through UploadUtil or publishes at once with an empty picUrl. For an upload,
 * pichandler turns the reply into a publish call with the returned picUrl. handler closes the
 * dialog on the publish reply and, on success, returns RESULT_OK and finishes. The dialog stays
 * open across both steps of an upload.
 */
package com.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.thread.UploadUtil;
import com.cyretro.homeContrl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表请求：标题、内容和一张可选的图片。有图片时先上传图片，再把图片路径和标题、内容一起提交，
 * 成功后以RESULT_OK返回，请求列表随之刷新。PublishHeartActivity是发表心声的同一页面，用下面它自己的值。
 */
public class PublicRequestActivity extends Activity {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	private static final int PICK_PIC = 1;
	/**
	 * Set by field initializers, then replaced in PublishHeartActivity's constructor, all before
	 * onCreate reads them.
	 */
	int layout = R.layout.pubrequest, titleId = R.id.editTextreqt, contentId = R.id.editTextreqc,
			picId = R.id.imageViewreq, submitId = R.id.textViewreq;
	String uploadURL = RequestActivity.uploadPicURL, action = "YZPublishRequest", picName = "request.jpg";
	CHandleUrlForSmartCommunityThread handleUrlThread;
	UploadUtil uploadUtil;
	ChandleException handleException = new ChandleException(this);
	CshowDialog showDialog;
	Handler handler, pichandler;
	EditText title, content;
	ImageView pic;
	/**
	 * Null until a pick has been copied; submit uploads only when it is set.
	 */
	File picFile;
	String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		username = ((Capp) getApplicationContext()).getUsername();
		showDialog = new CshowDialog(this);
		title = (EditText) findViewById(titleId);
		content = (EditText) findViewById(contentId);
		pic = (ImageView) findViewById(picId);
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用图库选图
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PICK_PIC);
			}
		});
		Button submit = (Button) findViewById(submitId);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog.show();
				if (picFile != null) {
					// pichandler is assigned later in onCreate, but this field is read at click
					// time, after onCreate has finished.
					uploadUtil = new UploadUtil(picFile, uploadURL, pichandler);
					uploadUtil.start();
				} else {
					publish("");
				}
			}
		});

		// 图片上传结果：成功后带着图片路径提交
		pichandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Continues only for what 1 with a reply containing "true". Otherwise, or if
				// picUrl cannot be read, the code falls through to the failure toast.
				if (msg.what == 1 && uploadUtil.getStrResult().contains("true")) {
					try {
						publish(new JSONObject(uploadUtil.getStrResult()).getString("picUrl"));
						// Skips the cancel below so that the dialog stays up until handler gets
						// the publish reply.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showDialog.cancel();
				handleException.toastText("图片上传失败");
			}
		};
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showDialog.cancel();
				if (msg.what == 1) {
					// Any reply containing "true" counts as published.
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("发表成功");
						setResult(RESULT_OK);
						finish();
					} else {
						handleException.toastText("发表失败");
					}
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
	}

	private void publish(String picUrl) {
		// Title "Hi", content "x" and no picture give &title=Hi&content=x&picUrl=, with the text
		// inserted as typed.
		handleUrlThread = new CHandleUrlForSmartCommunityThread(this, handler, action, username,
				"&title=" + title.getText().toString() + "&content=" + content.getText().toString() + "&picUrl=" + picUrl);
		handleUrlThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves picFile and the preview as they were.
		if (requestCode == PICK_PIC && resultCode == RESULT_OK && data != null) {
			// 把选中的图片复制到缓存目录，提交时上传
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// The name is the same each time, so a new pick overwrites the earlier copy.
				File f = new File(getCacheDir(), picName);
				FileOutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				in.close();
				out.close();
				// Set only after both streams close, so an IOException during the copy keeps the
				// previous picFile value.
				picFile = f;
				pic.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
			} catch (IOException e) {
				handleException.toastText("您选择的不是有效的图片");
			}
		}
	}
}
