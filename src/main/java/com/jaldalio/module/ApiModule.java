/*
 * Fetches a currency list and per-pair exchange rates over plain HTTP from one rate service.
 * getCountryList reads the whole response into one string, and formatList pulls out each
 * parenthesised piece as a list entry. getExchangeRate walks an array of currency pairs and asks
 * getRateFromInternet for each rate, which is the first trimmed line of the response. It rounds
 * that rate to four places with Util.round and wraps the pair and rate in an ExCommentEntity. An
 * IOException is printed rather than thrown, so the caller gets empty text or an empty list.
 */
package com.jaldalio.module;

import android.util.Log;

import com.jaldalio.entity.ExCommentEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ApiModule {
	
	private String countryList = "http://api.currency-service.example/currency/unit.asp";
	
	public List<String> getCountryList() {
		StringBuffer buff = new StringBuffer();
		try {
			URL url = new URL(countryList);
			URLConnection conn = url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = rd.readLine()) != null) {
				System.out.println(line);
				// Lines are joined with no separator, so line breaks in the response are gone
				// before formatList runs.
				buff.append(line);
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failure, formatList still gets whatever was read before the error, possibly
		// nothing.
		return formatList(buff.toString());
	}
	
	public List<ExCommentEntity> getExchangeRate(String[][] array) {
		List<ExCommentEntity> result = new ArrayList<ExCommentEntity>();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				ExCommentEntity entity = new ExCommentEntity();
				// Each row must hold at least two codes, source first and target second; a shorter
				// row throws ArrayIndexOutOfBoundsException.
				String[] str = array[i];
				entity.setMoney1(str[0]);
				entity.setMoney2(str[1]);
				String rate = getRateFromInternet(str[0], str[1]);
				try {
					// If rounding throws, the raw text from getRateFromInternet is stored instead.
					rate = Util.round(rate, 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setRate(rate);
				result.add(entity);
			}
		}
		return result;
	}
	
	/**
	 * Reads the first line of the rate service response for the given currency pair.
	 * @param money1
	 * @param money2
	 * @return
	 */
	public String getRateFromInternet(String money1, String money2) {
		String strUrl = "http://api.currency-service.example/currency/?exchange=" + money1 + "|" + money2 + "&count=1";
		StringBuffer buff = new StringBuffer();
		Log.i("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ the url is:" + strUrl);
		try {
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			// Only the first line of the response is used; anything after it is ignored.
			String line = rd.readLine();
			if (!Util.isBlank(line)) {
				buff.append(line.trim());
			}
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buff.toString();
	}
	
	/**
	 * Collects the text between each '(' and the next ')', so "(USD)x(EUR)" gives ["USD", "EUR"].
	 * A new '(' restarts the buffer, so "(a(b)" gives only "b". A ')' with no open '(' adds the
	 * previous buffer again, or "" at the start.
	 */
	private List<String> formatList(String line) {
		if (!Util.isBlank(line)) {
			char[] array = line.toCharArray();
			List<String> resultList = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			boolean appendFlag = false;
			for (char c : array) {
				if ('(' == c) {
					sb = new StringBuffer();
					appendFlag = true;
				} else if (')' == c) {
					appendFlag = false;
					resultList.add(sb.toString());
				} else {
					if (appendFlag) {
						sb.append(c);
					}
				}
			}
			Log.i("country list size is:", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~size is" + resultList.size());
			return resultList;
		}
		return new ArrayList<String>();
	}

}
