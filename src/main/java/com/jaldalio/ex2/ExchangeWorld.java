/*
 * Shows currency exchange rates in a list. On start it loads rates either from a web service on a
 * background thread, when any network reports connected, or from the local database. Either path
 * then posts an empty message to mHandler. On the main thread the handler builds the default rows
 * (the first six rates), the autocomplete suggestions, the list adapter and the button listeners.
 * Rates fetched online overwrite the database rows. The user can add pairs typed into two
 * autocomplete fields and delete rows after the sixth. Tapping a row opens CommentDetail with that
 * row's rate. The menu reloads the rates or opens EXCaculator.
 */
package com.jaldalio.ex2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.adview.AdViewLayout;
import com.jaldalio.db.DBModule;
import com.jaldalio.entity.ExCommentEntity;
import com.jaldalio.entity.ExchangeDTO;
import com.jaldalio.module.ApiModuleHeXun;
import com.jaldalio.module.ExchangeModuleWSDL;
import com.jaldalio.module.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeWorld extends Activity {

	private static final String tag = ExchangeWorld.class.getName();

	private ImageButton moneyBtn1;
	private ImageButton moneyBtn2;
	private AutoCompleteTextView moneyView1;
	private AutoCompleteTextView moneyView2;
	private ImageButton addListButton;
	private SimpleAdapter adapter;
	/**
	 * One entity per list row, in the same order as listItem; getView indexes it by row position,
	 * so every add and delete must touch both lists at the same index.
	 */
	private List<ExCommentEntity> dataList = new ArrayList<ExCommentEntity>();
	/**
	 * Maps the list rows are drawn from; getListItemAdapter replaces this list and the adapter
	 * keeps the same reference as its items.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	private ImageView changeImg;

	/**
	 * Rates in display order; the loader thread assigns it and the main thread reads it for the
	 * default rows and for searchDTO.
	 */
	private List<ExchangeDTO> dtoList = new ArrayList<ExchangeDTO>();

	private ExchangeModuleWSDL modWSDL = new ExchangeModuleWSDL();

	/**
	 * Currency names offered by both autocomplete fields; only the web-service path fills it, so
	 * offline it keeps whatever it held before.
	 */
	private List countryList = new ArrayList();

	private DBModule dbMod;

	/**
	 * Created by onCreateDialog on the first showDialog(0); it stays null on an offline start,
	 * hence the null check in mHandler.
	 */
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		// Created before loading because both load paths read or write the database through it.
		dbMod = new DBModule(this);

		// conversion components
		moneyView1 = (AutoCompleteTextView) findViewById(R.id.main_moneyTV1);
		moneyView2 = (AutoCompleteTextView) findViewById(R.id.main_moneyTV2);
		moneyBtn1 = (ImageButton) findViewById(R.id.mainSelectBtn1);
		moneyBtn2 = (ImageButton) findViewById(R.id.mainSelectBtn2);
		addListButton = (ImageButton) findViewById(R.id.addListButton);
		changeImg = (ImageView) findViewById(R.id.ivChange);
		
		// init data
		
		if(isConnectedToInternet()){
			Log.i(tag,"get data from internet~~~~~~~~~~~~~~~~~~");
			refreshData();
		}else{
			Log.i(tag,"get data from db~~~~~~~~~~~~~");
			initDtoListDB();
			// init UI
			Message msg = new Message();
			mHandler.sendMessage(msg);
		}
		
		// ad sdk
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout01);
		// 将广告条加入到布局中
	    AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
	    RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layout.addView(adViewLayout,adViewLayoutParams);
	    layout.invalidate();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Each reload runs it again, which rebuilds the adapter and resets all button
	 * listeners.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A fresh list, because initViewData appends and a reload would otherwise repeat the
			// default rows. It is replaced here, with the adapter, and not when the reload starts:
			// the old adapter reads dataList by position until initListView replaces it.
			dataList = new ArrayList<ExCommentEntity>();
			initViewData();
			initAutoCompelete();
			initListView();
			initButtonListiner();
			
			if(mDialog != null )
				mDialog.dismiss();
		}
	};
	
	/**
	 * Shows dialog 0, fetches on a new thread, then posts the message. The message is sent even if
	 * the fetch failed, so the UI is rebuilt from whatever dtoList holds at that point.
	 */
	private void refreshData(){
		showDialog(0);
		new Thread() {
			@Override
			public void run() {
				initDtoListWSDL();
				// init UI
				Message msg = new Message();
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs off the main thread. A null result leaves dtoList and the database unchanged. Any
	 * exception is printed and swallowed, so a partial run may still have replaced dtoList.
	 */
	private void initDtoListWSDL() {
		try {
			Map<String, String> map = Util.getBasicCodeMap();
			final List list = Arrays.asList(map.values().toArray());
			List<ExchangeDTO> result = modWSDL.getExchangeRate();
			if (result != null) {
				// Orders rates by each DTO's toString() position among the values of
				// Util.getBasicCodeMap(); one not found there weighs 1000 and sorts after the
				// known ones. Example: index 2 against a missing one gives 2 - 1000 = -998, so the
				// known one comes first. The list is sorted before it replaces dtoList, which the main
				// thread reads.
				Collections.sort(result, new Comparator() {
					public int compare(Object object1, Object object2) {
						String str1 = object1.toString();
						String str2 = object2.toString();
						return (list.indexOf(str1) == -1 ? 1000 : list
								.indexOf(str1))
								- (list.indexOf(str2) == -1 ? 1000 : list
										.indexOf(str2));
					}
				});
				dtoList = result;
				
				// The cache is replaced only when the service returned a list; this is what
				// initDtoListDB reads on a later offline start.
				dbMod.delAll();
				for(int i = 0; i < dtoList.size(); i++){
					ExchangeDTO dto = dtoList.get(i);
					dbMod.insertRecord(dto);
				}
				
			}
			List<String> result2 = modWSDL.getSupportMoneyList();
			if (result2 != null) {
				countryList = result2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the same ordering as the online path, so default rows come out in the same order
	 * either way.
	 */
	private void initDtoListDB(){
		try {
			Map<String, String> map = Util.getBasicCodeMap();
			final List list = Arrays.asList(map.values().toArray());
			List<ExchangeDTO> result = dbMod.qryAll();
			if (result != null) {
				dtoList = result;
				Collections.sort(dtoList, new Comparator() {
					public int compare(Object object1, Object object2) {
						String str1 = object1.toString();
						String str2 = object2.toString();
						return (list.indexOf(str1) == -1 ? 1000 : list
								.indexOf(str1))
								- (list.indexOf(str2) == -1 ? 1000 : list
										.indexOf(str2));
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds entities for at most the first six rates; getView treats these rows as the fixed,
	 * non-deletable ones. With fewer than six rates, all of them are used.
	 */
	private void initViewData() {

		List<ExchangeDTO> tempList = new ArrayList<ExchangeDTO>();

		if (dtoList.size() >= 6) {
			tempList = dtoList.subList(0, 6);
		} else {
			tempList = dtoList;
		}
		for (int i = 0; i < tempList.size(); i++) {
			ExchangeDTO dto = tempList.get(i);
			ExCommentEntity entity = new ExCommentEntity();

			// The DTO code, blanks removed, is mapped by Util.getCodeName to a "first/second" name
			// string. If it yields fewer than two parts, the names stay unset but the entity is
			// still added with its rate.
			String[] array = Util.getCodeName(
					Util.replaceBlank(dto.getCode().trim())).split("/");
			if (array != null && array.length >= 2) {
				String moneyName1 = array[0];
				String moneyName2 = array[1];
				entity.setMoney1(moneyName1);
				entity.setMoney2(moneyName2);
			}
			// Close price rounded to four decimal places for display.
			entity.setRate(Util.round(dto.getClosePrice(), 4));
			dataList.add(entity);
		}

	}

	private void initAutoCompelete() {
		// Two separate lists, so each field gets its own adapter instance.
		List<String> countryList1 = new ArrayList<String>();
		List<String> countryList2 = new ArrayList<String>();
		for (int i = 0; i < countryList.size(); i++) {
			countryList1.add(countryList.get(i).toString());
			countryList2.add(countryList.get(i).toString());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, countryList1);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, countryList2);
		moneyView1.setAdapter(adapter);
		moneyView2.setAdapter(adapter2);
	}

	private void initButtonListiner() {
		moneyBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				moneyView1.requestFocus();
				moneyView1.showDropDown();
			}
		});

		moneyBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				moneyView2.requestFocus();
				moneyView2.showDropDown();
			}
		});

		// Validates the two names, finds a rate for the pair in either order and builds the row.
		// The entity is appended to dataList and listItem together so row positions stay aligned.
		// If no rate is found, nothing is added.
		addListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (!textValidate()) {
					return;
				} else {
					// get rate by money
					ExchangeDTO dto = searchDTO(moneyView1.getText()
							.toString(), moneyView2.getText().toString());
					if (dto != null) {
						ExCommentEntity entity = createEntityByDto(moneyView1
								.getText().toString(), moneyView2.getText()
								.toString(), dto);
						if (entity != null) {
							List<ExCommentEntity> tempList = new ArrayList<ExCommentEntity>();
							tempList.add(entity);
							dataList.addAll(tempList);
							listItem.addAll(getItemList(tempList));
							adapter.notifyDataSetChanged();
						}
					}
				}

			}

		});

		// Swaps the two currency fields' texts.
		changeImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str = moneyView1.getText().toString();
				moneyView1.setText(moneyView2.getText());
				moneyView2.setText(str);
			}

		});
	}

	/**
	 * Installs a fresh adapter. A row click reads the DTO that getView stored as the view's tag; a
	 * row with no matching rate has a null tag and the click does nothing.
	 */
	private void initListView() {
		
		adapter = getListItemAdapter();
		
		ListView listView = (ListView) findViewById(R.id.exchangeList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ExchangeDTO dto = (ExchangeDTO) view.getTag();
				if (dto != null) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putSerializable("dto", dto);
					intent.putExtras(bd);
					intent.setClass(ExchangeWorld.this, CommentDetail.class);
					startActivityForResult(intent, 1);
				}
			}
		});

	}

	private MySimpleAdapter getListItemAdapter() {
		
		// Rebuilding listItem from dataList here keeps the field and the adapter's items pointing
		// at one list.
		listItem = getItemList(dataList);
		
		MySimpleAdapter adapter = new MySimpleAdapter(this, listItem, R.layout.exchange_list_item,
				new String[] { "moneyName", "rate", "delIcon" }, new int[] { R.id.moneyName,
						R.id.rate, R.id.delIcon });
		return adapter;
	}
	
	/**
	 * Converts entities to row maps in the same order. A null list gives an empty one.
	 */
	private ArrayList<HashMap<String, Object>> getItemList(List<ExCommentEntity> dataList) {
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if (dataList != null) {
			
			for (int i = 0; i < dataList.size(); i++) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				ExCommentEntity entity = dataList.get(i);
				
				map.put("delIcon", R.drawable.btn_del);
				map.put("upIcon", R.drawable.btn_up);
				map.put("downIcon", R.drawable.btn_down);
				
				// Row label such as "USD/CNY"; unset names concatenate as "null/null".
				map.put("moneyName", entity.getMoney1() + "/"
						+ entity.getMoney2());
				map.put("rate", entity.getRate());
				listItem.add(map);
			}
		}
		return listItem;
	}

	/**
	 * Keeps its own reference to the row maps so a delete can remove from them directly.
	 */
	class MySimpleAdapter extends SimpleAdapter {
		// 定义你需要的颜色们
		private int[] colors = new int[] { 0x30ff0000, 0x300000ff };// 淡墨水色...
		List items = null;
		
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			items = data;
		}

		@Override
		public int getCount() {
			// Counting from items means rows appended to listItem show after notifyDataSetChanged.
			return items == null ? 0 : items.size();
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			
			Log.i("","data list size is :" + dataList.size());
			Log.i("","position is :" + position);
			
			// Reads dataList at the adapter's position, which relies on dataList and items holding
			// the same rows in the same order.
			final String money1 = dataList.get(position).getMoney1();
			final String money2 = dataList.get(position).getMoney2();
			// Looks up the rate again for every row drawn, so the tag reflects the current
			// dtoList.
			ExchangeDTO tempDto = searchDTO(money1, money2);
			
			view.setTag(tempDto);
			
			ImageView delIcon = (ImageView) view.findViewById(R.id.delIcon);

			// the first six rows are the fixed default pairs and cannot be deleted
			if (position <= 5) {
				
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				delIcon.setVisibility(View.INVISIBLE);
			} else {
				view.setBackgroundColor(getResources().getColor(android.R.color.white));
				
				delIcon.setVisibility(View.VISIBLE);
				delIcon.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						// Removes the same index from both lists, then redraws; redrawing rebinds
						// every listener with its new position.
						dataList.remove(position);			
						items.remove(position);
						MySimpleAdapter.this.notifyDataSetChanged();	
					}
				});				
				
			}

			return view;
		}
	}

	/**
	 * Linear scan for the first rate whose decoded pair matches in either order. For example,
	 * money1 "CNY" and money2 "USD" match a rate decoded as "USD/CNY" through the reversed branch.
	 * Returns null if none matches.
	 */
	private ExchangeDTO searchDTO(String money1, String money2) {
		ExchangeDTO resultDto = null;

		for (int i = 0; i < dtoList.size(); i++) {
			ExchangeDTO dto = dtoList.get(i);
			String[] array = Util.getCodeName(Util.replaceBlank(dto.getCode()))
					.split("/");
			if (array != null && array.length >= 2) {
				String moneyName1 = array[0];
				String moneyName2 = array[1];
				if (moneyName1.equals(money1) && moneyName2.equals(money2)) {
					resultDto = dto;
					break;
				} else if (moneyName2.equals(money1)
						&& moneyName1.equals(money2)) {
					resultDto = dto;
					break;
				}
			}
		}
		return resultDto;
	}

	/**
	 * Both names must be non-blank keys of ApiModuleHeXun.indexMap and must differ. Checks stop at
	 * the first failure, which focuses the offending field and shows a toast.
	 */
	private boolean textValidate() {

		String money1 = moneyView1.getText().toString();
		String money2 = moneyView2.getText().toString();
		boolean result = true;
		if (Util.isBlank(money1) || !ApiModuleHeXun.indexMap.containsKey(money1)) {
			Toast.makeText(this, "Please input a valid money kind, E.X. USD",
					100).show();
			moneyView1.setSelected(true);
			moneyView1.requestFocus();
			result = false;
		} else if (Util.isBlank(money2)
				|| !ApiModuleHeXun.indexMap.containsKey(money2)) {
			Toast.makeText(this, "Please input a valid money kind, E.X. ", 100)
					.show();
			moneyView2.setSelected(true);
			moneyView2.requestFocus();
			result = false;
		} else {
			if (money1.equals(money2)) {
				Toast.makeText(this, "Please input the differnt money kind",
						100).show();
				result = false;
			}
		}

		return result;
	}
	
	
    /**
     * True as soon as any network reports CONNECTED. False when the service is missing or no
     * network is connected.
     */
    private boolean isConnectedToInternet()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
          return false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null)
        {
          int i = 0;
          while (i < networkInfos.length)
          {
            if (NetworkInfo.State.CONNECTED == networkInfos[i].getState()) {
            	return true;
            }
            i++;
          }
        }
		return false;
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;

	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem){
		super.onOptionsItemSelected(menuItem);
		
		Intent intent = new Intent();

		switch (menuItem.getItemId()) {
		case R.id.main_menu_update:
			// dataList is renewed by mHandler once the reload is done.
			dtoList =new ArrayList<ExchangeDTO>();
			refreshData();
			break;
		case R.id.main_menu_cal:
			intent.setClass(ExchangeWorld.this, EXCaculator.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
		
		return true;
	}

	/**
	 * A direct match keeps the close price. A reversed match uses its inverse: for example, a
	 * close of 6.5 for USD/CNY requested as CNY/USD gives 1/6.5 ≈ 0.153846, shown to four places.
	 */
	public ExCommentEntity createEntityByDto(String money1, String money2,
			ExchangeDTO dto) {
		ExCommentEntity entity = new ExCommentEntity();

		String[] array = Util.getCodeName(
				Util.replaceBlank(dto.getCode().trim())).split("/");
		if (array != null || array.length == 2) {
			try {
				String moneyName1 = array[0];
				String moneyName2 = array[1];
				if (money1.equals(moneyName1) && money2.equals(moneyName2)) {
					entity.setMoney1(money1);
					entity.setMoney2(money2);
					entity.setRate(Util.round( dto.getClosePrice(), 4));
				} else if (money1.equals(moneyName2)
						&& money2.equals(moneyName1)) {
					// reversed pair: use the inverse rate
					entity.setMoney1(money1);
					entity.setMoney2(money2);
					entity.setRate(Util.round(1/Double.parseDouble(dto.getClosePrice()),
							4));
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
		} else {
			entity = null;
		}
		return entity;
	}
	
	
	
	/**
	 * The activity's managed dialogs call this once for id 0; later showDialog(0) calls reuse the
	 * same dialog. It is cancelable, so the user can close it while loading continues.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Loading data ...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		return mDialog;
	}

}
