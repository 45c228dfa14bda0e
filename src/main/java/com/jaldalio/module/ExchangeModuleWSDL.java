/*
 * Calls an exchange-rate SOAP web service through ksoap2 and turns its replies into Java objects.
 * getExchangeRate sends getExchangeRate with theType "A" and copies each row of the returned
 * diffgram into an ExchangeDTO, one field at a time. getSupportMoneyList calls
 * getSupportCurrencyString and turns each returned entry into a currency name through
 * Util.getCodeName. Both build a .NET-style SOAP 1.1 envelope and post it with
 * AndroidHttpTransport. Each reads the body only when getResponse is non-null, so a null response
 * gives an empty list.
 */
package com.jaldalio.module;

import com.jaldalio.entity.ExchangeDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeModuleWSDL {

	private static final String METHOD_NAME = "getWeatherbyCityName";

	private static final String NAMESPACE = "http://WebXml.com.cn/";

	private static String URL = "http://www.webxml.com.cn/webservices/weatherwebservice.asmx";

	private static String SOAP_ACTION = NAMESPACE + METHOD_NAME;

	/**
	 * Runs getExchangeRate once and discards the result; it needs network access.
	 */
	public static void main(String[] args) throws IOException,
			XmlPullParserException {
		ExchangeModuleWSDL client = new ExchangeModuleWSDL();
		client.getExchangeRate();
	}

	/**
	 * @return List<ExchangeDTO>
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public List<ExchangeDTO> getExchangeRate() throws IOException,
			XmlPullParserException {
		List<ExchangeDTO> results = new ArrayList<ExchangeDTO>();
		SoapObject rpc = new SoapObject("http://webxml.com.cn/",
				"getExchangeRate");
		rpc.addProperty("theType", "A");
		String serviceUrl = "http://www.webxml.com.cn/webservices/ExchangeRateWebService.asmx";
		AndroidHttpTransport transport = new AndroidHttpTransport(
				serviceUrl);
		// With debug on, the transport keeps requestDump and responseDump, which
		// getSupportMoneyList prints.
		transport.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet makes ksoap2 write the request in the form that ASP.NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		String SOAP_ACTION = "http://webxml.com.cn/getExchangeRate";
		// Network or XML failures come out as IOException or XmlPullParserException and go
		// straight to the caller.
		transport.call(SOAP_ACTION, envelope);
		if (envelope.getResponse() != null) {
			// Walks bodyIn through getExchangeRateResult and diffgram down to getExchangeRate,
			// whose children are the rows. Every level must be a SoapObject, and each row must
			// carry all thirteen properties read below.
			SoapObject s = (SoapObject) ((SoapObject) ((SoapObject) ((SoapObject) envelope.bodyIn)
					.getProperty("getExchangeRateResult")).getProperty("diffgram"))
					.getProperty("getExchangeRate");
			for (int i = 0; i < s.getPropertyCount(); i++) {
				SoapObject so = (SoapObject) s.getProperty(i);
				ExchangeDTO dto = new ExchangeDTO();
				dto.setCode(so.getProperty("Code").toString());
				dto.setCurrency(so.getProperty("Currency").toString());
				dto.setClosePrice(so.getProperty("ClosePrice").toString());
				dto.setDiffPercent(so.getProperty("DiffPercent").toString());
				dto.setDiffAmount(so.getProperty("DiffAmount").toString());
				dto.setOpenPrice(so.getProperty("OpenPrice").toString());
				dto.setHighPrice(so.getProperty("HighPrice").toString());
				dto.setLowPrice(so.getProperty("LowPrice").toString());
				dto.setRange(so.getProperty("Range").toString());
				dto.setBuyPrice(so.getProperty("BuyPrice").toString());
				dto.setSellPrice(so.getProperty("SellPrice").toString());
				dto.setChangeColor(so.getProperty("ChangeColor").toString());
				dto.setDataTime(so.getProperty("DataTime").toString());
				results.add(dto);
			}
			return results;
		}
		return results;
	}
	
	/**
	 * @return List<String>
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public List<String> getSupportMoneyList() throws IOException,
			XmlPullParserException {
		List<String> list = new ArrayList<String>();
		
		String namespace = "http://webxml.com.cn/";
	    String methodName = "getSupportCurrencyString";
	    String url = "http://www.webxml.com.cn/webservices/ExchangeRateWebService.asmx";
	    
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
	    
	    SoapObject request = new SoapObject(namespace, methodName);
	    AndroidHttpTransport ht = new AndroidHttpTransport(url); 
	    ht.debug = true; 
	    envelope.bodyOut = request; 

	    envelope.dotNet = true; 
	    envelope.setOutputSoapObject(request);
	    ht.call(namespace+methodName, envelope); 
	    System.out.println(ht.requestDump); 
	    System.out.println(ht.responseDump); 

	    // An empty placeholder, so that when the response is null the loop runs zero times and an
	    // empty list comes back.
	    SoapObject ret = new SoapObject("", "");
	    // 得到返回的soapobj
	    if (envelope.getResponse() != null) { 
	        ret = (SoapObject) envelope.bodyIn;
	        ret = (SoapObject) ret.getProperty(methodName+"Result"); 
	    }

	    // The set drops duplicate names, but the list order that results is unspecified.
	    Set<String> mySet = new HashSet<String>();
	    String[] fields = null;
	    for (int i = 0; i < ret.getPropertyCount(); i++) {
		    // Each entry is comma-separated, and the second field goes to Util.getCodeName,
		    // keeping the part after "/". Entries with fewer than two fields throw; a code that
		    // Util.getCodeMap does not hold is skipped.
		    fields = ret.getProperty(i).toString().split(",");
		    String[] names = Util.getCodeName(fields[1]).split("/");
		    if (names.length >= 2)
		    	mySet.add(names[1]);
	    }
	    list.addAll(mySet);
	    
	    return list;
	}

}
