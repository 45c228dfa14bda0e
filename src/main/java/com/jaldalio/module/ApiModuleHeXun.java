/*
 * Computes cross rates from a table of entries parsed by HeXunXmlPraser, with each currency code
 * tied to a fixed row of that table. The static block builds indexMap by pairing index and
 * countryArray position by position. getRateFromInternet parses the table unless cacheList already
 * holds entries. It strips non-numeric characters from each entry's two contents and divides the
 * first content of money1's row by that of money2's row, rounded to four places. getExchangeRate
 * repeats this for every pair, and getCountryList returns the supported codes in sorted order.
 */
package com.jaldalio.module;

import com.jaldalio.entity.ExCommentEntity;
import com.jaldalio.entity.HeXunEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class ApiModuleHeXun {
	
	// Row positions in the parsed HeXun entity list, matched to countryArray by position
	private static int[] index = { 13, 14, 23, 28, 9, 10, 38, 1, 3, 16, 18, 20, 22, 5, 25, 27, 7, 29, 31, 33, 35, 37, 12, 39, 41, 43, 45,
			47, 49, 51, 53, 55, 57, 59, 61, 63, 65, 66, 68, 69, 71 };
	/**
	 * Must be at least as long as index, because the static block reads countryArray[i] for every
	 * i of index; both hold 41 entries.
	 */
	private static String[] countryArray = { "CNY", "USD", "EUR", "GBP", "CAD", "CHF", "JPY", "ATS", "AUD", "CZK", "DEM", "DKK", "ESP",
			"BEF", "FIM", "FRF", "BRL", "HKD", "HUF", "IDR", "INR", "ITL", "CLP", "KER", "MXN", "MYR", "NLG", "NOK", "NZD", "PHP", "PLN",
			"PTE", "RUB", "SAR", "SEK", "SGD", "THB", "TWD", "VEF", "VND", "ZAR" };
	
	/**
	 * Public, static and filled once at class load; for example "CNY" maps to 13 and "USD" to 14.
	 */
	public static final Map<String, Integer> indexMap = new HashMap<String, Integer>();
	
	/**
	 * getCountryList sorts this array in place through the list view from Arrays.asList, so its
	 * order changes after the first call while countryArray keeps its own order.
	 */
	private String[] countryArray2 = { "CNY", "USD", "EUR", "GBP", "CAD", "CHF", "JPY", "ATS", "AUD", "CZK", "DEM", "DKK", "ESP",
			"BEF", "FIM", "FRF", "BRL", "HKD", "HUF", "IDR", "INR", "ITL", "CLP", "KER", "MXN", "MYR", "NLG", "NOK", "NZD", "PHP", "PLN",
			"PTE", "RUB", "SAR", "SEK", "SGD", "THB", "TWD", "VEF", "VND", "ZAR" };
	
	private List<HeXunEntity> cacheList = new ArrayList<HeXunEntity>();
	
	static {
		for (int i = 0; i < index.length; i++) {
			indexMap.put(countryArray[i], index[i]);
		}
	}

	/**
	 * 第三方接口：HeXun
	 * @param moneyArray 二维数组
	 * @return List<ExCommentEntity>
	 * @throws SAXException
	 * @throws IOException
	 */
	public List<ExCommentEntity> getExchangeRate(String[][] moneyArray) throws SAXException, IOException {
		List<ExCommentEntity> dataList = new ArrayList<ExCommentEntity>();
		// A null moneyArray throws NullPointerException, and each row needs two codes; every pair
		// triggers its own call to getRateFromInternet.
		for (int i = 0; i < moneyArray.length; i++) {
			String[] array = moneyArray[i];
			String rate = getRateFromInternet(array[0], array[1]);
			
			ExCommentEntity entity = new ExCommentEntity();
			entity.setMoney1(array[0]);
			entity.setMoney2(array[1]);
			entity.setRate(rate);
			
			dataList.add(entity);
		}
		return dataList;
	}
	
	/**
	 * HeXunApi
	 * @param money1
	 * @param money2
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 */
	public String getRateFromInternet(String money1, String money2) throws SAXException, IOException {
		HeXunXmlPraser praser = new HeXunXmlPraser();
		List<HeXunEntity> list = new ArrayList<HeXunEntity>();
		if (cacheList.size() > 0) {
			list = cacheList;
		} else {
			praser.parserXMLFile();
			list = praser.getEntityList();
		}
		// contents are rewritten in place on the shared entities; clean values such as "61.25"
		// come through a second pass unchanged.
		for (int i = 0; i < list.size(); i++) {
			HeXunEntity entity = list.get(i);
			entity.setContent1(contentFormat(entity.getContent1()));
			entity.setContent2(contentFormat(entity.getContent2()));
		}
		
		// An unknown code keeps index 0. Any 0 makes the method return "0", and index has no entry
		// 0, so row 0 is never read.
		int index1 = 0;
		if (indexMap.get(money1) == null) {
			index1 = 0;
		} else {
			index1 = indexMap.get(money1);
		}
		int index2 = 0;
		if (indexMap.get(money2) == null) {
			index2 = 0;
		} else {
			index2 = indexMap.get(money2);
		}
		if (index1 == 0 || index2 == 0) {
			return "0";
		}
		// The list must reach the mapped row, e.g. USD needs at least 15 entries, or get throws
		// IndexOutOfBoundsException.
		String rate1 = list.get(index1).getContent1();
		String rate2 = list.get(index2).getContent1();
		
		if (!Util.isBlank(rate1) && !Util.isBlank(rate2) && !"0".equals(rate2)) {
			// For example, content1 "650.0" for money1 and "100.0" for money2 gives 6.5 before
			// rounding; a value that still isn't a number after contentFormat throws
			// NumberFormatException.
			return Util.round(Double.parseDouble(rate1) / Double.parseDouble(rate2), 4);
		} else {
			return "0";
		}
	}
	
	/**
	 * 第三方接口：HeXun
	 * @return List<String>
	 */
	public List<String> getCountryList() {
		// The list is fixed-size and backed by countryArray2, so callers can't add or remove
		// codes.
		List<String> list = Arrays.asList(countryArray2);
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 格式化汇率
	 */
	private String contentFormat(String content) {
		// Keeps only digits and dots, drops a leading dot and removes runs of two or more dots. For
		// example, "ab61.25" becomes "61.25". Null content throws.
		String s = content.replaceAll("[^\\d.]", "").replaceAll("^\\.", "").replaceAll("\\.{2,}", "");
		return s;
	}

}
