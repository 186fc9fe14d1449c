/*
 * Collects one project's attributes, its test departments and its ProjectApp list, then writes
 * them to ctp_pm_projectinfo and related tables through the inherited zhcsConn. A caller fills the
 * fields and lists and uses isNewProject on the task number to choose a path. It then calls
 * addNewProject or updateProject. Each path sets zhcsProjectId first and copies it into every app,
 * then writes rows, sorts and stores the apps, recomputes function points and defect targets
 * through ProjectApp, and ends with commit. Most private write steps catch SQLException and pass
 * it to error() instead of throwing it.
 */
package syn.zhcs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import syn.util.DbUtil;

public class Project extends ZhcsBasic{
    /**
     * Set by addNewProject or updateProject and used by every later write and ProjectApp call;
     * before either call it is 0.
     */
    public long zhcsProjectId;//项目ID
    public String pgjd=null;//判断结点：规划
    public String no=null;//编号
    public String name=null;//项目名称
    public String version=null;//计划版本
    public String no_zh=null;//综合信息系统编号
    public String name_zh=null;//综合信息系统名称
    public String status=null;//状态
    public String level=null;//项目级别
    public String mainDevDept=null;//牵头单位
    public String mainTestDept=null;//牵头测试部门
    /**
     * On insert, each entry becomes one pm_testmanager row of type "2". The update path never
     * writes these rows.
     */
    public ArrayList<String> coTestDepts=new ArrayList<String>();//参与测试部门
    public String mergeProjectNo=null;//转自项目编号

    public double functionPoint;//项目功能点
    public double delphiFunctionPoint;//delphi工作量
    /**
     * Because this field is static, changing it alters getTotalFp for every Project instance.
     */
    public static double delphiRate=22.0;//专家调整因子
    public String lastVersionDate=null;//预计最后版本发布时间
    public String systemTestBeginDate=null;//系统测试开始时间
    public String systemTestReportDate=null;//验收检测报告时间

    /**
     * Filled through addProjectApp. sortApps reorders this list in place before the apps are
     * stored.
     */
    ArrayList<ProjectApp> apps=new ArrayList<ProjectApp>();//项目包含的应用

    public void addNewProject() throws SQLException{
        // The id must be fetched first: every following insert and the apps' own rows are keyed by
        // it. If the sequence read fails, the error goes to the caller and nothing is written.
        zhcsProjectId=this.getNewZhcsProjectId();
        this.updateProjAppWithProjectId();
        this.insertNewProjectInfo();
        this.insertMainTestDept();
        this.insertCoTestDept();
        this.insertMileStone();
        this.insertDptoolSq();
        // The sort runs after the ids are copied and before insertProjectApp, so apps are written
        // in sortApps key order.
        this.sortApps();
        this.insertProjectApp();
        // Runs after the apps are stored. The ProjectApp totals it uses are looked up by
        // zhcsProjectId alone, not taken from the apps list.
        this.convertFunctionPoint();
        this.caculateBugTarget();
        this.commit("提交数据库操作:新增项目["+name+"]");
    }
    public void updateProject() throws SQLException{
        // If no project row has this task number, the id is -1 and the updates below match no row.
        // If the lookup fails, the error goes to the caller and nothing is written.
        zhcsProjectId=this.getZhcsProjectId();
        this.updateProjAppWithProjectId();
        this.updateProjectInfo();
        this.sortApps();
        // Unlike addNewProject, this path writes no test department, milestone or tool rows. Only
        // apps that isExist reports as missing are inserted.
        this.updateProjectApp();
        this.convertFunctionPoint();
        this.caculateBugTarget();
        this.commit("提交数据库操作:更新项目["+name+"]");
    }

    public void addProjectApp(ProjectApp app){
        apps.add(app);
    }
    public void addCoTestDept(String testDept){
        coTestDepts.add(testDept);
    }
    
    public long getNewZhcsProjectId() throws SQLException{
    	Statement sm=null;
    	ResultSet rs=null;
    	// Takes the next value of the Oracle sequence CTP_PM_SQ_PROJID. Selecting from dual yields
    	// one row.
    	String sql="select  CTP_PM_SQ_PROJID.Nextval newId from dual";
    	try{
    		sm=zhcsConn.createStatement();
    		rs=sm.executeQuery(sql);
    		if (rs.next()){
    			long newId=rs.getLong("newId");
    	        logger.debug("newProjectId="+newId);
    			return newId;
    		}else{
    			// -1 is returned when there is no row, and callers use it as the id as is. An SQL
    			// error is thrown.
    			return -1;
    		}
    	}finally{
        	// These closes run on every exit, including the return inside the try block.
        	DbUtil.closeResultSet(rs, "");
        	DbUtil.closeStatement(sm, "");
        }
    }

