/*
 * Lets a user add a device by typing its ID. onCreate reads the username from the application
 * object and starts an "init" request whose reply fills in the current host label. It also wires a
 * text watcher that caps IDs not starting with 4 at eight characters. The commit button checks the
 * ID's shape, and only when it passes starts an "addDevice" request whose reply reaches
 * addhandler. Both request threads signal their handler with a message code, and the handler then
 * reads the reply text back from the thread object it holds in a field.
 */
package com.activity.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.ChostInfo;
import com.java.CjsonHandler;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddDevActivity extends Activity{
    /**
     * The init request thread, kept as a field because handler reads the reply text through this
     * reference when the message arrives.
     */
    private com.java.thread.CHandleUrlThread handleUrlThread;
    String username;
    Handler handler;
    Handler addhandler;
    EditText devid;
    Button adddevcommit;
    ChandleException handleException;
    ChostInfo hostInfo;
    String getdevid;
    TextView hostIdText;
    Capp ListenHostInfo;
    String hostid;
    CshowDialog showDialog;
    Capp app;
    /**
     * The latest addDevice request; addhandler reads the reply through this field, so it sees
     * whichever thread was assigned last.
     */
    CHandleUrlThread addThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adddevice1);
        app = (Capp) getApplicationContext();
        username=app.getUsername();
        handleException=new ChandleException(AddDevActivity.this);
        hostIdText=(TextView)findViewById(R.id.textViewhostid);

        devid=(EditText) findViewById(R.id.devedt);
        devid.addTextChangedListener(new TextWatcher()
        {
            int selectionEnd=0;
            int cou=0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // The cap applies only once there are at least two characters and the first is not
                // 4, because only IDs starting with 4 may be nine long. Example: pasting 123456789
                // leaves 12345678, with the cursor moved back to the end if it was past position
                // 8.
                Editable editable = devid.getText();
                // 非4开头的设备ID最多8位
                if(editable.length()>1 && !devid.getText().toString().substring(0,1).equals("4")){
                    int len = 8;
                    if (editable.length() > len) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        String newStr = str.substring(0, len);
                        // setText fires this watcher again; that second pass finds exactly eight
                        // characters and does nothing, so there is no loop. The Editable is
                        // replaced too, which is why it is fetched again before restoring the
                        // cursor.
                        devid.setText(newStr);
                        editable = devid.getText();
                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                    }
                }
            }
        });
        adddevcommit=(Button) findViewById(R.id.adddevicecc);
        adddevcommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Two shapes pass. With eight characters, the first digit is 1 to 3, the second 0
                // to 3, then six hex digits, and a first digit of 2 or 3 requires a second digit
                // of 0: 10ABCDEF and 20ABCDEF pass, 21ABCDEF fails. With nine characters, only the
                // first character (must be 4) and the last six (hex) are checked. Empty input,
                // other lengths and failures each show a toast and send nothing.
                getdevid=devid.getText().toString();
                if(getdevid.equals("")){
                    handleException.toastText("新增设备ID不能为空");
                }else if(getdevid.length() != 8 && getdevid.length() !=9){
                    handleException.toastText("设备ID错误，请重新输入");
                }else if(getdevid.length() == 8){
                    // From index 2 on, an eight-character ID leaves exactly six characters for the
                    // hex test.
                    String hexPart = devid.getText().toString().substring(2,getdevid.length());
                    String firstDigit = devid.getText().toString().substring(0,1);
                    String secondDigit = devid.getText().toString().substring(1,2);
                    if(hexPart.matches("[A-F0-9a-f]{6}") && firstDigit.matches("[1-3]{1}") && secondDigit.matches("[0-3]{1}")){
                        if(firstDigit.equals("2") || firstDigit.equals("3")){
                            if (secondDigit.equals("0")) {
                                addThread = new CHandleUrlThread(AddDevActivity.this, addhandler,
                                        "addDevice",username,"&devId="+getdevid);
                                addThread.start();
                            }
                            else{
                                handleException.toastText("设备ID错误，请重新输入");
                            }
                        }
                        else{
                            addThread = new CHandleUrlThread(AddDevActivity.this, addhandler,
                                    "addDevice",username,"&devId="+getdevid);
                            addThread.start();
                        }
                    }else{
                        handleException.toastText("设备ID错误，请重新输入");
                    }
                }else{ //9位设备ID须以4开头
                    // For nine characters the tail starts at index 3, again leaving six characters
                    // for the hex test.
                    String hexPart = devid.getText().toString().substring(3,getdevid.length());
                    String firstDigit = devid.getText().toString().substring(0,1);
                    if(hexPart.matches("^[A-F0-9a-f]{6}") && firstDigit.matches("[4]{1}")){
                        addThread = new CHandleUrlThread(AddDevActivity.this, addhandler,
                                "addDevice", username,"&devId="+getdevid);
                        addThread.start();
                    }else{
                        handleException.toastText("设备ID错误，请重新输入");
                    }
                }
            }
        });
        // handler and addhandler must be assigned before a thread is built with them, because the
        // thread receives the reference when it is constructed. That is why the init request is
        // started last.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    // The message only signals success; the reply text itself comes from the
                    // thread object.
                    String strResult=handleUrlThread.getStrResult();
                    try {
                        CjsonHandler jsonHandler = new CjsonHandler();
                        ArrayList<String> List = jsonHandler.parseJsonMulti(strResult, "result").List;
                        if (List.size()==0)
                            hostIdText.setText("当前主机:无");
                        else {
                            // Only the first entry is used, and its text before the first comma is
                            // shown as the host ID.
                            String[] id = List.toArray(new String[0]);
                            String hostid = id[0].split(",")[0];
                            hostIdText.setText("当前主机:"+hostid);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
                else
                    handleException.toastText("网络不给力！");
            }
        };
        // what 1 means a reply arrived and what 2 a network failure; other codes are ignored here,
        // whereas handler treats every code other than 1 as a network failure.
        addhandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    // Success is detected by the substring true anywhere in the reply.
                    // DeviceActivity is started before finish closes this screen.
                    if(addThread.getStrResult().contains("true")){
                        Intent intent = new Intent();
                        intent.setClass(AddDevActivity.this, DeviceActivity.class);
                        startActivity(intent);
                        handleException.toastText("添加成功！");
                        finish();
                    }else
                        handleException.toastText("添加失败，请重新添加");
                }else if(msg.what==2)
                    handleException.toastText("网络不给力！");
            }
        };
        handleUrlThread = new CHandleUrlThread(this, handler,
                "init", username,null);
        handleUrlThread.start();
    }

    /**
     * Parses each list entry as JSON text of an object and collects its string value for the key
     * Param, keeping list order. An empty list gives an empty array, and a missing key throws
     * JSONException to the caller.
     */
    public String[] GetParam(ArrayList<String> List,String Param) throws JSONException{
        String[] name1 = new String[List.size()];
        String[] name = List.toArray(new String[0]);
        for(int i=0;i<name.length;i++){
            JSONTokener jsonParser = new JSONTokener(name[i]);
            JSONObject result=(JSONObject) jsonParser.nextValue();
            name1[i]=result.getString(Param);
        }
        return name1;
    }

    //过滤特殊字符
    public static String  stringhostFilter(String str) throws PatternSyntaxException {
        // 只保留数字、大写A-F和$
        String   regEx  =  "[^0-9A-F$]";
        // Removes every character other than digits, uppercase A to F and $. Lowercase letters are
        // removed too, so ab-12$F becomes 12$F.
        Pattern p   =  Pattern.compile(regEx);
        Matcher m   =  p.matcher(str);
        return   m.replaceAll("");
    }


}
