/*
 * Fetches exchange rates from a SOAP web service through ksoap2. getExchangeRate builds a request
 * with theType set to "A" and posts it synchronously. It then walks the reply from the result
 * element through diffgram to the getExchangeRate table and turns each row into an ExchangeDTO of
 * trimmed strings. getExchangeRate2 sends a request built from the class constants with a city
 * name and returns null, getSupportCurrencyMap returns a new empty map, and main runs
 * getExchangeRate once.
 */
package com.jaldalio.ex2;

import com.jaldalio.entity.ExchangeDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 汇率模块
 *
 */
public class ExchangeModuleRate {
	
	/**
	 * These four constants are read only by getExchangeRate2; getExchangeRate declares its own
	 * local values.
	 */
	private static final String METHOD_NAME = "getWeatherbyCityName";

    private static String URL = "http://www.webxml.com.cn/webservices/weatherwebservice.asmx";

    private static String SOAP_ACTION = "http://WebXml.com.cn/getWeatherbyCityName";
    
    private final static String NAMESPACE="http://WebXml.com.cn/";
    
	public List getExchangeRate() throws IOException,
			XmlPullParserException {
		// This local hides the field, so the result element looked up below is named
		// getExchangeRateResult.
		String METHOD_NAME = "getExchangeRate";
		String namespace = "http://webxml.com.cn/";
		String url = "http://www.webxml.com.cn/webservices/ExchangeRateWebService.asmx";
		String soapAction = "http://webxml.com.cn/getExchangeRate";
		List<ExchangeDTO> returnList= new ArrayList<ExchangeDTO>();
		//创建SoapObject对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		SoapObject request = new SoapObject(namespace, METHOD_NAME);
		request.addProperty("theType", "A");

		AndroidHttpTransport ht = new AndroidHttpTransport(url);
		//调试开关
		ht.debug = true;
		//.NET 服务
		envelope.bodyOut = request;
		// Tells ksoap2 to write the request in the form that .NET services expect.
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);
		
		// Blocks until the HTTP reply arrives; IOException and XmlPullParserException propagate to
		// the caller.
		ht.call(soapAction, envelope);

		// The dumps are filled only because debug was switched on above.
		System.out.println("DUMP>> " + ht.requestDump);
		System.out.println("DUMP<< " + ht.responseDump);
		//响应对象
		if(envelope.getResponse()!=null){
			SoapObject soapObject = (SoapObject)envelope.bodyIn;
			SoapObject result = (SoapObject)soapObject.getProperty(METHOD_NAME+"Result");
			SoapObject schemaObj = (SoapObject)result.getProperty("diffgram");
			SoapObject vectorObj = (SoapObject)schemaObj.getProperty("getExchangeRate");
			// Each child of the table is one row; for example, three children give three DTOs in
			// the same order.
			int totalCnt = vectorObj.getPropertyCount();
			for(int i =0;i<totalCnt;i++){
				SoapObject vectorElement = (SoapObject) vectorObj.getProperty(i);
				ExchangeDTO dto = new ExchangeDTO();
				// Every field is read by name and kept as trimmed text; no price is parsed into a
				// number here.
				dto.setCode(vectorElement.getProperty("Code").toString().trim());
				dto.setCurrency(vectorElement.getProperty("Currency").toString().trim());
				dto.setClosePrice(vectorElement.getProperty("ClosePrice").toString().trim());
				dto.setDiffPercent(vectorElement.getProperty("DiffPercent").toString().trim());
				dto.setDiffAmount(vectorElement.getProperty("DiffAmount").toString().trim());
				dto.setOpenPrice(vectorElement.getProperty("OpenPrice").toString().trim());
				dto.setHighPrice(vectorElement.getProperty("HighPrice").toString().trim());
				dto.setLowPrice(vectorElement.getProperty("LowPrice").toString().trim());
				dto.setRange(vectorElement.getProperty("Range").toString().trim());
				dto.setBuyPrice(vectorElement.getProperty("BuyPrice").toString().trim());
				dto.setSellPrice(vectorElement.getProperty("SellPrice").toString().trim());
				dto.setChangeColor(vectorElement.getProperty("ChangeColor").toString().trim());
				dto.setDataTime(vectorElement.getProperty("DataTime").toString().trim());
				returnList.add(dto);
			}
			return returnList;
		}
		return returnList;
	}

	public List getExchangeRate2()
	throws IOException, XmlPullParserException {
	//创建SoapObject对象 NAMESPACE 和方法名称 METHOD_NAME
	SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
	//要获取哪个城市的天气
	rpc.addProperty("theCityName", "上海");
	
	AndroidHttpTransport ht = new AndroidHttpTransport(URL);
	//调试开关
	ht.debug = true;
	//设置 SOAP 的序列化版本
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapSerializationEnvelope.VER11);
	//.NET 服务
	envelope.bodyOut = rpc;
	envelope.dotNet = true;
	
	envelope.setOutputSoapObject(rpc);
	//发送请求并接受响应
	ht.call(SOAP_ACTION, envelope);
	//响应对象
	if(envelope.getResponse()!=null){
		SoapObject response = (SoapObject) envelope.getResponse();
	}
	return null;
}
	public Map getSupportCurrencyMap(){
		Map resultMap = new HashMap();
		
		return resultMap;
	}
	
	public static void main(String[] args) throws IOException, XmlPullParserException {
		ExchangeModuleRate em = new ExchangeModuleRate();
		// The returned list is discarded, so a run shows only the request and response dumps that
		// getExchangeRate prints.
		em.getExchangeRate();
	}
}
