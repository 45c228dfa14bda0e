/*
 * Checks the two SOAP clients in plain JUnit with no Android runtime, against StandInServer
 * started and stopped around each test. closePrices reduces a client's rows to a map from pair
 * name to close price through ExchangeDTO.toString. Both clients can then be compared as maps
 * whatever their row order.
 */
package com.jaldalio.module;

import static org.junit.Assert.assertEquals;

import com.jaldalio.entity.ExchangeDTO;
import com.jaldalio.ex2.ExchangeModuleRate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** The SOAP rate service clients, plain JUnit against the stand-in server. */
public class RateServiceTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		StandInServer.stop();
	}

	private static Map<String, String> closePrices(List<ExchangeDTO> rows) {
		Map<String, String> map = new HashMap<String, String>();
		for (ExchangeDTO dto : rows) {
			// Rows with the same pair name overwrite each other, so the size check also shows that
			// the names are distinct.
			map.put(dto.toString(), dto.getClosePrice());
		}
		return map;
	}

	@Test
	public void wsdlClientGivesThePairsAndTheMappedCodes() throws Exception {
		ExchangeModuleWSDL client = new ExchangeModuleWSDL();
		Map<String, String> prices = closePrices(client.getExchangeRate());
		assertEquals(Util.getCodeMap().size(), prices.size());
		assertEquals("150.1155", prices.get("USD/JPY"));
		assertEquals("1.0800", prices.get("EUR/USD"));
		assertEquals("0.8509", prices.get("EUR/GBP"));
		// Compared as sets: only which codes come back is asserted, not their order.
		assertEquals(new HashSet<String>(Arrays.asList("JPY", "CHF", "GBP", "USD", "HKD", "AUD", "CAD", "EUR")),
				new HashSet<String>(client.getSupportMoneyList()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rateClientGivesTheSameRows() throws Exception {
		List<ExchangeDTO> rows = new ExchangeModuleRate().getExchangeRate();
		assertEquals(closePrices(new ExchangeModuleWSDL().getExchangeRate()), closePrices(rows));
	}
}
