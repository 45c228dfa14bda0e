/*
 * Carries one quote row as strings. The rate clients fill it, and DBModule stores and looks it up
 * by code and dataTime. Being Serializable, it travels as the "dto" intent extra into
 * CommentDetail. No field is parsed or rounded here, so prices keep the digits the source gave,
 * such as "150.1155" or "1.0800".
 */
package com.jaldalio.entity;

import com.jaldalio.module.Util;

import java.io.Serializable;

/**
 * One row of the rate service, also the row stored by DBModule.
 */
public class ExchangeDTO implements Serializable {

	/**
	 * The key that toString, DBModule.qryByPK and the detail screen's pair title all start from;
	 * the tests use codes such as "EUR" and "JPY".
	 */
	private String code;
	private String currency;
	private String closePrice;
	private String diffPercent;
	private String diffAmount;
	private String openPrice;
	private String highPrice;
	private String lowPrice;
	private String range;
	private String buyPrice;
	private String sellPrice;
	private String changeColor;
	/**
	 * After DBModule.insertRecord, the stored row carries the insertion day as yyyy-MM-dd even
	 * when the caller left this null, and qryByPK matches on it.
	 */
	private String dataTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	public String getDiffPercent() {
		return diffPercent;
	}

	public void setDiffPercent(String diffPercent) {
		this.diffPercent = diffPercent;
	}

	public String getDiffAmount() {
		return diffAmount;
	}

	public void setDiffAmount(String diffAmount) {
		this.diffAmount = diffAmount;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getChangeColor() {
		return changeColor;
	}

	public void setChangeColor(String changeColor) {
		this.changeColor = changeColor;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	/**
	 * The pair name of the code, e.g. "USD/JPY" for "JPY"; ExchangeWorld sorts by it.
	 */
	public String toString() {
		// The code passes through Util.replaceBlank before the name lookup. The base currency may
		// come first, as in "EUR/USD", or second, as in "USD/JPY". RateServiceTest keys close
		// prices by this text.
		return Util.getCodeName(Util.replaceBlank(code));
	}
}
