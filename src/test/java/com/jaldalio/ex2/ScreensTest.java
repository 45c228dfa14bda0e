/*
 * Drives the screens in Robolectric while StandInServer answers their network calls, started
 * before and stopped after every test. waitForLoad syncs with screens that load on a worker thread
 * by idling the main looper until the loading dialog closes. Expected list rows come from
 * basicRows, which uses Util.getBasicCodeMap's order and BASIC_RATES. rows reads each adapter
 * item's moneyName and rate the same way, so both sides can be compared as lists. Tests stop the
 * server partway to reach the offline paths.
 */
package com.jaldalio.ex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalio.db.DBModule;
import com.jaldalio.entity.ExchangeDTO;
import com.jaldalio.module.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The four screens under Robolectric, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The close each basic pair shows online, keyed by the pair name the list prints; a pair
	 * missing here would come out of basicRows with the rate null.
	 */
	private static final Map<String, String> BASIC_RATES = new HashMap<String, String>();
	static {
		String[] rates = { "USD/JPY", "150.1155", "USD/CHF", "0.8904", "USD/GBP", "0.7879", "EUR/USD", "1.0800",
				"USD/HKD", "7.8125", "USD/AUD", "1.5294", "USD/CAD", "1.3542" };
		// The array alternates pair and rate, so stepping by two pairs rates[i] with rates[i + 1].
		for (int i = 0; i < rates.length; i += 2) {
			BASIC_RATES.put(rates[i], rates[i + 1]);
		}
	}

	@Before
	public void startServer() throws Exception {
		StandInServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		StandInServer.stop();
	}

	/** Idles the main looper until the worker thread's load has closed the loading dialog. */
	static void waitForLoad() throws InterruptedException {
		// At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before failing; the
		// sleep gives the worker thread time to post its result to the main looper.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// No dialog at all also counts as loaded, so a screen that never shows one returns at
			// once.
			if (dialog == null || !dialog.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the load did not finish");
	}

	/** The basic pairs in the order of Util.getBasicCodeMap()'s values, each with its rate. */
	private static List<String> basicRows(int count) {
		List<String> rows = new ArrayList<String>();
		// The map's values are the pair names; subList keeps the first count of them, so
		// basicRows(6) is the six pairs the online main screen lists, in the map's iteration
		// order.
		for (Object pair : Arrays.asList(Util.getBasicCodeMap().values().toArray()).subList(0, count)) {
			rows.add(pair + " " + BASIC_RATES.get(pair));
		}
		return rows;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.exchangeList);
	}

	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list(activity).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a map; only moneyName and rate are read, joined by one space
			// exactly as basicRows builds its rows.
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.add(row.get("moneyName") + " " + row.get("rate"));
		}
		return rows;
	}

	private static ExchangeWorld startMain() throws InterruptedException {
		// setup drives the activity through create, start and resume, which starts the first load;
		// the wait then blocks until its dialog closes.
		ExchangeWorld activity = Robolectric.buildActivity(ExchangeWorld.class).setup().get();
		waitForLoad();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Types both codes into the main screen's fields and clicks add; the result shows as a new
	 * list row or as a toast.
	 */
	private static void add(Activity activity, String money1, String money2) {
		((TextView) activity.findViewById(R.id.main_moneyTV1)).setText(money1);
		((TextView) activity.findViewById(R.id.main_moneyTV2)).setText(money2);
		activity.findViewById(R.id.addListButton).performClick();
	}

	@Test
	public void mainScreenOnlineListsTheBasicPairsAndStoresTheRows() throws Exception {
		ExchangeWorld activity = startMain();
		// The list shows only the six basic pairs, yet the database receives one row for every
		// entry of Util.getCodeMap.
		assertEquals(basicRows(6), rows(activity));
		assertEquals(Util.getCodeMap().size(), new DBModule(activity).qryAll().size());
		for (int id : new int[] { R.id.main_moneyTV1, R.id.main_moneyTV2 }) {
			Adapter codes = ((AutoCompleteTextView) activity.findViewById(id)).getAdapter();
			List<Object> offered = new ArrayList<Object>();
			for (int i = 0; i < codes.getCount(); i++) {
				offered.add(codes.getItem(i));
			}
			// Both code fields offer the same eight codes, checked with containsAll since their
			// order is not asserted.
			assertEquals(8, offered.size());
			assertTrue(offered.containsAll(Arrays.asList("USD", "EUR", "JPY", "GBP", "CHF", "CAD", "AUD", "HKD")));
		}
	}

	@Test
	public void mainScreenOfflineListsTheStoredRows() throws Exception {
		// The rows are stored before the activity exists, the network is reported down and the
		// server is stopped, so the screen can only list what the database holds.
		DBModule db = new DBModule(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][] { { "EUR", "1.08" }, { "JPY", "150.1155" } }) {
			ExchangeDTO dto = new ExchangeDTO();
			dto.setCode(row[0]);
			dto.setClosePrice(row[1]);
			db.insertRecord(dto);
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		StandInServer.stop();

		// Seven basic pairs are taken so that both stored pairs are among them; retainAll keeps
		// them in the map's order, and the next line swaps in the JPY rate as the screen shows it
		// after storage.
		List<String> expected = basicRows(7);
		// SQLite's numeric column gives the stored price back with six significant digits
		expected.retainAll(Arrays.asList("EUR/USD 1.0800", "USD/JPY 150.1155"));
		expected.set(expected.indexOf("USD/JPY 150.1155"), "USD/JPY 150.1150");
		assertEquals(expected, rows(startMain()));
	}

	@Test
	public void addingAPairUsesTheCloseOrItsInverseAndRejectsBadCodes() throws Exception {
		ExchangeWorld activity = startMain();
		add(activity, "AUD", "CAD");
		add(activity, "CAD", "AUD");
		// Added rows append after the six basic ones, at positions 6 and 7; the reversed pair
		// shows the inverse, 1 / 0.8854 ≈ 1.1294.
		assertEquals(Arrays.asList("AUD/CAD 0.8854", "CAD/AUD 1.1294"), rows(activity).subList(6, 8));

		add(activity, "XXX", "USD");
		assertEquals("Please input a valid money kind, E.X. USD", ShadowToast.getTextOfLatestToast());
		add(activity, "USD", "USD");
		assertEquals("Please input the differnt money kind", ShadowToast.getTextOfLatestToast());
		// Neither rejected input adds a row, so the list still holds the six basic pairs and the
		// two added ones.
		assertEquals(8, rows(activity).size());
	}

	@Test
	public void deleteIconRemovesAnAddedRowAndIvChangeSwapsTheFields() throws Exception {
		ExchangeWorld activity = startMain();
		add(activity, "AUD", "CAD");
		ListView list = list(activity);
		// Row 5 is the last basic pair and keeps its delete icon hidden, while row 6 is the added
		// AUD/CAD row, whose icon removes just that row.
		View basic = list.getAdapter().getView(5, null, list);
		assertEquals(View.INVISIBLE, basic.findViewById(R.id.delIcon).getVisibility());
		View added = list.getAdapter().getView(6, null, list);
		added.findViewById(R.id.delIcon).performClick();
		assertEquals(basicRows(6), rows(activity));

		// The fields still hold AUD and CAD from the add, so the swap leaves CAD first.
		activity.findViewById(R.id.ivChange).performClick();
		assertEquals("CAD", text(activity, R.id.main_moneyTV1));
		assertEquals("AUD", text(activity, R.id.main_moneyTV2));
	}

	@Test
	public void menuUpdateReloadsAndMenuCalculatorStartsTheCalculator() throws Exception {
		ExchangeWorld activity = startMain();
		// The update item reloads the list under the same loading dialog as at start, and the rows
		// must come back unchanged.
		shadowOf(activity).clickMenuItem(R.id.main_menu_update);
		// the list redraws its rows while the reload is still running
		list(activity).getAdapter().getView(5, null, list(activity));
		waitForLoad();
		assertEquals(basicRows(6), rows(activity));

		shadowOf(activity).clickMenuItem(R.id.main_menu_cal);
		// The calculator item only fires an intent, which the shadow records instead of starting
		// the screen.
		assertEquals(EXCaculator.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowClickStartsTheDetailWithTheRowsDto() throws Exception {
		ExchangeWorld activity = startMain();
		ListView list = list(activity);
		// A click on position 3 sends that row's DTO as the "dto" extra; its toString, the pair
		// name, must equal the pair half of the fourth expected row.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(basicRows(6).get(3).split(" ")[0], intent.getSerializableExtra("dto").toString());
	}

	/**
	 * Builds an EUR row with a fall, its close and its color and passes it as the "dto" extra, as
	 * the list click does; the screen then loads its chart under the loading dialog.
	 */
	private static CommentDetail startDetail() throws InterruptedException {
		ExchangeDTO dto = new ExchangeDTO();
		dto.setCode("EUR");
		dto.setClosePrice("1.0800");
		dto.setDiffPercent("-0.73%");
		dto.setDiffAmount("-0.0080");
		dto.setChangeColor("Green");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetail.class).putExtra("dto", dto);
		CommentDetail activity = Robolectric.buildActivity(CommentDetail.class, intent).setup().get();
		waitForLoad();
		return activity;
	}

	/** The color of the background a button draws itself with. */
	private static int drawnColor(View button) {
		// Draws the button once and reads pixel (1, 1) of its background bitmap as its color, so
		// this works only for BitmapDrawable backgrounds; any other background fails the cast.
		button.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void detailShowsTheDtoTheChartAndTheAnalysis() throws Exception {
		CommentDetail activity = startDetail();
		// The title is the pair name, the percent and amount changes are joined by a newline, and
		// the close sits in the fourth grid cell with its label.
		assertEquals("EUR/USD", text(activity, R.id.detail_money_kd));
		assertEquals("-0.73%\n-0.0080", text(activity, R.id.detail_money_price2));
		GridView grid = (GridView) activity.findViewById(R.id.detail_grid_view);
		assertEquals("最新价: 1.0800", ((TextView) grid.getAdapter().getView(3, null, grid)).getText().toString());
		ImageView chart = (ImageView) activity.findViewById(R.id.detail_chart);
		assertNotNull(chart.getDrawable());

		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.detail_linerlayout2);
		// Six period buttons; the chart is cleared before the second click, so a non-null drawable
		// afterwards proves that click loaded a new chart.
		assertEquals(6, buttons.getChildCount());
		buttons.getChildAt(0).performClick();
		waitForLoad();
		chart.setImageDrawable(null);
		buttons.getChildAt(1).performClick();
		waitForLoad();
		assertNotNull(chart.getDrawable());
		int selected = drawnColor(buttons.getChildAt(1));
		// Only the clicked button differs in color from the other five, which is how the selected
		// period shows.
		for (int i : new int[] { 0, 2, 3, 4, 5 }) {
			assertTrue(selected != drawnColor(buttons.getChildAt(i)));
		}

		// The analyze item hides the chart and the period buttons and shows the analysis text,
		// which starts with the pair and its close.
		shadowOf(activity).clickMenuItem(R.id.menu_analyze);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_comment).getVisibility());
		assertTrue(text(activity, R.id.detail_comment).startsWith("EUR/USD is at 1.0800"));
		assertEquals(View.INVISIBLE, chart.getVisibility());
		assertEquals(View.INVISIBLE, buttons.getChildAt(0).getVisibility());
	}

	@Test
	public void detailWithoutTheServerRemindsThatNoChartCame() throws Exception {
		// With the server down before the screen starts, the chart stays empty and the remind_info
		// toast appears instead.
		StandInServer.stop();
		CommentDetail activity = startDetail();
		assertNull(((ImageView) activity.findViewById(R.id.detail_chart)).getDrawable());
		assertEquals(activity.getString(R.string.remind_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calculatorConvertsValidatesSavesThePairAndClears() throws Exception {
		// The controller is kept so that pause can be called later, which is what saves the pair
		// for the next calculator.
		ActivityController<EXCaculator> controller = Robolectric.buildActivity(EXCaculator.class).setup();
		EXCaculator activity = controller.get();
		((TextView) activity.findViewById(R.id.moneyTV1)).setText("USD");
		((TextView) activity.findViewById(R.id.moneyTV2)).setText("CNY");
		activity.findViewById(R.id.btnCal).performClick();
		// Clicking with no amount gives a toast and leaves the result empty.
		assertEquals("请输入金额，例如 3.2", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.resultValue));

		((TextView) activity.findViewById(R.id.inputMoney)).setText("3.2");
		activity.findViewById(R.id.btnCal).performClick();
		// USD to CNY at 6.5: 3.2 × 6.5 = 20.8, shown with four decimals and the target code, and
		// both texts start with a space.
		assertEquals(" 6.5", text(activity, R.id.resultRate));
		assertEquals(" 20.8000 CNY", text(activity, R.id.resultValue));

		// Pausing saves USD and CNY, and a freshly built calculator starts with them filled in.
		controller.pause();
		EXCaculator next = Robolectric.buildActivity(EXCaculator.class).setup().get();
		assertEquals("USD", text(next, R.id.moneyTV1));
		assertEquals("CNY", text(next, R.id.moneyTV2));
		// Clear empties the amount, both codes and both results.
		next.findViewById(R.id.btnClear).performClick();
		for (int id : new int[] { R.id.inputMoney, R.id.moneyTV1, R.id.moneyTV2, R.id.resultRate, R.id.resultValue }) {
			assertEquals("", text(next, id));
		}

		// no rate without the feed: no result of zero, but a toast
		((TextView) next.findViewById(R.id.moneyTV1)).setText("EUR");
		((TextView) next.findViewById(R.id.moneyTV2)).setText("JPY");
		((TextView) next.findViewById(R.id.inputMoney)).setText("3.2");
		// Stopped only after the fields are set, so the failure comes from the rate fetch that the
		// click starts.
		StandInServer.stop();
		next.findViewById(R.id.btnCal).performClick();
		assertEquals("获取汇率失败,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(next, R.id.resultValue));
	}

	@Test
	public void exDetailShowsTheRateAndThePairsComment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExDetail.class)
				.putExtra("money1", "EUR").putExtra("money2", "USD").putExtra("rate", "1.08");
		ExDetail activity = Robolectric.buildActivity(ExDetail.class, intent).setup().get();
		// The title shows the rate string exactly as passed, 1.08, while the comment text carries
		// the close with four decimals, 1.0800.
		assertEquals("EUR / USD = 1.08", text(activity, R.id.titleTV));
		assertTrue(text(activity, R.id.commentTV).startsWith("EUR/USD is at 1.0800"));
	}
}
