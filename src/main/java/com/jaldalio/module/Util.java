/*
 * Static helpers for a currency-rate app: fixed tables of currency pairs and their display labels,
 * US-locale number formatting, a rate lookup that fills a map the caller supplies, whitespace
 * stripping and a bitmap download. getRate relies on round(String, int) to bring cached and
 * fetched text to four places, and asks ApiModuleHeXun only for pairs not in the map. The only
 * state kept across calls is that caller-owned map and the log tag.
 */
package com.jaldalio.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class Util {
	private static String tag = "com.jaldalio.module.Util";
	/**
	 * Null and whitespace-only strings count as blank: trim strips every character up to U+0020,
	 * so "  \t" is blank.
	 */
	public static boolean isBlank(String str) {
		if (str == null)
			return true;
		else
			return str.trim().equals("");

	}
	/**
	 * Upper-case pairs with the base currency first; getBasicExchangeList gives the same six pairs
	 * in lower case.
	 */
	public static List<String[]> getBasicExchangeListHeXun(){
		List<String[]> allList = new ArrayList<String[]>();
		allList.add(new String[]{"EUR","USD"});
		allList.add(new String[]{"GBP","USD"});
		allList.add(new String[]{"AUD","USD"});
		allList.add(new String[]{"USD","JPY"});
		allList.add(new String[]{"USD","CAD"});
		allList.add(new String[]{"USD","CHF"});
		return allList;
	}
	
	
	/**
	 * Unknown codes give "" rather than null, e.g. "ERUK" gives "EUR/GBP" and "XYZ" gives "".
	 */
	public static String getCodeName(String code){
		Map map = getCodeMap();
		return map.containsKey(code)?map.get(code).toString():"";
		
	}
	/**
	 * The labels come out in HashMap key order, which is unspecified, so it need not match the
	 * order of the put calls.
	 */
	public static List getBasicList(){
		Map map = getBasicCodeMap();
		List list = new ArrayList();
		Object[] obj = map.keySet().toArray();
		for(int i=0;i<obj.length;i++){
			list.add(map.get(obj[i].toString()));
		}		
		return list;
	}
	
	public static List getAllList(){
		Map map = getCodeMap();
		List list = new ArrayList();
		Object[] obj = map.keySet().toArray();
		for(int i=0;i<obj.length;i++){
			list.add(map.get(obj[i].toString()));
		}	
		return list;
		
	}
	
	/**
	 * Seven single-code keys; getCodeMap repeats these seven and adds four-letter cross-pair keys.
	 */
	public static Map<String,String> getBasicCodeMap(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("JPY", "USD/JPY");
		map.put("CHF", "USD/CHF");
		map.put("GBP", "USD/GBP");
		map.put("EUR", "EUR/USD");
		map.put("HKD", "USD/HKD");
		map.put("AUD", "USD/AUD");
		map.put("CAD", "USD/CAD");
		return map;
	}
	public static Map getCodeMap(){
			Map map = new HashMap();
			map.put("JPY","USD/JPY");
			map.put("CHF","USD/CHF");
			map.put("GBP","USD/GBP");
			map.put("EUR","EUR/USD");
			map.put("HKD","USD/HKD");
			map.put("AUD","USD/AUD");
			map.put("CAD","USD/CAD");
			map.put("ERUK", "EUR/GBP");
			map.put("ERSF", "EUR/CHF");
			map.put("SFYN", "CHF/JPY");
			map.put("ERYN", "EUR/JPY");
			map.put("ERCA", "EUR/CAD");
			map.put("ERHK", "EUR/HKD");
			map.put("AUER", "AUD/EUR");
			map.put("AUCA", "AUD/CAD");
			map.put("AUSF", "AUD/CHF");
			map.put("UKHK", "GBP/HKD");
			map.put("UKSF", "GBP/CHF");
			map.put("UKCA", "GBP/CAD");
			map.put("UKYN", "GBP/JPY");
			map.put("UKAU", "GBP/AUD");
			map.put("CAYN", "CAD/JPY");
			map.put("CAHK", "CAD/HKD");
			map.put("SFHK", "CHF/HKD");
			map.put("HKYN", "HKD/JPY");
			map.put("AUHK", "AUD/HKD");
			map.put("AUYN", "AUD/JPY");
			map.put("ERAU", "EUR/AUD");
			map.put("UKER", "GBP/EUR");
		return map;
	}
	
	public static List<String[]> getBasicExchangeList() {
		List<String[]> allList = new ArrayList<String[]>();
		allList.add(new String[] { "eur", "usd" });
		allList.add(new String[] { "gbp", "usd" });
		allList.add(new String[] { "aud", "usd" });
		allList.add(new String[] { "usd", "jpy" });
		allList.add(new String[] { "usd", "cad" });
		allList.add(new String[] { "usd", "chf" });

		return allList;
	}
	
	/**
	 * Always gives exactly r fraction digits with a '.' decimal mark in every locale, without
	 * grouping, so that round(String, r) and Double.parseDouble can read it back, e.g.
	 * round(14444.44444, 4) gives "14444.4444".
	 */
	public static String round(double pct, int r) {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setMaximumFractionDigits(r);
		format.setMinimumFractionDigits(r);
		format.setGroupingUsed(false);
		return format.format(pct);
	}

	/**
	 * Any parse failure, including a null or non-numeric s, is caught and gives "";
	 * round("1.23456", 4) gives "1.2346" under NumberFormat's default HALF_EVEN rounding.
	 */
	public static String round(String s, int r) {
		String ss = "";
		try {
			double ds = Double.parseDouble(s);
			NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
			format.setMaximumFractionDigits(r);
			format.setMinimumFractionDigits(r);
			format.setGroupingUsed(false);
			ss = format.format(ds);
		} catch (Exception e) {

		}
		return ss;
	}

	/**
	 * Looks up the pair as money1+money2 first, then the reverse key, and only then goes to the
	 * network. Derived rates are stored under money1+money2, rounded to 4 places: with "USDEUR" =
	 * "0.8", a call for EUR, USD stores "1.2500" under "EURUSD" and returns 1.25. A cached or
	 * fetched value that does not parse comes back from round as "", and parseDouble then throws
	 * NumberFormatException; a fetched one is stored only once it parses.
	 */
	public static double getRate(Map cacheMap, String money1, String money2)
			throws SAXException, IOException {
		// Both keys are read before branching, so when both are cached the money1+money2 entry
		// wins and the reverse one is ignored.
		String rate1 = (String) cacheMap.get(money1 + money2);
		String rate2 = (String) cacheMap.get(money2 + money1);
		double rate = 0;
		if (rate1 != null) {
			rate = Double.parseDouble(Util.round(rate1, 4));
		} else if (rate2 != null) {
			double d1 = Double.parseDouble(rate2);
			String str2 = Util.round(1d / d1, 4);
			cacheMap.put(money1 + money2, str2);
			rate = Double.parseDouble(str2);
		} else {
			// A new ApiModuleHeXun is made on each miss; its SAXException or IOException reaches
			// the caller before anything is put into the map.
			String ss = new ApiModuleHeXun().getRateFromInternet(money1, money2);
			ss = Util.round(ss, 4);
			rate = Double.parseDouble(ss);
			cacheMap.put(money1 + money2, ss);
		}
		return rate;
	}

	public static String replaceBlank(String str) {
		// The \\s* branch also matches empty strings, which are replaced by nothing, so each
		// whitespace run is deleted; \t, \r and \n are already inside \\s.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		String after = m.replaceAll("");
		return after;
	}
	/**
	 * Does blocking network I/O, so on Android it must run off the main thread. A null URL or a
	 * failed connect gives null; decodeStream gives null for bytes that are not an image, and a
	 * failure while reading is logged and null returned.
	 */
	public static Bitmap getBitMap(String strUrl) {
		Bitmap bm = null;
		if (strUrl == null) {
			return null;
		} else
			Log.i(tag,"url is~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~``~~~"+strUrl);
			// The else has no braces and covers only the log call; the code from here on runs
			// because the null case has already returned.
			URL url;
			URLConnection conn;
			try {
				url = new URL(strUrl);
				conn = url.openConnection();
				conn.connect();
			} catch (Exception e) {
				Log.e(tag,e.getMessage(),e);
				return null;
			}
			InputStream is;
			try {
				is = conn.getInputStream();
				if (is == null) {
					return null;
				}
				bm = BitmapFactory.decodeStream(is);
				is.close();

				if (bm!=null){
					Log.i(tag,"getBitMap end ~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				}else{
					Log.i(tag,"getBitMap end but the size is null~~~~~~~");
				}
			} catch (Exception e) {
				Log.e(tag,e.getMessage(),e);
			}
		


		return bm;
	}

}
