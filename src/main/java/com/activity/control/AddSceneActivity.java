/*
 * Builds a scene: the user picks a protection mode and an on or off state for devices grouped by
 * room, names the scene, and saves it to the server. Loading runs as a chain. GetRoom's reply
 * reaches roomhandler, which stores the room names and calls GetDev; GetDev's reply reaches
 * devhandler, which builds the rows through CreateView. Every request reuses the static
 * handleUrlThread field, and each handler reads its reply through that field. RgList and Info grow
 * in step, one entry per shown device, and SubmitListener reads them by the same index.
 */
package com.activity.control;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddSceneActivity extends Activity{
    /**
     * Static and shared by all three requests; each handler reads whichever thread it holds when
     * that handler's message arrives.
     */
    public static CHandleUrlThread handleUrlThread;
    public ChandleException handleException =  new ChandleException(AddSceneActivity.this);
    LinearLayout sceneLayout;
    Button submit;
    EditText sname;
    ImageView pro,half,unpro;
    /**
     * Parallel arrays filled from the same device list, so index i refers to the same device in
     * each.
     */
    String[] rooms,devname,devid,devtype,devroom,devact,devnum;
    /**
     * Prefix of the scene value: just a semicolon until a protection image is tapped, then
     * protect;, halfProtect; or unprotect;.
     */
    String safe=";";
    Capp app;
    /**
     * One RadioGroup per shown device, in the order CreateView adds them; Info holds that device's
     * id, number and type at the same index.
     */
    ArrayList<RadioGroup> RgList=new ArrayList<RadioGroup>();
    ArrayList<String> Info=new ArrayList<String>();
    Handler roomhandler,devhandler,handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addscene);
        sceneLayout = (LinearLayout) findViewById(R.id.addsceneline);
        submit = (Button) findViewById(R.id.addsubmit);
        submit.setOnClickListener(new SubmitListener());
        sname = (EditText) findViewById(R.id.addscenename);
        pro = (ImageView) findViewById(R.id.imageViewpro);
        half = (ImageView) findViewById(R.id.imageViewhalfpro);
        unpro = (ImageView) findViewById(R.id.imageViewunpro);
        pro.setOnClickListener(new ImgListener());
        half.setOnClickListener(new ImgListener());
        unpro.setOnClickListener(new ImgListener());
        handleException.toastText("长按取消选中");
        roomhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String strResult = handleUrlThread.getStrResult();
                    try {
                        CjsonHandler jsonHandler = new CjsonHandler();
                        ArrayList<String> List = jsonHandler.parseJsonMulti(strResult,
                                "rooms").List;
                        if (List.size() == 0)
                            handleException.toastText("没有房间信息！");
                        else {
                            // GetDev is started only after rooms is set, because CreateView loops
                            // over rooms when the device reply arrives.
                            rooms = GetParam(List, "roomName");
                            GetDev();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    handleException.toastText("网络不给力！");
            }
        };
        devhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String strResult = handleUrlThread.getStrResult();
                    try {
                        CjsonHandler jsonHandler = new CjsonHandler();
                        ArrayList<String> List = jsonHandler.parseJsonMulti(strResult,
                                "rows").List;
                        if (List.size() == 0)
                            handleException.toastText("无设备信息！");
                        else {
                            // Each field comes from a separate pass over the same list, so all six
                            // arrays share length and order. If any device lacks a key, the call
                            // throws and no rows are built.
                            devname = GetParam(List, "name");
                            devid = GetParam(List, "devID");
                            devnum = GetParam(List, "number");
                            devtype = GetParam(List, "type");
                            devact = GetParam(List, "activity");
                            devroom = GetParam(List, "room");
                            CreateView(rooms,devid,devname,devtype,devroom,devact,devnum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    handleException.toastText("网络不给力！");
            }
        };
        // Starts the load chain. handler is assigned after this call, but only the submit request
        // uses it.
        GetRoom();
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
//          	处理保存情景模式的返回结果
                    if(handleUrlThread.getStrResult().contains("success")){
                        handleException.toastText("操作成功");
                        Intent it = new Intent();
                        it.setClass(AddSceneActivity.this,SceneActivity.class);
                        startActivity(it);
                        finish();
                    }else
                        handleException.toastText("操作失败");
                }else
                    handleException.toastText("网络不给力！");
            }
        };
    }
    /**
     * Reads the username from the application object and posts the reply to roomhandler, which
     * reads it back through handleUrlThread.
     */
    public void GetRoom() {
        app = (Capp) getApplicationContext();
        String username = app.getUsername();
        handleUrlThread = new CHandleUrlThread(AddSceneActivity.this, roomhandler,
                "getRoom", username,null);
        handleUrlThread.start();
    }
    public void GetDev(){
        app = (Capp) getApplicationContext();
        String username = app.getUsername();
        handleUrlThread = new CHandleUrlThread(AddSceneActivity.this, devhandler,
                "getDeviceV2", username,"&type=all");
        handleUrlThread.start();
    }
    /**
     * Parses each JSON-text entry as an object and returns its string value for Param, in list
     * order; a missing key throws JSONException.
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
    /**
     * For each room, adds a heading and then one row for each device in that room whose activity
     * is not 0 and whose type is not 红外. A device whose room matches no listed name gets no row.
     * Example: rooms Hall and Bed with one lamp in Bed give a Hall heading, a Bed heading, then
     * the lamp row.
     */
    public void CreateView(String[] rooms,String[] devid,String[] devname,String[] devtype,String[] devroom,String[] devact,String[] devnum){
        ColorStateList csl=getBaseContext().getResources().getColorStateList(R.color.blue);
        for (int j=0;j<rooms.length;j++) {
            TextView tv=new TextView(AddSceneActivity.this);
            tv.setText(rooms[j]);
            tv.setTextColor(csl);
            tv.setTextSize(20.0f);
            tv.setPadding(3, 7, 3, 10);
            sceneLayout.addView(tv);
            for(int i=0; i<devname.length; i++){
                if(!devact[i].equals("0")&& !devtype[i].equals("红外") && rooms[j].equals(devroom[i])){
                    LinearLayout line=new LinearLayout(AddSceneActivity.this);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    TextView t=new TextView(AddSceneActivity.this);
                    t.setText(devname[i]);
                    t.setPadding(0, 3, 15, 0);
                    line.addView(t);
                    RadioGroup g=new RadioGroup(AddSceneActivity.this);
                    g.setClickable(true);
                    g.setOrientation(RadioGroup.HORIZONTAL);
                    // Every group gets the same ids, 1111 and 2222; the ids only need to differ
                    // within a group, and SubmitListener treats 1111 as on and any other checked
                    // id as off.
                    RadioButton ra=new RadioButton(AddSceneActivity.this);
                    ra.setClickable(true);
                    // A long press clears the group, giving the no-choice state that tapping a
                    // radio button cannot restore.
                    ra.setOnLongClickListener(new LongOnClicklistener());
                    ra.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("radio1");
                            ((CompoundButton) v).setChecked(true);
                        }
                    });
                    ra.setId(1111);
                    ra.setText("开");
                    RadioButton rb=new RadioButton(AddSceneActivity.this);
                    rb.setClickable(true);
                    rb.setOnLongClickListener(new LongOnClicklistener());
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("radio2");
                            ((CompoundButton) v).setChecked(true);
                        }
                    });
                    rb.setId(2222);
                    rb.setText("关");
                    g.addView(ra);
                    g.addView(rb);
                    RgList.add(g);
                    // Added right after the group so the two lists keep the same index; the type
                    // is stored for SubmitListener.
                    Info.add(devid[i]+","+devnum[i]+","+devtype[i]);
