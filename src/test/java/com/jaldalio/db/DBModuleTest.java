/*
 * Runs DBModule on Robolectric's application context. It inserts two rows, reads them back in
 * insertion order and looks one up by code and today's yyyy-MM-dd date, the same key the module
 * stamps on insert. It then deletes that row by key and the rest with delAll.
 */
package com.jaldalio.db;

import static org.junit.Assert.assertEquals;

import com.jaldalio.entity.ExchangeDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBModuleTest {

	private static ExchangeDTO dto(String code, String close) {
		ExchangeDTO dto = new ExchangeDTO();
		dto.setCode(code);
		dto.setCurrency(code + " pair");
		dto.setClosePrice(close);
		dto.setChangeColor("Green");
		return dto;
	}

	@Test
	public void storesQueriesAndDeletesRows() {
		DBModule db = new DBModule(RuntimeEnvironment.getApplication());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		db.insertRecord(dto("JPY", "150.12"));
		db.insertRecord(dto("EUR", "1.08"));

		List<ExchangeDTO> all = db.qryAll();
		assertEquals(2, all.size());
		assertEquals("JPY", all.get(0).getCode());
		assertEquals("150.12", all.get(0).getClosePrice());
		assertEquals("EUR pair", all.get(1).getCurrency());
		assertEquals("Green", all.get(1).getChangeColor());
		assertEquals(today, all.get(1).getDataTime());

		assertEquals("1.08", db.qryByPK("EUR", today).getClosePrice());
		// A key with no row gives an empty DTO rather than null, so the miss shows as a null code.
		assertEquals(null, db.qryByPK("EUR", "2000-01-01").getCode());
		assertEquals(1, db.delByKey("EUR", today));
		assertEquals(null, db.qryByPK("EUR", today).getCode());
		// Each delete reports the number of rows it removed: one by key, then only JPY remains for
		// delAll.
		assertEquals(1, db.delAll());
		assertEquals(0, db.qryAll().size());
	}
}