    public long getZhcsProjectId() throws SQLException{
    	PreparedStatement sm=null;
    	ResultSet rs=null;
    	// If several rows share the task number, the first row the database returns is used, in no
    	// defined order.
    	String sql="select  project_id from ctp_pm_projectinfo t" +
    			" where task_num=?";
    	try{
    		sm=zhcsConn.prepareStatement(sql);
    		sm.setString(1, no);
    		rs=sm.executeQuery();
    		if (rs.next()){
    			long projectId=rs.getLong("project_id");
    	        logger.debug("projectId="+projectId);
    			return projectId;
    		}else{
    			// -1 means no project has this task number. An SQL error is thrown.
    			return -1;
    		}
    	}finally{
        	DbUtil.closeResultSet(rs, "");
        	DbUtil.closeStatement(sm, "");
        }
    }
    
    /**
     * Must run after zhcsProjectId is set. Apps added afterwards keep whatever id they already
     * had.
     */
    private void updateProjAppWithProjectId(){
    	for (int i=0; i<apps.size(); i++){
    		ProjectApp app=apps.get(i);
    		app.zhcsProjectId=this.zhcsProjectId;
    	}
    }
    private void insertNewProjectInfo(){
        // The fifteen ? placeholders are bound by position below. status is always the literal
        // '新建' and record_date is the database time. Date strings must fit yyyy-mm-dd for to_date.
        String sql="insert into ctp_pm_projectinfo (project_id,project_name,status,icbc_num," +
                "task_num,version,coding_dept,test_dept,workpoint,workpoint_sourse,sys_test_begin," +
                "report_date,lastversion_date," +
                "proj_delphi_fp,proj_function_fp,record_date,syn_id)" +
                " values("+
                "?,"+//id
                "?,"+//项目名称
                "'新建',"+//状态 ：新建
                "?,"+//综合信息系统编号
                "?,"+//项目编号
                "?,"+//最新版本
                "?,"+//coding部门（牵头开发部门）
                "?,"+//test部门（牵头测试部门）
                "round(?,2),"+//工作量
                "?,"+//工作量来源
                "to_date(?,'yyyy-mm-dd'),"+//系统测试开始时间
                "to_date(?,'yyyy-mm-dd'),"+//系统测试报告时间
                "to_date(?,'yyyy-mm-dd'),"+//最新版本时间
                "round(?,2),"+//delphi功能点
                "round(?,2),"+//功能点
                "sysdate,"+//记录时间
                "?)";//同步id

        PreparedStatement sm=null;
        try{
            sm=zhcsConn.prepareStatement(sql);
            sm.setLong(1, this.zhcsProjectId);
            sm.setString(2, this.name);
            sm.setString(3, this.no_zh);
            sm.setString(4, this.no);
            sm.setString(5, this.version);
            sm.setString(6, this.mainDevDept);
            sm.setString(7, this.mainTestDept);
            // workpoint stores the combined total. For example, functionPoint 100 and
            // delphiFunctionPoint 22 give 100 + 22*18.2/22.0 = 118.2, which the database rounds to
            // two places.
            sm.setDouble(8, this.getTotalFp());
            sm.setString(9, this.pgjd);
            sm.setString(10, systemTestBeginDate);
            sm.setString(11, systemTestReportDate);
            sm.setString(12, lastVersionDate);
            sm.setDouble(13, delphiFunctionPoint);
            sm.setDouble(14, functionPoint);
            sm.setString(15, String.valueOf(this.SynId));
            sm.executeUpdate();
        }catch(SQLException e){
            logger.error(sql);
            error("新增项目信息",e);
        }finally{
        	DbUtil.closeStatement(sm, "");
        }
    }
    private void updateProjectInfo(){
        String updateSystemTestBeginDateStr="";
        String updateSystemReportDateStr="";
        String updateLastVersionDateStr="";

        // Date columns are filled but never overwritten. A fragment is added only when the stored
        // date is empty and a new value is given; if a stored value exists, the fragment is
        // dropped even when the new value differs.
        if (isEmptySystemTestBeginDate()&&!isEmpty(systemTestBeginDate)){//如果SystemTestBeginDate为空且用户填入了该字段
            updateSystemTestBeginDateStr="sys_test_begin=to_date(?,'yyyy-mm-dd'),";
        }
        if (isEmptySystemReportDate()&&!isEmpty(systemTestReportDate)){
            updateSystemReportDateStr="report_date=to_date(?,'yyyy-mm-dd'),";
        }
        if (isEmptyLastVersionDate()&&!isEmpty(lastVersionDate)){
            updateLastVersionDateStr="lastversion_date=to_date(?,'yyyy-mm-dd'),";
        }
        // The version is compared before the update runs, so the stored value is still the old
        // one. After the update the two would match and no mail would go out.
        if (this.versionChange(this.version)){
            //版本发生变更，发邮件给管理员
            String msg="项目:["+this.name+"]编号["+this.no+"] 计划版本发生变更，新版本:["+this.version+"],请核对确认，谢谢";
            mail_admin.send(msg);
        }

        // Each optional fragment ends with a comma, so syn_id always follows. name, no_zh and the
        // function point columns are not part of this update.
        String sql="update ctp_pm_projectinfo set "+
            "version=?,"+
            "coding_dept=?,"+
            "test_dept=?,"+
            "workpoint_sourse=?,"+
            updateSystemTestBeginDateStr+
            updateSystemReportDateStr+
            updateLastVersionDateStr+
            "syn_id=?"+
            " where project_id=?";
        logger.info(sql);
        PreparedStatement sm=null;
        try{
            sm=zhcsConn.prepareStatement(sql);
            // idx keeps the binding aligned with the varying placeholder count. With all three
            // date fragments, syn_id is bound at 8 and project_id at 9; with none, they are bound
            // at 5 and 6.
            int idx=1;
            sm.setString(idx++, this.version);
            sm.setString(idx++, this.mainDevDept);
            sm.setString(idx++, this.mainTestDept);
            sm.setString(idx++, this.pgjd);
            // These checks test the same strings that built the SQL, so the bind order matches the
            // fragment order.
            if (!"".equals(updateSystemTestBeginDateStr)){
                sm.setString(idx++, systemTestBeginDate);
            }
            if (!"".equals(updateSystemReportDateStr)){
                sm.setString(idx++, systemTestReportDate);
            }
            if (!"".equals(updateLastVersionDateStr)){
                sm.setString(idx++, lastVersionDate);
            }
            sm.setString(idx++, String.valueOf(this.SynId));
            sm.setLong(idx++, zhcsProjectId);
            sm.executeUpdate();
        }catch(SQLException e){
            logger.error(sql);
            error("修改项目信息",e);
        }finally{
        	DbUtil.closeStatement(sm, "");
        }
    }
    private void updateProjectApp(){
        String msg="";
        for (int i=0; i<apps.size(); i++){
            ProjectApp app=apps.get(i);
            // Apps already present are left untouched. Only missing ones are inserted and listed
            // in the mail text.
            if (!app.isExist()){
                app.insertProjectApp();
                msg+=app.appName+" "+app.testDept+";\n";
            }
        }
        // The mail goes out only when at least one app was inserted.
        if (!"".equals(msg)){
            msg="项目:"+this.name+" 编号:["+this.no+"]"+
            "新增如下应用信息，请及时进行核对调整\n"+msg;
            //有新增应用，给管理员发信
            mail_admin.send(msg);
        }
    }
    private boolean isEmptySystemTestBeginDate(){
        return isDateEmpty("sys_test_begin");
    }
    private boolean isEmptySystemReportDate(){
        return isDateEmpty("report_date");
    }
    private boolean isEmptyLastVersionDate(){
        return isDateEmpty("lastversion_date");
    }
    /**
     * fieldName is placed directly into the SQL text, and it is only called with the three fixed
     * column names above.
     */
    private boolean isDateEmpty(String fieldName){
        String sql="select to_char("+fieldName+",'yyyy-mm-dd') fieldValue from ctp_pm_projectinfo t" +
                " where project_id="+this.zhcsProjectId;

        Statement sm=null;
        ResultSet rs=null;
        try{
            sm=zhcsConn.createStatement();
            rs=sm.executeQuery(sql);
            // Returns true only when the project row exists and the date is null or empty. A
            // missing row or an SQL error gives false, which keeps the date fragment out of the
            // update.
            if (rs.next()){
                String value=rs.getString("fieldValue");
                if (value==null||"".equals(value)){
                   return true;
                }else{
                    return false;
                }
            }else{
                //无该项目
                return false;
            }

        }catch(SQLException e){
            error("判断日期是否空",e);
            return false;
        }finally{
        	DbUtil.closeResultSet(rs, "");
        	DbUtil.closeStatement(sm, "");
        }
    }
    private boolean versionChange(String newVersion){
        return fieldChange("version",newVersion);
    }
    /**
     * Null and empty count as the same value, and values are compared after trim. For example,
     * stored "V2 " against "V2" is no change, stored null against "" is no change, and stored "V2"
     * against null is a change.
     */
    private boolean fieldChange(String fieldName,String newValue){
        String sql="select "+fieldName+" from ctp_pm_projectinfo where project_id="+this.zhcsProjectId;
        Statement sm=null;
        ResultSet rs=null;
        try{
            sm=zhcsConn.createStatement();
            rs=sm.executeQuery(sql);
            if (rs.next()){
                String oldValue=rs.getString(fieldName);
                if (oldValue==null||"".equals(oldValue)){
                   return !(newValue==null||"".equals(newValue));
                }else if(newValue==null||"".equals(newValue)){
                   return true;
                }else{
                   return !oldValue.trim().equals(newValue.trim());
                }
            }else{
                //无该项目
                return false;
            }

        }catch(SQLException e){
            error("判断版本是否变化",e);
            // An SQL error reports no change, so no mail is sent.
            return false;
        }finally{
        	DbUtil.closeResultSet(rs, "");
        	DbUtil.closeStatement(sm, "");
        }
    }
    
