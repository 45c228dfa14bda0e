/*
 * Fetches the analysis text for a currency pair through a new CommentXmlPraser and returns the
 * first parsed entity's comment, or a fixed message when nothing came back.
 */
package com.jaldalio.module;

import com.jaldalio.entity.ExCommentEntity;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class CommentModule {
	
	public CommentModule() {}
	
	public String getCommentByMoney (String money1, String money2) {
		String returnStr = "";
		CommentXmlPraser parser = new CommentXmlPraser();
		try {
			parser.parserXMLFileWithSae(money1, money2);
			List<ExCommentEntity> entities = parser.getEntityList();
			if (entities != null && entities.size() > 0) {
				returnStr = entities.get(0).getComment();
			} else {
				returnStr = "Only the basic exchange currency can you see the latest analysis";
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			returnStr = "Failed to get the analysis, try later.";
		}
		return returnStr;
	}

}