//                  RgList的顺序与Info是一一相对应的，提交时不需要考虑顺序问题
                    line.addView(g);
                    sceneLayout.addView(line);
                }
            }
        }
    }
    class SubmitListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Collects id,number,state entries, each ending in a semicolon, and skips any group
            // with no button checked (id -1).
            String con="";
            String state;
            int id;
            for(int i=0;i<RgList.size();i++){
                id=RgList.get(i).getCheckedRadioButtonId();
                if(id!=-1){
                    // Both branches build the same entry, so a device of type 电灯 gives the same
                    // output as any other type.
                    if(Info.get(i).split(",")[2].equals("电灯")){
                        if(id==1111)
                            state="on";
                        else
                            state="off";
                        con+=Info.get(i).split(",")[0]+","+Info.get(i).split(",")[1]+","+state+";";
                    }else{
                        if(id==1111)
                            state="on";
                        else
                            state="off";
                        con+=Info.get(i).split(",")[0]+","+Info.get(i).split(",")[1]+","+state+";";
                    }
                }
            }
            // Example: with no protection chosen, d1 number 2 on and d2 number 1 off, con becomes
            // ;d1,2,on;d2,1,off; and is trimmed to ;d1,2,on;d2,1,off. With nothing checked and no
            // mode chosen it stays a lone semicolon and is not trimmed. With protect chosen and
            // nothing checked it becomes protect.
            con=safe+con;
            if(!con.equals(";")){
                con=con.substring(0,con.length()-1);
            }
            System.out.println(con);
            app=(Capp)getApplicationContext();
            String username=app.getUsername();
            String addname=sname.getText().toString();
            // The name is checked only after the value is built; an empty name shows a toast and
            // sends nothing.
            if(addname.equals("")||addname==null)
                handleException.toastText("情景模式名称不能为空");
            else{
                // The reply goes to handler, which opens SceneActivity and closes this screen when
                // the reply contains success.
                handleUrlThread = new CHandleUrlThread(AddSceneActivity.this, handler, "saveSceneMode", username,
                        "&sceneValue="+con+"&sceneName="+addname);
                handleUrlThread.start();
            }
        }
    }
    class ImgListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The three images act as a single choice: the tapped one is highlighted, the other
            // two are reset to white, and safe is set to match. Any view other than pro or half
            // takes the else branch, and unpro is the only other view with this listener.
            if(v.getId()==pro.getId()){
                pro.setBackgroundColor(Color.parseColor("#F5F5DC"));
                half.setBackgroundColor(Color.parseColor("#FFFFFF"));
                unpro.setBackgroundColor(Color.parseColor("#FFFFFF"));
                safe="protect;";
            }else if(v.getId()==half.getId()){
                pro.setBackgroundColor(Color.parseColor("#FFFFFF"));
                half.setBackgroundColor(Color.parseColor("#F5F5DC"));
                unpro.setBackgroundColor(Color.parseColor("#FFFFFF"));
                safe="halfProtect;";
            }else{
                pro.setBackgroundColor(Color.parseColor("#FFFFFF"));
                half.setBackgroundColor(Color.parseColor("#FFFFFF"));
                unpro.setBackgroundColor(Color.parseColor("#F5F5DC"));
                safe="unprotect;";
            }
        }
    }
    /**
     * Attached to each on and off button; a long press clears the whole group, so that device is
     * left out of the scene value.
     */
    class LongOnClicklistener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            ((RadioGroup) v.getParent()).clearCheck();
            // Returning true consumes the long press, so no click follows to re-check the button.
            return true;
        }
    }
}