    private boolean isEmpty(String str){
        if (str==null||"".equals(str)){
            return true;
        }else{
            return false;
        }
    }
    private double getTotalFp(){
        //delphi工作量按18.2/22折算后计入
        return  functionPoint+delphiFunctionPoint*18.2/delphiRate;
    }
    /**
     * The main test department is stored with type "1", and co-test departments with type "2".
     */
    private void insertMainTestDept(){
        this.insertTestDept(mainTestDept,"1");
    }
    private void insertCoTestDept(){
        for (int i=0; i<coTestDepts.size(); i++){
            String deptName=coTestDepts.get(i);
            this.insertTestDept(deptName,"2");
        }
    }
    /**
     * Binds four values; testername and testgroup are written as empty string literals.
     */
    private void insertTestDept(String deptName,String type){
         String sql="insert into pm_testmanager(project_id,testername,testgroup,dept,type,syn_id)"+
                " values(?,'','',?,?,?)";
         PreparedStatement sm=null;
         try{
             sm=zhcsConn.prepareStatement(sql);
             sm.setLong(1, this.zhcsProjectId);
             sm.setString(2, deptName);
             sm.setString(3, type);
             sm.setString(4, String.valueOf(this.SynId));
             sm.executeUpdate();
         }catch(SQLException e){
             logger.error(sql);
             error("写入测试部门",e);
         }finally{
         	DbUtil.closeStatement(sm, "");
         }
            }
    private void insertMileStone(){
         String sql="insert into riskms_milestone(project_id,rely_flag,risk_flag)"+
                " values("+this.zhcsProjectId+",1,1)";
         this.executeUpdate("写入里程碑",sql);
            }
    private void insertDptoolSq(){
         String sql="insert into dptool_sq (project_id, status)"+
                " values ("+this.zhcsProjectId+", '0')";
         this.executeUpdate("写入辅助工具序号",sql);
            }
    private void insertProjectApp(){
        for (int i=0; i<apps.size(); i++){
            ProjectApp app=apps.get(i);
            app.insertProjectApp();
        }
    }
    
