/*
 * Shows a detail screen for a currency pair passed as the intent extras "money1", "money2" and
 * "rate". When both codes are non-blank it fetches a comment from CommentModule and, if a rate is
 * present, sets the title. The comment view is filled only when that comment is non-blank.
 */
package com.jaldalio.ex2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.jaldalio.module.CommentModule;
import com.jaldalio.module.Util;

public class ExDetail extends Activity {
	private static final String tag = "ProudctDetailActivity";
	Bitmap productImg = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);

		// Expects the starting intent to carry an extras bundle.
		Bundle bundle = getIntent().getExtras();
		String money1 = bundle.getString("money1");
		String money2 = bundle.getString("money2");
		String rate = bundle.getString("rate");
	    String comment = "";
	    if(!Util.isBlank(money1)&&!Util.isBlank(money2)){
	    	CommentModule mod=new CommentModule();
	    	comment=mod.getCommentByMoney(money1,money2);
	    	if(!Util.isBlank(rate)){
	    		// Example: USD, CNY and "6.5" give the title "USD / CNY = 6.5".
	    		String title=money1+" / "+money2+" = "+rate;
	    		TextView titleTv=(TextView)findViewById(R.id.titleTV);
	    		titleTv.setText(title);
	    	}
	    }
	    if(!Util.isBlank(comment)){
		    TextView commentView=(TextView)findViewById(R.id.commentTV);
	    	commentView.setText(comment);
	    }
	}
}
