/*
 * Calls the app's network modules directly while StandInServer runs around each test, and checks
 * the values they derive from its answers. These cover the currency list and four-decimal cross
 * rates, the HeXun feed and Util.getRate's cache. They also cover the comment lookup and the chart
 * download. Stopping the server partway is how each offline result is reached.
 */
package com.jaldalio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jaldalio.entity.ExCommentEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The currency API, HeXun feed, comment feeds and charts, under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		StandInServer.stop();
	}

	@Test
	public void currencyApiGivesCodesAndRoundedCrossRates() {
		ApiModule api = new ApiModule();
		List<String> codes = api.getCountryList();
		assertEquals(41, codes.size());
		assertEquals(Arrays.asList("CNY", "USD", "EUR"), codes.subList(0, 3));
		// The third pair has an unknown code and gets an empty rate rather than an exception; the
		// HeXun client answers the same case with "0".
		List<ExCommentEntity> rates = api.getExchangeRate(new String[][] { { "USD", "CNY" }, { "EUR", "USD" }, { "USD", "XXX" } });
		assertEquals("6.5000", rates.get(0).getRate());
		assertEquals("1.0800", rates.get(1).getRate());
		assertEquals("", rates.get(2).getRate());
	}

	@Test
	public void heXunFeedGivesCrossRates() throws Exception {
		ApiModuleHeXun hexun = new ApiModuleHeXun();
		assertEquals("6.5000", hexun.getRateFromInternet("USD", "CNY"));
		// This equals 1.0800 × 150.1155 = 162.12474, rounded to four decimals.
		assertEquals("162.1247", hexun.getRateFromInternet("EUR", "JPY"));
		assertEquals("0", hexun.getRateFromInternet("USD", "XXX"));
		List<String> sorted = new ArrayList<String>(hexun.getCountryList());
		Collections.sort(sorted);
		// getCountryList must already come back sorted: a sorted copy has to equal it.
		assertEquals(sorted, hexun.getCountryList());
	}

	@Test
	public void getRateStoresTheRateAndInvertsTheStoredOneOfflineInACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, so this checks that rates are cached as
		// "6.5000" and read back with a dot whatever the default locale is.
		Locale.setDefault(Locale.GERMANY);
		try {
			Map<String, String> cache = new HashMap<String, String>();
			assertEquals(6.5, Util.getRate(cache, "USD", "CNY"), 0);
			assertEquals("6.5000", cache.get("USDCNY"));
			StandInServer.stop();
			// With the server gone, CNY to USD comes from the cached USDCNY rate inverted, 1 / 6.5
			// = 0.153846…, kept as 0.1538 and cached under the joined codes CNYUSD.
			assertEquals(0.1538, Util.getRate(cache, "CNY", "USD"), 0);
			assertEquals("0.1538", cache.get("CNYUSD"));
		} finally {
			// Restored in finally so that the changed default locale never reaches other tests in
			// the same JVM.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void getRateReadsRatesOfAThousandAndMore() throws Exception {
		// A rate with five integer digits must come back exactly, to all four decimals.
		assertEquals(14444.4444, Util.getRate(new HashMap<String, String>(), "USD", "IDR"), 0);
	}

	@Test
	public void commentsForBasicPairsOthersAndOffline() throws Exception {
		CommentModule comments = new CommentModule();
		// Lowercase codes are accepted, and usd with eur gives the EUR/USD analysis, so the pair
		// is put in its quoted order.
		assertTrue(comments.getCommentByMoney("usd", "eur").startsWith("EUR/USD is at 1.0800, down 0.73%"));
		// Only basic pairs get an analysis; any other pair gets this fixed sentence.
		assertEquals("Only the basic exchange currency can you see the latest analysis", comments.getCommentByMoney("usd", "cny"));

		CommentXmlPraser praser = new CommentXmlPraser();
		// Asked for JPY and USD, the parser's first entity has money1 USD, the quoted order
		// USD/JPY.
		praser.parserXMLFileWithAgent("JPY", "USD");
		assertEquals("USD", praser.getEntityList().get(0).getMoney1());
		assertTrue(praser.getEntityList().get(0).getComment().startsWith("USD/JPY is at 150.1155"));

		StandInServer.stop();
		// Offline, the module returns a fixed failure sentence instead of throwing.
		assertEquals("Failed to get the analysis, try later.", comments.getCommentByMoney("eur", "usd"));
	}

	@Test
	public void chartUrlGivesABitmapAndAnUnknownPairNull() {
		// A known pair's chart URL yields a bitmap 192 pixels wide, while an unknown symbol gives
		// null rather than an exception.
		Bitmap chart = Util.getBitMap("http://chart.finance.yahoo.com/z?s=EURUSD%3dX&t=1d");
		assertEquals(192, chart.getWidth());
		assertNull(Util.getBitMap("http://chart.finance.yahoo.com/z?s=XXXUSD%3dX&t=1d"));
	}
}
