/*
 * Runs one sync job from start to end. It opens the connection, builds the mailers and takes a
 * sync number, then runs three steps in a fixed order: versions, applications and project info.
 * Each step's state is kept in rpm_syn_steps as 1 (init), 2 (running), 0 (success) or 3 (fail),
 * and a commit follows each successful step. A failing step stops the remaining ones. Its fail
 * status is saved only by the final commit in main.
 */
package syn.main;

import java.sql.SQLException;
import java.sql.Statement;

import syn.pdm.SynPdmProject;
import syn.pdm.SynPdmVersion;
import syn.seas.SynSeasApp;
import syn.util.DbUtil;
import syn.zhcs.ZhcsBasic;

/**
 * 同步工作控制器：依次同步版本信息、应用信息和项目信息
 */
public class SynControler extends ZhcsBasic {
	
	public static void main(String [] args) {
		SynControler controler = new SynControler();
		controler.createZhcsConn();
		controler.createSysMailer();
		controler.createAdminMailer();
		// Stored in the shared static field; the value is -1 if the sequence could not be read.
		SynId = controler.getSynId();
		controler.syn();
		// 失败的步骤未提交，这里提交其状态和错误邮件
		commit("同步结束");
		close("关闭内管数据库连接");
	}
	
	public void syn(){

		initAllStepStatus();
		
		/* ------------find out new seas version------------- */
		try {
			SynPdmVersion sv = new SynPdmVersion();
			setStepStatusDoing("SYN_VERSION");
			sv.syn_version();		
			setStepStatusSuccess("SYN_VERSION");
		} catch (Exception e) {
			// This failure is reported through the system mailer instead of error, so no business
			// mail is sent for it.
			mail_sys.setMemo("更新版本信息出错");
			mail_sys.send();
			setStepStatusFail("SYN_VERSION");
			logger.error("更新版本信息出错",e);			
			// Returning skips the later steps, while commits already made for earlier steps stay
			// in place.
			return;
		}
		commit("同步版本信息结束");
				
		/* -----find out new seas application---------- */
		try {
			SynSeasApp sa = new SynSeasApp();
			setStepStatusDoing("SYN_APPLICATION");
			sa.syn();
			setStepStatusSuccess("SYN_APPLICATION");
		} catch (Exception e) {
			setStepStatusFail("SYN_APPLICATION");
			error("同步应用信息出错",e);
			return;
		}
		commit("同步应用信息结束");
		
		/* ------------- PDM project info -------------------*/
		try {
			SynPdmProject sp = new SynPdmProject();
			setStepStatusDoing("SYN_PROJECTINFO");
			sp.syn();
			setStepStatusSuccess("SYN_PROJECTINFO");
		} catch (Exception e) {
			setStepStatusFail("SYN_PROJECTINFO");
			error("项目信息出错",e);
			return;
		}
		commit("项目信息结束");
	}
	
	/**
	 * 将所有步骤状态初始化
	 */
	private void initAllStepStatus() {
		setStepStatusInit("SYN_VERSION");
		setStepStatusInit("SYN_APPLICATION");
		setStepStatusInit("SYN_PROJECTINFO");
	}

	private void setStepStatusInit(String stepName){
		setStatus(stepName,"1");
	}
	private void setStepStatusDoing(String stepName){
		setStatus(stepName,"2");
	}
	private void setStepStatusSuccess(String stepName){
		setStatus(stepName,"0");
	}
	private void setStepStatusFail(String stepName){
		setStatus(stepName,"3");
	}
	
	private void setStatus(String stepName,String status) {
		Statement sm = null;
		String sql = null;
		try {
			sm = zhcsConn.createStatement();
			// Only success also moves lastUpdateDate to today, so after a failure the next run
			// scans again from the older date.
			if("0".equals(status)){
				sql = "update rpm_syn_steps set status="+status
					+ ",syn_timestamp=to_char(sysdate,'yyyy-mm-dd hh24:mi:ss'),lastUpdateDate=to_char(sysdate,'yyyy-mm-dd') where step_name='"
					+ stepName+"'";
			} else {
				sql = "update rpm_syn_steps set status="+status
					+ ",syn_timestamp=to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') where step_name='"
					+ stepName+"'";
			}
			sm.executeUpdate(sql);
		} catch (SQLException e) {
			// A status write failure is only logged, not mailed, and the sync step continues.
			logger.error("设置同步步骤状态失败",e);
		} finally {
			DbUtil.closeStatement(sm,"");
		}

	}

}
