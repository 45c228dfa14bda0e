/*
 * Converts an amount between two currencies typed into autocomplete fields, whose suggestions come
 * from ApiModuleHeXun's country list. The calculate button runs calValidateChinese, then gets a
 * rate from Util.getRate using the rate map held by the DataApp application object, multiplies it
 * by the amount and shows both the rate and the result. The currency pair is written to the
 * private "money_info" preferences on pause and stop and read back in onCreate, so the last pair
 * reappears. onCreate must bind every view field before the init methods run, because all of them
 * read those fields.
 */
package com.jaldalio.ex2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalio.module.ApiModuleHeXun;
import com.jaldalio.module.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇率计算器
 * 
 */
public class EXCaculator extends Activity {

	/**
	 * Amount to convert; validation accepts only text that Double.parseDouble can parse.
	 */
	private EditText inputText;

	/**
	 * Source currency code; it passes validation only when it is a key of ApiModuleHeXun.indexMap.
	 */
	private AutoCompleteTextView moneyView1;

	/**
	 * Target currency code, checked the same way and also appended to the result text.
	 */
	private AutoCompleteTextView moneyView2;

	private TextView resultRate;

	private TextView resultValue;
	private ImageButton moneySelect1;
	private ImageButton moneySelect2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, otherwise every lookup below
		// returns null.
		setContentView(R.layout.cal_layout_chinese);
		inputText = (EditText) findViewById(R.id.inputMoney);
		moneyView1 = (AutoCompleteTextView) findViewById(R.id.moneyTV1);
		moneyView2 = (AutoCompleteTextView) findViewById(R.id.moneyTV2);
		resultRate = (TextView) findViewById(R.id.resultRate);
		resultValue = (TextView) findViewById(R.id.resultValue);
		moneySelect1 = (ImageButton) findViewById(R.id.moneySelect1);
		moneySelect2 = (ImageButton) findViewById(R.id.moneySelect2);
		initAutoCompelete();
		initButtonListiner();
		// Runs after the adapters are set and fills both fields from the saved pair when one
		// exists.
		initMoneyKind();
	}

	/**
	 * 初始化币种自动补全列表
	 */
	private void initAutoCompelete() {
		List<String> countryList1 = new ApiModuleHeXun().getCountryList();
	    // The second field gets its own copy of the list, so the two adapters never share one
	    // backing list object.
	    List<String> countryList2 = new ArrayList<String>();

	    for (int i = 0; i < countryList1.size(); i++) {
	      countryList2.add(countryList1.get(i));
	    }
	    ArrayAdapter adapter = new ArrayAdapter(this,
	        android.R.layout.simple_dropdown_item_1line,
	        countryList1);
	    ArrayAdapter adapter2 = new ArrayAdapter(this,
	         android.R.layout.simple_dropdown_item_1line,
	        countryList2);
	    moneyView1.setAdapter(adapter);
	    moneyView2.setAdapter(adapter2);
	}

	/**
	 * 事件初始化
	 */
	private void initButtonListiner() {

		Button button = (Button) findViewById(R.id.btnCal);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log
						.i("caculate method",
								"now call the caculate~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				String money1 = moneyView1.getText().toString();
				String money2 = moneyView2.getText().toString();
				// On failure, validation shows its own toast and moves focus, so nothing else
				// happens here when it returns false.
				if (calValidateChinese()) {

					Map rateMap = ((DataApp) getApplicationContext())
							.getRateMap();
					// If Util.getRate fails (network, feed or rate text), no rate is shown: the last
					// result is cleared and a toast says so.
					double rate = 0.0;
					try {
						rate = Util.getRate(rateMap, money1, money2);
					} catch (Exception e) {
						e.printStackTrace();
						resultRate.setText("");
						resultValue.setText("");
						Toast.makeText(EXCaculator.this, "获取汇率失败,请稍后再试", 100).show();
						return;
					}
					// Parsing cannot fail here because calValidateChinese has just parsed the same
					// text. Example: amount "10" and rate 0.5 give 5.0, which goes through
					// Util.round with 4. The text becomes a space, that value, a space and the
					// target code.
					String inputNumber = inputText.getText().toString();
					String result = " "
							+ Util.round(Double.parseDouble(inputNumber) * rate,
									4) + " " + money2;
					// The rate is shown as returned, without rounding.
					String strRate = " " + String.valueOf(rate);

					resultRate.setText(strRate);
					resultValue.setText(result);
				}
			}
		});

		// Clearing blanks all five views but leaves the saved preferences alone, because saveMoney
		// skips blank codes. The old pair comes back on the next onCreate.
		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				inputText.setText("");
				moneyView1.setText("");
				moneyView2.setText("");
				resultRate.setText("");
				resultValue.setText("");
			}
		});

		Button btnReplace = (Button) findViewById(R.id.btnReplace);
		btnReplace.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The source text is kept first because the next line overwrites it.
				String str = moneyView1.getText().toString();
				moneyView1.setText(moneyView2.getText());
				moneyView2.setText(str);

			}
		});

		moneySelect1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moneyView1.showDropDown();
			}
		});
		
		moneySelect2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moneyView2.showDropDown();
			}
		});
	}
	/**
	 * 参数校验
	 */
	private boolean calValidate() {
		String money1 = moneyView1.getText().toString();
		String money2 = moneyView2.getText().toString();
		String inputNumber = inputText.getText().toString();
		if (Util.isBlank(money1) || !ApiModuleHeXun.indexMap.containsKey(money1)) {
			Toast.makeText(this, "Please input a valid money kind", 100).show();
			moneyView1.setSelected(true);
			moneyView1.requestFocus();
			return false;
		}
		if (Util.isBlank(money2) || !ApiModuleHeXun.indexMap.containsKey(money2)) {
			Toast.makeText(this, "Please input a valid money kind", 100).show();
			moneyView2.setSelected(true);
			moneyView2.requestFocus();
			return false;
		}
		if (Util.isBlank(inputNumber)) {
			Toast.makeText(this, "Please input a valid amount", 100).show();
			inputText.setSelected(true);
			inputText.requestFocus();
			return false;
		}
		try {
			Double.parseDouble(inputNumber);
		} catch (Exception e) {
			Toast.makeText(this, "Please input a valid amount", 100).show();
			inputText.setSelected(true);
			inputText.requestFocus();
			return false;
		}

		return true;
	}
	private boolean calValidateChinese() {
		String money1 = moneyView1.getText().toString();
		String money2 = moneyView2.getText().toString();
		String inputNumber = inputText.getText().toString();
		// Checks run in this order: source code, target code, blank amount, numeric amount. The
		// first failure shows a toast, focuses that field and returns false, so at most one
		// message appears.
		if (Util.isBlank(money1) || !ApiModuleHeXun.indexMap.containsKey(money1)) {
			Toast.makeText(this, "请输入有效的币种,例如USD", 100).show();
			moneyView1.setSelected(true);
			moneyView1.requestFocus();
			return false;
		}
		if (Util.isBlank(money2) || !ApiModuleHeXun.indexMap.containsKey(money2)) {
			Toast.makeText(this, "请输入有效的币种,例如USD", 100).show();
			moneyView2.setSelected(true);
			moneyView2.requestFocus();
			return false;
		}
		if (Util.isBlank(inputNumber)) {
			Toast.makeText(this, "请输入金额，例如 3.2", 100).show();
			inputText.setSelected(true);
			inputText.requestFocus();
			return false;
		}
		try {
			// Only tests that the text parses; the value is dropped. Java's parser also accepts
			// forms such as "1e3" or "NaN", and these pass.
			Double.parseDouble(inputNumber);
		} catch (Exception e) {
			Toast.makeText(this, "金额请输入数字,例如3.2", 100).show();
			inputText.setSelected(true);
			inputText.requestFocus();
			return false;
		}

		return true;
	}
	protected void onPause() {
		super.onPause();
		// The pair is saved in both onPause and onStop, so when both run the same values are
		// written twice.
		saveMoney();
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveMoney();
	}

	private void saveMoney() {
		String money1 = moneyView1.getText().toString();
		String money2 = moneyView2.getText().toString();
		SharedPreferences pre = getSharedPreferences("money_info",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// The pair is written only when both codes are non-blank, so a cleared or half-filled pair
		// never replaces a stored one.
		if (!Util.isBlank(money1) && !Util.isBlank(money2)) {

			editor.putString("money1", money1);
			editor.putString("money2", money2);
			// commit writes synchronously and returns whether the write succeeded; the flag is
			// only logged.
			boolean flag = editor.commit();
			Log.i("", "the flag is:" + flag);
		}
	}

	private void initMoneyKind() {

		SharedPreferences pre = getSharedPreferences("money_info",
				Activity.MODE_PRIVATE);
		if (pre != null) {
			String money1 = pre.getString("money1", "");
			String money2 = pre.getString("money2", "");
			// Both saved codes must be present; otherwise the fields keep the layout's text.
			if (!Util.isBlank(money1) && !Util.isBlank(money2)) {
				moneyView1.setText(money1);
				moneyView2.setText(money2);
			}
		}
	}
}
