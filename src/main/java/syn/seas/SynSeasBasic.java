/*
 * Builds SEAS web service addresses for the sync classes.
 */
package syn.seas;

import syn.SynBasic;

/**
 * 
 * 从SEAS数据同步到C2MS基类<p>
 *  
 */
public class SynSeasBasic extends SynBasic{
	//SEAS接口
	String url = "http://203.0.113.1/SeasPmasWebService/services/className?wsdl";
	
	//生成接口地址
	public String getWebServiceUrl(String className) {
		// Swaps the first className in the template, e.g. SeasApplySyn.
		return this.url.replaceFirst("className", className);
	}

}
