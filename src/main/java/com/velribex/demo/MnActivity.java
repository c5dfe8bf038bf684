/*
 * Shows the activity_main screen and starts StartActivity when startbutton1 is pressed, through
 * the inner Listener.
 */
package com.velribex.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyretro.homeContrl.R;

public class MnActivity extends Activity{
	Button bn;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);   
	    setContentView(R.layout.activity_main);
	    bn=(Button)this.findViewById(R.id.startbutton1);
	    bn.setOnClickListener(new Listener());
	}  
	class Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			System.out.println("flag");
			Intent intent = new Intent();
			
			// StartActivity resolves within this package, com.velribex.demo, because it is not
			// imported.
			intent.setClass(MnActivity.this, StartActivity.class);
			MnActivity.this.startActivity(intent);
		}
		
	}
}