    //转换功能点为造价点
    private void convertFunctionPoint(){
        // The rate is computed before ProjectApp.convertFunctionPoint applies it to the stored
        // apps.
        double convertRate=getConvertRate();
        ProjectApp.convertFunctionPoint(zhcsProjectId,convertRate);
        // The project columns are refreshed only after conversion, so they reflect the converted
        // values.
        this.updateFpAfterConvert();
    }
    private void updateFpAfterConvert(){
        //包括：项目计划功能点，项目核减区功能点，项目新增区功能点
        double projectOriFp=ProjectApp.getProjectOriFp(zhcsProjectId);
        double projectOriDp=ProjectApp.getProjectOriDp(zhcsProjectId);

        //包括：项目计划功能点，项目核减区功能点，项目新增区功能点
        double deptConvertedFp=ProjectApp.getDeptConvertedFp(zhcsProjectId);
        double deptConvertedDp=ProjectApp.getDeptConvertedDp(zhcsProjectId);
        //包括：项目计划功能点，项目核减区功能点，项目新增区功能点
        double deptOriFp=ProjectApp.getDeptOriFp(zhcsProjectId);
        double deptOriDp=ProjectApp.getDeptOriDp(zhcsProjectId);

        // The sums are written into the SQL as Java double text. dept_workpoint is the converted
        // function and Delphi totals added together; for example, 80.5 and 19.5 give 100.0.
        // proj_app_fp and dept_app_fp are unconverted sums.
        String sql="update ctp_pm_projectinfo set "+
                "dept_workpoint="+(deptConvertedFp+deptConvertedDp)+", "+
                "dept_delphi_fp="+deptConvertedDp+","+
                "dept_function_fp="+deptConvertedFp+","+
                "proj_app_fp="+(projectOriFp+projectOriDp)+","+
                "dept_app_fp="+(deptOriFp+deptOriDp)+
                " where project_id="+zhcsProjectId;

        this.executeUpdate("折算后更新项目功能点信息", sql);
    }
    private double getConvertRate(){
        //项目造价点-项目功能点的转换系数
        double sumOriFp=ProjectApp.getProjectOriFp(zhcsProjectId);
        double convertRate=0;
        // Avoids dividing by zero or a near-zero total; with no stored app points the rate stays
        // 0. For example, functionPoint 120 over an app total of 80 gives 1.5.
        if (sumOriFp>0.001){
            convertRate=this.functionPoint/sumOriFp;
        }
        return convertRate;
    }
    private void caculateBugTarget(){
    	//计算缺陷指标
    	ProjectApp.caculateBugTarget(zhcsProjectId,version);
    }
    /**
     * Being static, this method uses the inherited connection, logger and error() without an
     * instance.
     */
    public static boolean isNewProject(String projectNo){
        logger.debug("isNewProject[projectNo="+projectNo+"]");
        String sql="select count(*) cnt from ctp_pm_projectinfo where task_num=?";
        ResultSet rs=null;
        PreparedStatement sm=null;
        boolean isNewProject=false;
        try{
            sm=zhcsConn.prepareStatement(sql);
            sm.setString(1, projectNo);
            rs=sm.executeQuery();
            // count(*) returns one row, so the result is true only when cnt is 0. An SQL error
            // yields false, which treats the number as already used.
            if(rs.next()){
            	int cnt=rs.getInt("cnt");
            	if (cnt==0){
            		isNewProject=true;
            	}
            	logger.debug("新项目判断（isNewProject）="+isNewProject);
            	return isNewProject;
            }else{
            	return isNewProject;
            }

        }catch(SQLException e){
            error("查询上次更新日期",e);
            return isNewProject;
        }finally{
        	DbUtil.closeResultSet(rs, "");
        	DbUtil.closeStatement(sm, "");
        }
    }
    private void sortApps(){
        //按应用英文名（补足20位）和开发部门排序
    	Collections.sort(apps,new Comparator(){
			public int compare(Object o1, Object o2) {
	            // A Collator for the Chinese locale is created on each comparison.
	            Comparator cmp = Collator.getInstance(Locale.CHINA);  
				ProjectApp app1=(ProjectApp)o1;
				ProjectApp app2=(ProjectApp)o2;
				// Each name is padded with 20 spaces and cut to 20 characters, so "ABC" becomes
				// "ABC" plus 17 spaces before devDept is appended. Names longer than 20 characters
				// match on their first 20 and are then ordered by devDept. A null appEngName
				// becomes the text "null".
				String key1=(app1.appEngName+"                    ").substring(0,20)+app1.devDept;
				String key2=(app2.appEngName+"                    ").substring(0,20)+app2.devDept;
	            return cmp.compare(key1,key2);				
			}
    		
    	});
    }
}
