/*
 * Remote-control screen for one IR device; its name, irid and tid come from the launching Intent.
 * Taps on the text and arrow buttons send a stored command with the sendIR action. Long presses on
 * the five arrow images ask the device to learn that key with studyIR. The delete button asks yes
 * or no and then removes the remote with delRCByName. Each request runs on a CHandleUrlThread,
 * which posts what 1 with a result, or another code on network failure, to the Handler it was
 * given. handler and longhandler read results from the shared static handleUrlThread, and
 * delhandler reads from delThread.
 */
package com.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 投影仪界面
 */
public class Projector extends Activity {
  
    //非学习按钮
    TextView irt1, irt2, irt3, irt4, irt5, irt6, irt7;
    /**
     * ir1 to ir5 are the up, left, OK, right and down images; only these also take long presses
     * for learning.
     */
    ImageView ir1, ir2, ir3, ir4, ir5;
    /**
     * Built during field initialisation with this activity, before onCreate runs.
     */
    public ChandleException handleException = new ChandleException(this);
    /**
     * Static and shared by sendIR and studyIR requests; whichever of these was started last is the
     * one both handlers read.
     */
    public static CHandleUrlThread handleUrlThread; 
    /**
     * Holds the delete request so delhandler can read its reply.
     */
    public static CHandleUrlThread delThread;
    Capp app;
    CshowDialog showDialog;    
    /**
     * Sent as devId in every request. getStringExtra gives null when the Intent lacks it, and
     * string concatenation then sends the text null.
     */
    String irid = "";   //irid
    /**
     * Sent as tid with sendIR and studyIR, but not with the delete request.
     */
    String tid = "";   //tid
    /**
     * Nothing here sets hasIrDevice to false, so both listeners always send their request.
     */
    Boolean hasIrDevice = true;  //"暂时保留"
    /**
     * Remote name, sent as RCname when deleting.
     */
    String name = "";   //遥控器名称
    Button del;   //删除按钮
    private Handler delhandler;   //删除遥控器的句柄
    private Handler handler;   //非学习命令的句柄
    private Handler longhandler;   //学习命令的句柄

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projector);
        app = (Capp) getApplicationContext();
        name = getIntent().getStringExtra("name");  //获取遥控器名称
        irid = getIntent().getStringExtra("irid"); //获取irid        
        tid = getIntent().getStringExtra("tid"); //获取tid
        irt1 = (TextView) findViewById(R.id.irtext1); //tv图片，下面就是tv图片及绑定事件
        irt2 = (TextView) findViewById(R.id.irtext2);
        irt3 = (TextView) findViewById(R.id.irtext3);
        irt4 = (TextView) findViewById(R.id.irtext4);
        irt5 = (TextView) findViewById(R.id.irtext5);
        irt6 = (TextView) findViewById(R.id.irtext6);
        irt7 = (TextView) findViewById(R.id.irtext7);
        ir1 = (ImageView) findViewById(R.id.irprimageView3);
        ir2 = (ImageView) findViewById(R.id.irprimageView4);
        ir3 = (ImageView) findViewById(R.id.irprimageView5);
        ir4 = (ImageView) findViewById(R.id.irprimageView6);
        ir5 = (ImageView) findViewById(R.id.irprimageView7);

        irt1.setOnClickListener(new SendOnClicklistener()); //非学习命令的绑定事件
        irt2.setOnClickListener(new SendOnClicklistener());
        irt3.setOnClickListener(new SendOnClicklistener());
        irt4.setOnClickListener(new SendOnClicklistener());
        irt5.setOnClickListener(new SendOnClicklistener());
        irt6.setOnClickListener(new SendOnClicklistener());
        irt7.setOnClickListener(new SendOnClicklistener());
        ir1.setOnClickListener(new SendOnClicklistener());
        ir2.setOnClickListener(new SendOnClicklistener());
        ir3.setOnClickListener(new SendOnClicklistener());
        ir4.setOnClickListener(new SendOnClicklistener());
        ir5.setOnClickListener(new SendOnClicklistener());
        ir1.setOnLongClickListener(new LongOnClicklistener());
        ir2.setOnLongClickListener(new LongOnClicklistener());
        ir3.setOnLongClickListener(new LongOnClicklistener());
        ir4.setOnLongClickListener(new LongOnClicklistener());
        ir5.setOnLongClickListener(new LongOnClicklistener());

        del = (Button) findViewById(R.id.ircobutton5);
        delhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Success is a substring test, so any reply containing true closes the screen.
                    // The delete flow shows no progress dialog, so this handler cancels none.
                    if (delThread.getStrResult().contains("true")) { //删除成功
                        handleException.toastText("删除成功，返回上级界面。");
                        finish();
                    } else {     //删除失败
                        handleException.toastText("删除失败。");
                    }
                } else { //网络不给力
                    handleException.toastText("网络不给力！");
                }
            }
        };
        del.setOnClickListener(new View.OnClickListener() {  //删除遥控器点击事件
                    @Override
                    public void onClick(View v) {
                        //for自定义的Dialog
                        AlertDialog myDialog = new AlertDialog.Builder(Projector.this).create();
                        // AlertDialog builds its own content when first shown, so the dialog2
                        // layout is set on the window after show() to replace it.
                        myDialog.show();
                        Window window = myDialog.getWindow();
                        window.setContentView(R.layout.dialog2);
                        
                        TextView title = (TextView) window.findViewById(R.id.title2);
                        title.setText("删除");
                        // The title text is set but hidden, so only the confirmation message
                        // shows.
                        title.setVisibility(View.GONE); //隐藏标题

                        TextView message = (TextView) window.findViewById(R.id.message2);
                        message.setText("确认删除遥控器"); //显示提示信息
                        message.setVisibility(View.VISIBLE);

                        //自定义的Dialog的取消按钮
                        Button negativeButton2 = (Button) window.findViewById(R.id.negativeButton2);
                        negativeButton2.setText("否");
                        negativeButton2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //点击“否”，自动隐藏对话框
                                myDialog.dismiss();
                            }
                        });
                       
                        //自定义的对话框的确定按钮
                        Button positiveBtn = (Button) window.findViewById(R.id.positiveButton2);
                        positiveBtn.setText("是");
                        positiveBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Sends, for example, "&RCname=<name>&devId=<irid>". The dialog
                                // closes at once while the thread runs, and the reply arrives
                                // later at delhandler.
                                String username = app.getUsername();
                                // 通过urlThread发送删除遥控器请求
                                delThread = new CHandleUrlThread(Projector.this, delhandler, 
                                       "delRCByName", username, "&RCname="+name+"&devId="+irid);
                                delThread.start();
                                myDialog.dismiss();
                            }

                        });

                    }

                });

        showDialog = new CshowDialog(this);
        handler = new Handler() {  //关于非学习命令的句柄
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String strResult = handleUrlThread.getStrResult();
                    // Any reply containing true counts as success. Otherwise the reply is parsed
                    // for a reason to show.
                    if (strResult.contains("true")) {
                        handleException.toastText("操作成功！");
                    } else {                  
                         String[] test1 = strResult.split(","); //解析命令,就没分开
                        test1[0]=test1[0].replaceAll("\"", "");
                        test1[0] = test1[0].replace("{reason:", "");
                        // The whole reply is parsed. If it is not a JSON object, or has no reason
                        // field, only a console line is printed and no toast appears.
                        JSONTokener jsonParser = new JSONTokener(strResult);
                        try {
                            JSONObject personObject = (JSONObject) jsonParser
                                    .nextValue(); // 获取json对象
                            String reason = personObject.getString("reason"); // 获取错误信息
                            handleException.toastText(reason);  
                        } catch (JSONException | ClassCastException e) {
                            System.out.println("解析JSON串出错！");
                        }

                    }
                } else {
                    handleException.toastText("网络不给力！");
                }
                // Closes the progress dialog that SendOnClicklistener opened, whatever the
                // outcome.
                showDialog.cancel();
            }

        };

        // Handles studyIR replies the same way handler treats sendIR replies. It also reads
        // handleUrlThread, which the long-press listener set just before starting.
        longhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {  //学习命令的句柄
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String strResult = handleUrlThread.getStrResult();
                    if (strResult.contains("true")) {
                        handleException.toastText("操作成功！");
                    } else {
                       String[] test1 = strResult.split(",");
                        test1[0]=test1[0].replaceAll("\"", "");
                        test1[0] = test1[0].replace("{reason:", "");
                        JSONTokener jsonParser = new JSONTokener(strResult);
                        try {
                            JSONObject personObject = (JSONObject) jsonParser
                                    .nextValue(); // 获取json对象
                            String reason = personObject.getString("reason"); // 获取错误信息
                            handleException.toastText(reason);  
                        } catch (JSONException | ClassCastException e) {
                            System.out.println("解析JSON串出错！");
                        }

                    }
                } else {
                    handleException.toastText("网络不给力！");
                }
                showDialog.cancel();
            }

        };

    }
    /**
     * A long press on an arrow image starts learning that key. The image id picks the value name:
     * for example, ir3 gives OK and the request "&devId=<irid>&valueName=OK&tid=<tid>". The toast
     * names the key being learned.
     */
    class LongOnClicklistener implements View.OnLongClickListener //学习命令事件
    {
        @Override
        public boolean onLongClick(View v) {
            String click = "";
            if (ir1.getId() == v.getId()) {
                click = "上";
            } else if (ir2.getId() == v.getId()) {
                click = "左";
            } else if (ir3.getId() == v.getId()) {
                click = "OK";
            } else if (ir4.getId() == v.getId()) {
                click = "右";
            } else if (ir5.getId() == v.getId()) {
                click = "下";
            }
            System.out.println(click);
            if (hasIrDevice) {   //红外接口
                handleException.toastText("学习\"" + click + "\"中");
                String username = app.getUsername();  //得到用户名
                // 通过urlThread发送学习命令
                handleUrlThread = new CHandleUrlThread(Projector.this, longhandler,
                        "studyIR", username, "&devId=" + irid + "&valueName="
                                + click + "&tid=" + tid);
                handleUrlThread.start();
                // The progress dialog stays up until longhandler receives the reply and cancels
                // it.
                showDialog.show();
            } else {
                handleException.toastText("无红外设备，无法学习");   
            }
            // Returning true consumes the long press, so the image's click does not also send on
            // release.
            return true;
        }
    }

    /**
     * Sends a stored IR command with sendIR; this path does not learn.
     * Each view id maps to a value name, for example irt3 becomes
     * "&devId=<irid>&valueName=音量加&tid=<tid>". An unmatched view sends an empty valueName.
     */
    class SendOnClicklistener implements View.OnClickListener { //非学习绑定事件
        @Override
        public void onClick(View v) {
            String click = "";
            if (ir1.getId() == v.getId()) {
                click = "上";
            } else if (ir2.getId() == v.getId()) {
                click = "左";
            } else if (ir3.getId() == v.getId()) {
                click = "OK";
            } else if (ir4.getId() == v.getId()) {
                click = "右";
            } else if (ir5.getId() == v.getId()) {
                click = "下";
            } else if (irt1.getId() == v.getId()) {
                click = "电源";
            } else if (irt2.getId() == v.getId()) {
                click = "返回";
            } else if (irt3.getId() == v.getId()) {
                click = "音量加";
            } else if (irt4.getId() == v.getId()) {
                click = "音量减";
            } else if (irt5.getId() == v.getId()) {
                click = "菜单";
            } else if (irt6.getId() == v.getId()) {
                click = "信号源";
            } else if (irt7.getId() == v.getId()) {
                click = "帮助";
            }
            System.out.println(click);
            if (hasIrDevice) {
                String username = app.getUsername();//得到用户名
                // 通过urlThread发送红外命令
                handleUrlThread = new CHandleUrlThread(Projector.this, 
                        handler, "sendIR", username,
                        "&devId=" + irid + "&valueName=" + click+"&tid="+tid);
                // The shared field is assigned before start(), so handler can read this thread's
                // result when its message arrives; the dialog shown next is closed there.
                handleUrlThread.start();
                showDialog.show();

            } else {
                 handleException.toastText("无红外设备，无法学习");  
            }

        }
    }
}
