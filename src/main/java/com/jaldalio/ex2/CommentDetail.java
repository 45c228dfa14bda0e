/*
 * Shows the detail screen for one exchange rate passed in as an ExchangeDTO extra: price labels, a
 * seven-cell grid of statistics, a row of chart-period buttons, a chart image and a comment text.
 * Loading runs in MyThread, which fills mBitmap and mComment off the UI thread and then posts a
 * message; mHandler puts those fields into the views and dismisses the progress dialog that
 * refreshData opened first. Period buttons and the refresh menu item both go through refreshData,
 * while the chart and analysis menu items switch which of the chart or comment is visible.
 */
package com.jaldalio.ex2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adview.AdViewLayout;
import com.jaldalio.entity.ExchangeDTO;
import com.jaldalio.module.CommentModule;
import com.jaldalio.module.Util;
import com.jaldalio.widget.MyButton;

import java.util.ArrayList;
import java.util.List;

public class CommentDetail extends Activity {


	/**
	 * Feeds the grid one TextView per statistic of mDto; the count of 7 matches cases 0 to 6 in
	 * getView, so no position falls through with empty text.
	 */
	public class AppsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	String tmpString = "";
	    	Spanned contentText ;
	    	TextView textView = new TextView(getApplicationContext());
			if(convertView != null){
				// Reuses a recycled view, so every property it needs is set again below.
				textView =  (TextView)convertView;
			}
			
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			
			
