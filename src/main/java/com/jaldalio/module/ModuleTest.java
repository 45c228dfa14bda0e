/*
 * Calls both ExchangeModuleWSDL methods against the live service and prints the two list sizes,
 * asserting nothing beyond no exception.
 */
package com.jaldalio.module;

import com.jaldalio.entity.ExchangeDTO;

import java.util.List;

import junit.framework.TestCase;

public class ModuleTest extends TestCase {
	
	public void testGetExchangeRate() throws Exception {
		try {
			ExchangeModuleWSDL wd = new ExchangeModuleWSDL();
			List<ExchangeDTO> list = wd.getExchangeRate();
			System.out.print(list.size());
			List<String> list2 = wd.getSupportMoneyList();
			System.out.print(list2.size());
		} catch(Exception e) {
			e.printStackTrace();
			// Rethrows so that the test still fails after the stack trace is printed.
			throw e;
		}
	}
}
