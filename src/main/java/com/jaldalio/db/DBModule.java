/*
 * Stores exchange-rate rows in a local SQLite database whose file and only table share the name
 * CURRENCY_DETAIL2. The constructor makes sure the database file exists, and onCreate builds the
 * table the first time the helper opens it. insertRecord writes one ExchangeDTO stamped with
 * today's date, qryAll and qryByPK read rows back into ExchangeDTO objects, and delAll and
 * delByKey remove rows. Every column is read back as a string, so numeric columns reach the DTO as
 * text.
 */
package com.jaldalio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaldalio.entity.ExchangeDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * module used to operate sqlite
 * */
public class DBModule extends SQLiteOpenHelper {

	/**
	 * Used both as the database file name passed to the helper and as the table name in every
	 * statement.
	 */
	private static final String tableName = "CURRENCY_DETAIL2";
	private final String tag ;
	
	public DBModule(Context context){
		
		// Schema version 1, so onUpgrade runs only once a higher version is passed here.
		super(context,tableName,null,1);
		tag= getClass().getName();
		// Opens and at once closes the database file under this name, which creates the file if it
		// is absent, before the helper's own lazy open.
		context.openOrCreateDatabase(tableName, Context.MODE_PRIVATE , null).close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.d(tag,"DB Module Oncreate called!!!!!!!!!!!!!!!!!!!");
		// Thirteen columns, in the same order that insertRecord binds its thirteen values; code
		// and trans_time are the pair that delByKey and qryByPK match on.
		db.execSQL("create table "+tableName+
				" ( "+
				"                            code varcahr(10),           "+
				"                            trans_time timestamp,       "+
				"                            Currency varcahr(10),       "+
				"                            close_price decimal(10,4),  "+
				"                            diff_percent varcahr(10),   "+
				"                            diff_amount decimal(10,4),  " +
				"                            open_price decimal(10,4),"+
				"high_price decimal(10,4),   "+
				"low_price decimal(10,4),   "+
				"range varcahr(10),  	        "+
				"buy_price decimal(10,4), "	+ //“买入价”一列，用于保存当前的买入价格。
				"sell_price decimal(10,4), "+ //“卖出价”一列，用于保存当前的卖出价格。
				"change_color varchar(10) "+ //“涨跌”颜色一列。

				"  )");
		Log.d(tag,"DB Module Oncreate end~~~Successful ~~~~~~~~~~!!!!!!!!!!!!!!!!!!!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		
	}
	
	
	//获取当前时间，并且格式化
	private String getDate(){
		// Only the day is kept, so every row inserted on the same day gets the same trans_time
		// string, and lookups by date must pass that "yyyy-MM-dd" text.
		long now =System.currentTimeMillis();
		Date today = new Date(now);
		SimpleDateFormat   formatter=new SimpleDateFormat   
		("yyyy-MM-dd");  
		String   date=formatter.format(today); 
		return date;
	}
	
	public int delAll(){
		// Stays -1 when opening the database or deleting throws, which lets callers tell a failure
		// from zero deleted rows.
		int deletedCount = -1;
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// A null where clause removes every row of the table.
			deletedCount = db.delete(tableName, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedCount;
	}
	
	
	/**
	 * Deletes all rows whose code and trans_time both equal the given strings; with the dates
	 * written by insertRecord, dateTime must be a "yyyy-MM-dd" day, so every row for that code and
	 * day goes. Returns -1 on an exception.
	 */
	public int delByKey(String key1,String dateTime){
		
		int deletedCount = -1;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			deletedCount = db.delete(tableName, "code =? and trans_time = ?", new String[]{key1,dateTime});
			Log.i(tag +".delByKe", "the code is~~~~~~~~"+key1+",dateTime~~~~~~~~~~~~~~~~~"+dateTime+
					"deleted count is :~~~~~~~~~"+deletedCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedCount;
	}
	
	/********************
	 * 插入每条记录
	 * 日期和参数使用当前日期
	 * *************/
	public boolean insertRecord(ExchangeDTO dto){
		
		// Becomes false only if some step in the try block throws, such as the database failing to
		// open or the insert failing.
		boolean result= true;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String formateStr ="insert into %s (code," +
					"trans_time " +
					", "+
					" Currency "+
					"  ,  close_price "+
					"   ,  diff_percent  "+
					" ,  diff_amount  "+
					"  ,  open_price"+
					" ,  high_price"+
					" ,  low_price "+
					" ,  range"+
					" ,  buy_price "+
					" ,  sell_price"+
					" ,  change_color "+
					")values(?,?, ?, ?, ?, ?, ?, " +
					"?, ?, ?, ?, ?, ?)";
			// Only the table name is spliced in by formatting, since an identifier cannot be a
			// bound parameter; all row values go through the thirteen placeholders.
			String str = String.format(formateStr,
					tableName
					);
			// Order must match the column list above; trans_time comes from getDate, not from the
			// DTO, so any date the DTO carries is ignored on insert.
			Object[] args = new Object[]{
					dto.getCode(),
					getDate(),
					dto.getCurrency(),
					dto.getClosePrice(),
					dto.getDiffPercent(),
					dto.getDiffAmount(),
					dto.getOpenPrice(),
					dto.getHighPrice(),
					dto.getLowPrice(),
					dto.getRange(),
					dto.getBuyPrice(),
					dto.getSellPrice(),
					dto.getChangeColor()
					};
		
			Log.i(tag+".insert","the sql is~~~~~~~~~~~~~~~~~~~~:"+str);
			db.execSQL(str, args);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		Log.i(tag+".insert","the result  is~~~~~~:"+result);
		return result;
	}
	
	/**
	 * Returns one DTO per row in cursor order, or an empty list when the table is empty; each
	 * value is fetched by column name with getString.
	 */
	public List<ExchangeDTO> qryAll(){
		SQLiteDatabase db = this.getReadableDatabase();
		List<ExchangeDTO> result = new ArrayList<ExchangeDTO>();
		String sql = "select * from "+tableName +" ";
		Cursor rs = db.rawQuery(sql,null);
		while (rs.moveToNext()){
			ExchangeDTO exchangedto = new ExchangeDTO();
			int col=rs.getColumnIndex("code");
			String valueCol=rs.getString(col);
			exchangedto.setCode(valueCol);
			
			col=rs.getColumnIndex("trans_time");
			valueCol=rs.getString(col);	
			exchangedto.setDataTime(valueCol);
			
			col=rs.getColumnIndex("Currency");
			valueCol=rs.getString(col);
			exchangedto.setCurrency(valueCol);
			
			col=rs.getColumnIndex("close_price");
			valueCol=rs.getString(col);
			exchangedto.setClosePrice(valueCol);
			
			col=rs.getColumnIndex("diff_percent");
			valueCol=rs.getString(col);
			exchangedto.setDiffPercent(valueCol);
			
			col=rs.getColumnIndex("diff_amount");
			valueCol=rs.getString(col);
			exchangedto.setDiffAmount(valueCol);
			
			col=rs.getColumnIndex("open_price");
			valueCol=rs.getString(col);
			exchangedto.setOpenPrice(valueCol);
			
			col=rs.getColumnIndex("high_price");
			valueCol=rs.getString(col);
			exchangedto.setHighPrice(valueCol);
			
			col=rs.getColumnIndex("low_price");
			valueCol=rs.getString(col);
			exchangedto.setLowPrice(valueCol);
			
			col=rs.getColumnIndex("range");
			valueCol=rs.getString(col);
			exchangedto.setRange(valueCol);
			
			col=rs.getColumnIndex("buy_price");
			valueCol=rs.getString(col);
			exchangedto.setBuyPrice(valueCol);
			
			col=rs.getColumnIndex("sell_price");
			valueCol=rs.getString(col);
			exchangedto.setSellPrice(valueCol);
			
			col=rs.getColumnIndex("change_color");
			valueCol=rs.getString(col);
			exchangedto.setChangeColor(valueCol);
			
			result.add(exchangedto);
		}
		rs.close();
		return result;
	}
	
	/**
	 * Never returns null: when no row matches, the freshly built DTO comes back with its fields
	 * untouched, so callers must check its contents to know whether a row was found. Only the
	 * first matching row is copied.
	 */
	public ExchangeDTO qryByPK(String key1,String dateTime){
		
		SQLiteDatabase db = this.getReadableDatabase();
		ExchangeDTO exchangedto = new ExchangeDTO();
		String sql = "select * from "+tableName +" where code = ? and "
				+"trans_time = ? order by trans_time desc";
		Cursor rs = db.rawQuery(sql,new String[]{key1,dateTime});
		if (rs.moveToNext()){
			int col=rs.getColumnIndex("code");
			String valueCol=rs.getString(col);
			exchangedto.setCode(valueCol);
			
			col=rs.getColumnIndex("trans_time");
			valueCol=rs.getString(col);	
			exchangedto.setDataTime(valueCol);
			
			col=rs.getColumnIndex("Currency");
			valueCol=rs.getString(col);
			exchangedto.setCurrency(valueCol);
			
			col=rs.getColumnIndex("close_price");
			valueCol=rs.getString(col);
			exchangedto.setClosePrice(valueCol);
			
			col=rs.getColumnIndex("diff_percent");
			valueCol=rs.getString(col);
			exchangedto.setDiffPercent(valueCol);
			
			col=rs.getColumnIndex("diff_amount");
			valueCol=rs.getString(col);
			exchangedto.setDiffAmount(valueCol);
			
			col=rs.getColumnIndex("open_price");
			valueCol=rs.getString(col);
			exchangedto.setOpenPrice(valueCol);
			
			col=rs.getColumnIndex("high_price");
			valueCol=rs.getString(col);
			exchangedto.setHighPrice(valueCol);
			
			col=rs.getColumnIndex("low_price");
			valueCol=rs.getString(col);
			exchangedto.setLowPrice(valueCol);
			
			col=rs.getColumnIndex("range");
			valueCol=rs.getString(col);
			exchangedto.setRange(valueCol);
			
			col=rs.getColumnIndex("buy_price");
			valueCol=rs.getString(col);
			exchangedto.setBuyPrice(valueCol);
			
			col=rs.getColumnIndex("sell_price");
			valueCol=rs.getString(col);
			exchangedto.setSellPrice(valueCol);
			
			col=rs.getColumnIndex("change_color");
			valueCol=rs.getString(col);
			exchangedto.setChangeColor(valueCol);
		}
		rs.close();
		return exchangedto;
	}
	

}
