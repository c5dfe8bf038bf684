/*
 * Binds RequestStruct entries to recycled rows that show a state badge, title, content, time,
 * evaluation, opinion and star rating. A click on a row whose state is "2" opens a dialog for a
 * star score and an evaluation text. Pressing OK sends these with the row's request id through
 * CHandleUrlForSmartCommunityThread. The adapter's handler then shows a toast, starts
 * RequestActivity again and finishes the activity passed to the constructor. The fields rid and
 * selscore, the static handleUrlThread and the handler rebuilt on each getView form the shared
 * state between these steps.
 */
package com.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.service.RequestActivity;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.cyretro.homeContrl.R;

import java.util.List;

public class RequestAdapter extends BaseAdapter {

	private Context context;
	private List<RequestStruct> listItems;
	private LayoutInflater inflater;
	private Intent intent = new Intent();
	private String reqid, reqscore;
	/**
	 * Static and shared by all instances; the dialog's OK button replaces it, and the handler
	 * reads the reply from it.
	 */
	public static CHandleUrlForSmartCommunityThread handleUrlThread;
	String username;
	Handler handler;
	/**
	 * Set by the row click listener and the dialog, so values from the clicked row survive until
	 * the later OK callback.
	 */
	String selscore,rid;
	ChandleException handleException;
	Activity activity;
	
	/**
	 * Row view holder kept as the row's tag; flag holds the raw state and id the request id, both
	 * read back by the row click listener.
	 */
	public final class ListItemView {
		// 自定义控件集合
		public String id, score, flag;
		public TextView content;
		public TextView time;
		public TextView title;
		public TextView evaluate;
		public TextView opi;
		public TextView state;
		public RatingBar rb;
	}

	public RequestAdapter(Context context, List<RequestStruct> listItems,
			String username,Activity activity) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.username = username;
		this.activity = activity;
	}

	private TextView findViewById(int restate) {
		return null;
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Rows are inflated once and then reused; a reused row's views come from its tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.requestitem, null);

			listItemView.title = (TextView) convertView
					.findViewById(R.id.retitle);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.recontent);
			listItemView.time = (TextView) convertView.findViewById(R.id.retime);
			listItemView.evaluate = (TextView) convertView
					.findViewById(R.id.reev);
			listItemView.rb = (RatingBar) convertView
					.findViewById(R.id.ratingBarqq);
			listItemView.state = (TextView) convertView
					.findViewById(R.id.restate);
			listItemView.opi = (TextView) convertView.findViewById(R.id.reyijian);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// flag and id are rewritten on every bind, so a reused row always reports the state of the
		// entry it now shows.
		listItemView.flag = listItems.get(position).getstate();
		listItemView.id = listItems.get(position).getid();

		String restate = listItems.get(position).getstate();
		// State codes "0" to "3" each select a badge drawable and show no text; any other value
		// shows "无" and leaves the background unchanged.
		if (restate.equals("0")){
			restate = "";
			listItemView.state.setBackgroundResource(R.drawable.restate0);
		}
		else if (restate.equals("1")){
			restate = "";
			listItemView.state.setBackgroundResource(R.drawable.restate1);
		}
		else if (restate.equals("2")){
			restate = "";
			listItemView.state.setBackgroundResource(R.drawable.restate2);
		}
		else if (restate.equals("3")){
			restate = "";
			listItemView.state.setBackgroundResource(R.drawable.restate3);
		}
		else
			restate = "无";
		listItemView.state.setText(restate);
		reqid = listItemView.id;
		reqscore = listItemView.score;
		listItemView.title.setText(listItems.get(position).getTitle());
		listItemView.content.setText(listItems.get(position).getcontent());
		listItemView.time.setText(listItems.get(position).gettime());
		String ev = listItems.get(position).getevaluate();
		if(ev.equals(""))
			ev = "暂无评价";
		listItemView.evaluate.setText(ev);
		String opistr = listItems.get(position).getopi();
		if(opistr.equals("") )
			opistr = "暂无";
		listItemView.opi.setText(opistr);
		
		float rating;
		
		// The literal text "null" means no score and shows zero stars; otherwise the text is
		// parsed, e.g. "4" gives 4.0 stars, and non-numeric text throws.
		if(listItems.get(position).getscore().equals("null")){
			rating = 0;
		}else{
			rating = Float.parseFloat(listItems.get(position).getscore());
		}
		listItemView.rb.setRating(rating);
		/*
		 * 结果处理
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// On what == 1 the reply counts as success when it contains "true". Either way
				// RequestActivity is started again and activity is finished.
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if(strResult.contains("true")){
						Toast.makeText(context,"评价成功",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context,"评价失败",Toast.LENGTH_LONG).show();
					}
					Intent intent = new Intent();
					intent.setClass(context, RequestActivity.class);
					context.startActivity(intent);
					// Finishing the old screen after starting RequestActivity makes the list
					// reload with the new evaluation.
					activity.finish();
					
				} else {
					// Any message other than what == 1 is reported as a failure to reach the
					// server.
					Toast.makeText(context,"无法连接服务器",Toast.LENGTH_LONG).show();
				}
			}
		};
		// The same listener instance serves every row; it finds the row's data through the tag.
		convertView.setOnClickListener(listener);
		
		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ListItemView listItemView = (ListItemView) arg0.getTag();
            // Only requests in state "2" can be evaluated; clicks on rows in any other state do
            // nothing.
            if(listItemView.flag.equals("2")){
            	rid = listItemView.id;
               LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               // The dialog layout supplies the star bar ratingBar1 and the text field bcontent
               // that the OK button reads.
               final View view = factory.inflate(R.layout.edittext, null);
               RatingBar erb = (RatingBar) view.findViewById(R.id.ratingBar1);
               erb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
   				 public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
   					// The rating is cut to a whole number, e.g. 3.5 becomes "3".
   					selscore = (int) rating + "";
   					System.out.println("selscore="+selscore);
   				  }
   			   });

               // OK builds and sends the evaluation request; the negative button has no listener
               // and only closes the dialog.
               new AlertDialog.Builder(context).setTitle("评价请求").setView(view).setPositiveButton(" 确定",
                               new DialogInterface.OnClickListener() {

                                       @Override
                                       public void onClick(DialogInterface arg0, int arg1) {
                                    		   EditText text = (EditText) view.findViewById(R.id.bcontent);
                                				String ev = text.getText().toString();
                                				// The stars are read again at OK time, so the sent
                                				// score reflects the bar even if its change listener
                                				// never fired during this dialog.
                                				selscore = (int) erb.getRating() + "";
                               				// The request uses rid from the clicked row, the stars
                               				// shown in the dialog, and the dialog text as evaluate.
                               				handleUrlThread = new CHandleUrlForSmartCommunityThread(context,
                               						handler, "YZEvaluateRequestProcessing", username,
                               						"&requestId=" + rid + "&score="
                               								+ selscore+ "&evaluate="+ev);
                               				handleUrlThread.start();

                                       }
                               }).setNegativeButton("退出", null).show();
            }
			
		}
	};

}
