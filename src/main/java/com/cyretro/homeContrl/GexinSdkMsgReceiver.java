/*
 * Receives push SDK broadcasts and branches on the bundle's action code. For a payload, it splits
 * the text at "|{" into a message and a type and stores the whole payload in the "SP" preferences.
 * If the user has not logged off and the app is not in front, it then posts a custom notification
 * whose look and tap target depend on type 1, 2 or 3. For a client id, it compares the id with the
 * stored one and, if it changed, saves it and sends it on through CsendCid. Receipt broadcasts are
 * only logged.
 */
package com.cyretro.homeContrl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.activity.service.BullTotalActivity;
import com.java.CsendCid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * 个推透传消息的广播接受者,对接收到的推送消息做处理
 * 1.设定通知，做消息提醒
 * 2.做应用前后台判断，判断是否接收通知
 * 3.保存发送的cid，当cid变化时，把最新的cid发送给服务器
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	/**
	 * The preferences and editor are reopened on every onReceive, so they follow the context of
	 * the latest broadcast.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	Context ctx;
	String msg;// 消息内容
	String type;// 类型

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);
		editor = sp.edit();
		Bundle bundle = intent.getExtras();
		Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// isLogOff defaults to false, so a device that never stored the flag still handles
		// payloads.
		boolean isLogOff = sp.getBoolean("isLogOff", false);// 用来判断是否注销
		switch (bundle.getInt("action")) {
		case 10001:// 透传消息的消息处理
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String data;// 定义传过来的数据
			// 不为空，且没有注销
			if (payload != null && !isLogOff) {
				data = new String(payload);// 把字节数组转换成字符串
				System.out.println("透传数据：" + data);
				try {
					// Example: data "Door open|{1" splits into msg "Door open" and type "1". Text
					// with no "|{" gives a one-element array, so reading index 1 throws, and the
					// catch below skips the payload before it is stored.
					msg = data.split("\\|\\{")[0];// 提取用来显示通知的内容
					type = data.split("\\|\\{")[1];// 提取用来判断推送类型：1=布防推送；2=话题推送；3=广告推送
					editor.putString("payload", data);
					editor.commit();// 提交把推送消息保存在本地
					//做应用前后台判断，判断是否接收通知
					if (!isAppAtfront(context)) {
						// This is reached only while another app's task is on top; with the app in
						// front, the payload is just saved.
						if (type.equals("1")) {// 若为布防推送
							NotificationManager manager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.icon11, msg,
									System.currentTimeMillis());
							// 视图属性
							RemoteViews contentView = new RemoteViews(context
									.getPackageName(),
									R.layout.notifacation);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM月dd日   HH:mm ");// 时间格式
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String time = formatter.format(curDate);
							contentView.setImageViewResource(R.id.image,
									R.drawable.icon21);
							contentView.setTextViewText(R.id.text, msg);
							contentView.setTextViewText(R.id.title, "家居安防");
							contentView.setTextViewText(R.id.time, time);
							notification.contentView = contentView;
							Intent notificationIntent = new Intent(
									context, LoginActivity.class);
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, 0,
											notificationIntent, 0);
							// FLAG_AUTO_CANCEL removes the notification once it is tapped, and
							// DEFAULT_ALL turns on sound, vibration and lights before
							// setAlarmParams adjusts them.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.defaults = Notification.DEFAULT_ALL;
							notification.contentIntent = contentIntent;
							// Each type uses its own fixed id (11, 22, 33), so a newer push of the
							// same type replaces the earlier notification instead of stacking.
							manager.notify(11, notification);
							setAlarmParams(notification);
						} else if (type.equals("2")) {// 若为话题推送
							// The message is split again at "|}". For "Meeting|}Bring keys|{2",
							// msg is "Meeting|}Bring keys", giving title "Meeting" and content
							// "Bring keys". A message without "|}" throws here and is caught
							// below.
							String title = msg.split("\\|\\}")[0];// 提取用来作为标题
							String content = msg.split("\\|\\}")[1];// 提取用来作为话题内容
							NotificationManager manager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.icon12, title,
									System.currentTimeMillis());
							// 视图属性
							RemoteViews contentView = new RemoteViews(
									context.getPackageName(),
									R.layout.notifacation);
							contentView.setImageViewResource(R.id.image,
									R.drawable.icon22);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM月dd日   HH:mm ");// 时间格式
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String time = formatter.format(curDate);
							contentView.setTextViewText(R.id.text, content);
							contentView.setTextViewText(R.id.title, title);
							contentView.setTextViewText(R.id.time, time);
							notification.contentView = contentView;
							Intent detailIntent = new Intent();
							detailIntent.putExtra("title", title);
							detailIntent.putExtra("content", content);
							detailIntent.setClass(context,
									BullTotalActivity.class);
							// With request code 0 the pending intent can be reused, and
							// FLAG_UPDATE_CURRENT makes it carry the latest title and content
							// extras instead of older ones.
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.defaults = Notification.DEFAULT_ALL;
							notification.contentIntent = contentIntent;
							manager.notify(22, notification);
							setAlarmParams(notification);
						} else if (type.equals("3")) {// 若为广告推送
							NotificationManager manager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.icon13, msg,
									System.currentTimeMillis());
							// 视图属性
							RemoteViews contentView = new RemoteViews(context
									.getPackageName(),
									R.layout.notifacation);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM月dd日   HH:mm ");// 时间格式
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String time = formatter.format(curDate);
							contentView.setImageViewResource(R.id.image,
									R.drawable.icon23);
							contentView.setTextViewText(R.id.title, "广告");
							contentView.setTextViewText(R.id.text, msg);
							contentView.setTextViewText(R.id.time, time);
							notification.contentView = contentView;
							Intent webIntent = new Intent();
							// For advertising pushes, the message text itself is used as the web
							// address that WebviewActivity opens.
							webIntent.putExtra("url", msg);
							webIntent.setClass(context,
									WebviewActivity.class);
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, 0, webIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.defaults = Notification.DEFAULT_ALL;
							notification.contentIntent = contentIntent;
							manager.notify(33, notification);
							setAlarmParams(notification);
						}
					}
				} catch (Exception e) {
					// Any failure while splitting the payload or building a notification ends here
					// and only prints a line.
					System.out.println("空指针，推送数据格式错误");
				}
			}
			break;

		case 10002:// 获取ClientID(CID)
			// The stored id defaults to an empty string, so the first non-empty id received counts
			// as changed, is saved and is sent to the server.
			String cid = bundle.getString("clientid").trim();// 获取当前cid
			String clientid=sp.getString("clientid", "").trim();//从本地取出cid
			if(!cid.equals(clientid)){//如果不一致，更新cid
				editor.putString("clientid", cid);
				editor.commit();
				//把cid发送给服务器
				new CsendCid(ctx,cid).sendCid();
			}
			System.out.println("----->" + cid);
			break;

		case 10006:// 第三方回执
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");
			Log.d("GexinSdkDemo", "appid:" + appid);
			Log.d("GexinSdkDemo", "taskid:" + taskid);
			Log.d("GexinSdkDemo", "actionid:" + actionid);
			Log.d("GexinSdkDemo", "result:" + result);
			Log.d("GexinSdkDemo", "timestamp:" + timestamp);
			break;

		default:
			break;
		}
	}

	// 判断应用是否在前台
	private static final boolean isAppAtfront(Context context) {
		// Only the single most recent running task is checked. The app counts as in front when
		// that task's top activity belongs to this package.
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

		return packageName == null ? false : packageName.equals(cn
				.getPackageName());
	}

	// 判断应用前后台的方法2
	public static boolean isApplicationShowing(String packageName, Context context) {
        // This checks by process instead. It returns true when any running process named
        // packageName has foreground or visible importance, and a null process list gives false.
        boolean result = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
            if (runningAppProcessInfo.processName.equals(packageName)) {
                if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    result = true;
                }
            }
        }
        return result;
    }

	/*
	 * 根据铃声模式设置通知的提示方式
	 */
	private void setAlarmParams(Notification notification) {
		// Adjusts the passed notification to the ringer mode. Silent clears sound and vibration,
		// vibrate clears only the sound, and normal adds vibration, sound and lights. Other modes
		// leave the notification as built.
		AudioManager volMgr = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:// 静音
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:// 震动
			notification.sound = null;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:// 正常
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		}

	}
}
