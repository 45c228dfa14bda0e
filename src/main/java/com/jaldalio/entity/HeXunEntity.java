/*
 * HeXunXmlPraser fills one of these per <row>, taking the text of its content1 and content2
 * children; a child the row lacks leaves its field null.
 */
package com.jaldalio.entity;

/**
 * One row of the HeXun forex quote feed.
 */
public class HeXunEntity {

	private String content1;
	private String content2;

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}
}