	    	switch(position){
	    		case 0: 
	    			tmpString = mDto.getHighPrice();
	    			// Prices are rounded to four places by Util.round; the percentage and range
	    			// cells are shown as stored.
	    			tmpString = Util.round(tmpString, 4);
	    			contentText = Html.fromHtml("<b>最高价:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 1: 
	    			tmpString = mDto.getLowPrice();
	    			tmpString = Util.round(tmpString, 4);
	    			contentText = Html.fromHtml("<b>最低价:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 2: 
	    			tmpString = mDto.getOpenPrice();
	    			tmpString = Util.round(tmpString, 4);
	    			contentText = Html.fromHtml("<b>开盘价:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 3:
	    			tmpString = mDto.getClosePrice();
	    			tmpString = Util.round(tmpString, 4);
	    			contentText = Html.fromHtml("<b>最新价:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 4:
	    			tmpString = mDto.getDiffPercent();
	    			contentText = Html.fromHtml("<b>涨幅%:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 5:
	    			tmpString = mDto.getDiffAmount();
	    			tmpString = Util.round(tmpString, 4);
	    			contentText = Html.fromHtml("<b>涨跌金额:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    		case 6:
	    			tmpString = mDto.getRange();
	    			contentText = Html.fromHtml("<b>振幅:  "+ tmpString + "</b>");
	    			textView.setText(contentText);
	    			break;
	    	}
			return textView;
			
		}
		
	}

	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private ProgressDialog mDialog1;
	private TextView priceTV,moneyKdView,priceTV2,commentTV;
	private ImageView chartView;
	private GridView gridView;
	private ExchangeDTO mDto =new ExchangeDTO();
	private List<MyButton> btnList = new ArrayList<MyButton>();
	private String []textArray ={"1D","5D","3M","1Y","2Y","5Y"};
	private String mComment = "";
	private Bitmap mBitmap = null;
	private String tag;
	
	/**
	 * Runs on the thread that created the activity, so views are touched only here and not in
	 * MyThread; the null checks cover the case where no DTO arrived and the views were never
	 * looked up.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message m){
			if(commentTV != null){
				commentTV.setText(mComment);
			}
			if(chartView!=null && mBitmap != null){
				chartView.setImageBitmap(mBitmap);
			}else{
				// A missing bitmap after loading shows the remind_info message instead of a chart.
				Toast.makeText(CommentDetail.this,
						CommentDetail.this.getResources().getString(R.string.remind_info),
						1300).show();
			}
			// mDialog1 is assigned in onCreateDialog, which showDialog(0) in refreshData triggers
			// before the thread starts.
			mDialog1.dismiss();
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.test_layout);
		
		super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    ExchangeDTO dto = (ExchangeDTO)intent.getExtras().getSerializable("dto");
	    // Without a DTO no views are bound and no loading starts, so the screen keeps only the
	    // layout and the ad view.
	    if(dto!=null){
	    	mDto = dto;
		    fillDataIntoView();
	    }
	    
	    AdViewLayout adViewLayout = new AdViewLayout(this,"YOUR_ADVIEW_SDK_KEY");
	    
	    RelativeLayout.LayoutParams  mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    LinearLayout view = (LinearLayout)findViewById(R.id.detail_linerlayout1); //内容布局

	    view.addView(adViewLayout, mLayoutParams);
	    view.invalidate();
	    
	}

	
	private void fillDataIntoView(){
		//设置价格和币种
		priceTV=(TextView)findViewById(R.id.detail_money_price1); //币种名称和价格
		priceTV.setText(mDto.getClosePrice());
		moneyKdView=(TextView)findViewById(R.id.detail_money_kd);
		moneyKdView.setText(Util.getCodeName(Util.replaceBlank(mDto.getCode().trim())));
		
		priceTV2=(TextView)findViewById(R.id.detail_money_price2); //百分比和数字
		priceTV2.setText(Util.replaceBlank(mDto.getDiffPercent()) + "\n" + mDto.getDiffAmount());
		// Any value other than exactly "Green", null included, gives a red background.
		if("Green".equals(mDto.getChangeColor()))
			priceTV2.setBackgroundColor(Color.GREEN);
		else
			priceTV2.setBackgroundColor(Color.RED);

		commentTV=(TextView)findViewById(R.id.detail_comment); //评论
		chartView=(ImageView)findViewById(R.id.detail_chart); //图表
		gridView=(GridView)findViewById(R.id.detail_grid_view);  //表格
		AppsAdapter apApp = new AppsAdapter();
		gridView.setAdapter(apApp);
		
		LinearLayout linLayout=(LinearLayout)findViewById(R.id.detail_linerlayout2);
		addButtonGroup(linLayout);
		// An empty period means a full load: the one-day chart plus the comment text.
		refreshData("");	
		// Starts hidden; the analysis menu item is what reveals it.
		commentTV.setVisibility(View.INVISIBLE);
	}

	
	private void addButtonGroup(LinearLayout linLayout) 
	{
	    // screen width
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    // Leaves room for two extra button widths; with a 480-pixel-wide screen and six labels,
	    // each square button is 480 / 8 = 60 pixels.
	    int btnWidth = screenWidth / (textArray.length + 2);

		
		// make horizontal linear layout
		for (int i = 0; i< textArray.length; i++)
		{
			MyButton btn = new MyButton(this, textArray[i],i);
			btn.setTextColor(Color.WHITE);
			btn.setPadding(4, 4, 4, 4);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnWidth, btnWidth);
			linLayout.addView(btn, lp);
			btnList.add(btn);
			
			// set tag
			btn.setTag(textArray[i].toLowerCase());
		
		}
		// Listeners are attached after the loop above so each one receives the full button list,
		// letting a click notify every button in the group.
		for(int i=0;i<btnList.size();i++){
			btnList.get(i).setOnClickListener(new MyButtonListener(btnList,//绑定数组
					   btnList.get(i).getTag().toString(),
					   btnList.get(i).getGroupId()));//绑定groupId
		}
	}

	/**
	 * Must be called on the UI thread, since it shows a dialog before handing the work to a
	 * background thread.
	 */
	public void refreshData(String str){
		showDialog(0);
		//启动线程，刷新数据，把线程中的变量变成对象内的成员变量，传递到UI线程
		new MyThread(str).start();
		
	}

	protected Dialog onCreateDialog(int id){
		
		mDialog1= new ProgressDialog(this);
		mDialog1.setMessage("Loading data ...");
		mDialog1.setIndeterminate(true);
		mDialog1.setCancelable(true);
		
		return mDialog1;
	}
	
	
	private void sendMessage(int what){
		  Message msg=new Message();
		  msg.what = what;
		  mHandler.sendMessage(msg);
	}

	/**
	 * Holds the requested period; an empty string reloads the one-day chart and the comment,
	 * anything else reloads only the chart for that period, leaving mComment as it was.
	 */
	public class MyThread extends Thread{
		String mChartCyc = "";
		public MyThread(String str){
			mChartCyc = str;
		}
		   public void run(){
			   Log.i(tag, "now the thread start~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			   if("".equals(mChartCyc)){
				   refreshChart("1d");
				   refreshComment();
			   }else{
				   refreshChart(mChartCyc);
			   }
			   sendMessage(0);
		   }
	 }
	
	
	private void refreshChart(String time){
		//http://chart.finance.yahoo.com/z?s=gbpcnh3dx&t=1d
		String str1 = Util.getCodeName(Util.replaceBlank(mDto.getCode()));
		Log.i(tag, "refreshChart  the str1 is~~~~~~~~~~~~~~~" + str1);
		// Requires the code name to contain a "/", as in "AAA/BBB"; the two halves are joined
		// without the slash and the period goes in the t parameter.
		String url ="http://chart.finance.yahoo.com/z?s=" + str1.split("/")[0]+str1.split("/")[1]+"%3dX&t="+time;
		// Written from the worker thread and read by mHandler after sendMessage, which keeps the
		// read after the write.
		mBitmap = Util.getBitMap(url);
	}
	
	private void refreshComment(){
		String key = mDto.getCode();
		String str1 = Util.replaceBlank(key);
		Log.i(tag, "refreshComment  the str1 is~~~~~~~~~~~~~~~" + key + "," +Util.getCodeName(str1));
		
		CommentModule md = new CommentModule();
		String m1 = Util.getCodeName(str1).split("/")[0];
		String m2 = Util.getCodeName(str1).split("/")[1];
		m1 = m1.toLowerCase();
		m2 = m2.toLowerCase();
		// The two halves of the code name, lowercased, select the comment that the handler later
		// puts into commentTV.
		mComment=md.getCommentByMoney(m1,m2);
	}
	

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);        
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return true;
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
	        case R.id.menu_update:
	        	refreshData("");
	        	break;
	        // Shows the chart and the period buttons and hides the comment; menu_analyze does the
	        // reverse.
	        case R.id.menu_cht:
	    		if(commentTV != null && chartView !=null){
		        	commentTV.setVisibility(View.INVISIBLE);
		        	for(int i=0;i< btnList.size();i++){
		        		btnList.get(i).setVisibility(View.VISIBLE);
		        	}
		        	chartView.setVisibility(View.VISIBLE);
	    		}
	        	break;
	        case R.id.menu_analyze:
	    		if(commentTV != null && chartView !=null){
		        	commentTV.setVisibility(View.VISIBLE);
		        	for(int i=0;i< btnList.size();i++){
		        		btnList.get(i).setVisibility(View.INVISIBLE);
		        	}
		        	chartView.setVisibility(View.INVISIBLE);
	    		}
		       	break;
        }
        return true;
    }
    
    //用于和按键进行绑定时的值传递，并且与按键实现监听
    public  class MyButtonListener implements View.OnClickListener{
    	/**
    	 * The shared button list, so a click can tell every button which group id was chosen.
    	 */
    	List<MyButton> mBindList ;
    	int mCurrentBtnId;
    	String mTag = "";
    	public MyButtonListener(List<MyButton> bindList,String tag,int id){
    		mBindList = bindList;
    		mCurrentBtnId=id;
    		mTag = tag;
    	}
    	@Override
    	public void onClick(View v) {
    		
    		for(int i=0;i< mBindList.size();i++){
    			// Every button, the clicked one included, receives the same id.
    			mBindList.get(i).clickButtonInGroup(mCurrentBtnId);
    		}
    		refreshData(mTag);
    	}
    }
 
}
