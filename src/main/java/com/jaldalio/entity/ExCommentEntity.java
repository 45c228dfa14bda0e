/*
 * Plain string holder. ApiModule.getExchangeRate fills one per requested pair, and an unknown code
 * gets an empty rate. CommentXmlPraser fills money1 and comment from its feed. Nothing is checked
 * or converted here, so a field never set stays null.
 */
package com.jaldalio.entity;

/**
 * A currency pair with its rate and analysis comment.
 */
public class ExCommentEntity {

	private String money1;
	private String money2;
	private String rate;
	private String comment;

	public String getMoney1() {
		return money1;
	}

	public void setMoney1(String money1) {
		this.money1 = money1;
	}

	public String getMoney2() {
		return money2;
	}

	public void setMoney2(String money2) {
		this.money2 = money2;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
