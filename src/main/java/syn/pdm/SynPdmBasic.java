/*
 * Builds a PDM service address from one URL template and fetches the first page of a PDM query
 * through an Axis SOAP call. It unwraps the answer map into a list of record maps. getField then
 * reads single columns from those records, treating empty text as absent.
 */
package syn.pdm;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

import syn.SynBasic;

/**
 * 
 * 从PDM数据同步到C2MS基类<p>
 *  
 */
public class SynPdmBasic extends SynBasic {
	//PDM接口
	String url = "http://203.0.113.2:80/example/pdms/services/className?wsdl";
	
	//生成接口地址
	public String getWebServiceUrl(String className) {
		// replaceFirst reads its first argument as a regular expression, but the literal
		// placeholder has no special characters, so only its first occurrence is swapped for the
		// service name.
		return this.url.replaceFirst("className", className);
	}
	
	/**
	 * 调用PDM接口（第一页），返回记录：0为分页信息，记录从1至size()-1
	 */
	public ArrayList<Map> getRecords(String className, String operation, String paramName, String param) throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(getWebServiceUrl(className));
		call.setOperation(operation);
		call.addParameter("beginPage", XMLType.SOAP_STRING, ParameterMode.IN);
		call.addParameter(paramName, XMLType.SOAP_STRING, ParameterMode.IN);
		call.setReturnType(XMLType.SOAP_MAP, Map.class);
		call.setUseSOAPAction(true);
		
		// Page "0" is always requested, so only the first page is ever read; param fills the
		// second parameter, whose name the caller supplies.
		Map records = (Map) call.invoke(new Object[] { "0", param });
		
		ArrayList<Map> list = new ArrayList<Map>();
		// Key 0 holds the paging header, so the loop starts at 1; an answer holding a header and
		// three records has size 4, so it reads keys 1 to 3.
		for (int i = 1; i < records.size(); i++) {
			list.add((Map) records.get(i));
		}
		return list;
	}
	
	/**
	 * 取记录字段，空串视为null
	 */
	public static String getField(Map record, String field) {
		Object value = record.get(field);
		if (value == null || "".equals(value.toString())) {
			return null;
		}
		return value.toString();
	}
}
