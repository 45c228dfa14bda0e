/*
 * Keeps one ExCommentEntity, one ExchangeDTO and one untyped map for the whole application
 * process; the constructor fills all three so getters return non-null objects until a setter
 * replaces one.
 */
package com.jaldalio.ex2;

import android.app.Application;

import com.jaldalio.entity.ExCommentEntity;
import com.jaldalio.entity.ExchangeDTO;

import java.util.HashMap;
import java.util.Map;

public class DataApp extends Application {

    private  ExCommentEntity entity;
    private  ExchangeDTO dto;
    private  Map rateMap;
   
    
public DataApp(){
    	entity = new ExCommentEntity();
    	dto = new ExchangeDTO();
    	rateMap =  new HashMap();
    }

	public ExchangeDTO getDto() {
		return dto;
	}

	public ExCommentEntity getEntity() {
		return entity;
	}

	/**
	 * Hands out the live map itself, so changes made by any caller are seen by all others.
	 */
	public Map getRateMap() {
		return rateMap;
	}
	
	

	public void setDto(ExchangeDTO dto) {
		this.dto = dto;
	}

	public void setEntity(ExCommentEntity entity) {
		this.entity = entity;
	}

	public void setRateMap(Map rateMap) {
		this.rateMap = rateMap;
	}
}
