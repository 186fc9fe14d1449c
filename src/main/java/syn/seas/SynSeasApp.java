/*
 * Copies applications that are new in SEAS into C2MS and mails the admin a list of them. syn asks
 * getNewApplications for the list, which reads the last sync date stored under SYN_APPLICATION and
 * passes it to the SEAS SOAP operation getWebservice. Each returned record becomes an Application
 * unless C2MS already has its English name; syn then inserts each one and mails their full names.
 */
package syn.seas;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import syn.zhcs.Application;

/**
 * 
 * 从SEAS数据同步到C2MS的应用信息
 * 
 */
public class SynSeasApp extends SynSeasBasic{
	
	public static void main(String[] args) {
		System.out.println("上海开发三部(100%)".indexOf('%'));
	}
	
	/**
	 * 
	 * 从SEAS数据同步到C2MS的应用信息<p>
	 */
	public void syn() {
		
		//获取新增应用列表
		ArrayList apps = getNewApplications();
		
		// Full names are added after each addNewApplication call, whether or not that call got an
		// id and inserted the row.
		ArrayList<String> msgs = new ArrayList<String>();
		
		//插入新增应用记录
		for (int i=0; i<apps.size(); i++) {
			Application app = (Application)apps.get(i);
			app.addNewApplication();
			msgs.add(app.getAppFullName());
		}
		
		//发送提醒邮件
		try {
			// Guarded because Mailer.send with an empty list still sends a mail showing only the
			// count.
			if (msgs.size() > 0) {
				mail_admin.send("新增应用信息", msgs);
			}	
		} catch (UnsupportedEncodingException e) {
			// The exception comes from the GBK byte counting Mailer uses to split long mails.
			error("发送新增应用提醒邮件", e);
		}
	}
	

	/**
	 * 
	 * 获取SEAS中新的应用列表<p>
	 */
	public ArrayList getNewApplications() {
		
		//获取上一次数据更新时间
		String lastUpdateDate = getLastUpdateDate("SYN_APPLICATION");
		
		ArrayList apps = getNewApplications(lastUpdateDate);
		
		return apps;
	}
	
	
	/**
	 * 
	 * 调用SEAS接口，获取SEAS中新的应用列表<p>
	 */
	public ArrayList getNewApplications(String lastUpdateDate) {
		
		//============================== 调用外部接口 ============================================================//
		Service service = new Service();	      
	    //构造应用集
	    ArrayList<Application> apps = new ArrayList<Application>();
		
		try {
			
			Call call = (Call) service.createCall();  
	        call.setTargetEndpointAddress(getWebServiceUrl("SeasApplySyn"));  
	        call.setOperation("getWebservice"); //接口方法  
	        call.addParameter("SYN_DATE", org.apache.axis.encoding.XMLType.SOAP_STRING,   
	                ParameterMode.IN); //定义输入参数类型  
	  
	        call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_MAP, Map.class);//定义返回值类型  
	        call.setUseSOAPAction(true);
	        
			//调用外部接口，获取上次更新日期以来的数据
	        Object obj = call.invoke(new Object[]{lastUpdateDate});
	        
	        //============================== 解析数据 ============================================================//
	        Map records = (Map)obj;
	        
	        // Records are looked up by Integer keys 1 to size; a missing key or field ends in a
	        // NullPointerException, caught below, which keeps only the apps built so far.
	        for (int i=1; i<=records.size(); i++) {
	        	Map record = (Map)records.get(i);
	        	
	    		String engName = record.get("APP_SHORTNAME").toString();
	    		String chsName = record.get("APP_CHNAME").toString();
	    		String testDeptAndType = record.get("APP_TEST_DEPT").toString();
	    		String devDept = record.get("APP_DEVELOP_DEPT").toString();
	    		String status = record.get("APP_STATUS").toString(); 
	    		
	    		//从C2MS判断应用是否已经存在
	    		if (Application.hasApplication(engName)) {
	    			continue;
	    		}
	        	
	        	//构造应用
	    		Application app = new Application();
	    		app.name_chs = chsName;
	    		app.name_eng = engName;
	    		app.status = status;
	    		
	    		//开发部门要过滤掉数据中心及含%的部门
	    		if (devDept.indexOf("数据中心") == -1 && devDept.indexOf('%') == -1) {
	    			// Otherwise devDept keeps its empty default.
	    			app.devDept = devDept;
	    		}	    		
	    		
	    		//测试部门
	    		int index = testDeptAndType.indexOf("测试部");
	    		// The department must begin within the first five characters, and +3 is the length
	    		// of 测试部. Example: 功能测试部按应用 gives index 2, testDept 功能测试部 and testType 按应用.
	    		if (index > -1 && index<5) {
	    			app.testDept = testDeptAndType.substring(0, testDeptAndType.indexOf("测试部")+3);
	    		}
	    		
	    		//测试类型
	    		if(testDeptAndType.indexOf("按应用") > -1){
	    			app.testType = "按应用";
	    		}else if (testDeptAndType.indexOf("按业务") > -1){
	    			// 按业务 is stored as 按项目; text with neither leaves testType empty.
	    			app.testType = "按项目";
	    		}	    		
	    		
	    		apps.add(app);	        	
	        }	        
		} catch (Exception e) {
			// Any failure, in the call or the parsing, is logged and the partial list is returned,
			// so syn still inserts those apps.
			error("从SEAS接口获取数据失败",e);
		}
		
		return apps;
	}
	
}
