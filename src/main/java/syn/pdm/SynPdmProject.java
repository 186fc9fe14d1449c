/*
 * Reads the projects changed since the last update date of the SYN_PROJECTINFO step and builds a
 * Project from each PDM record. A second PDM query per project adds its co-testing departments and
 * its applications. The project is then inserted if its number is new, or updated otherwise. Each
 * project is written before the next record is handled, so an exception partway leaves the earlier
 * projects stored.
 */
package syn.pdm;

import java.util.ArrayList;
import java.util.Map;

import syn.zhcs.Project;
import syn.zhcs.ProjectApp;

/**
 * 
 * 从PDM同步项目信息及项目应用到C2MS<p>
 * 
 */
public class SynPdmProject extends SynPdmBasic {
	
	/**
	 * 同步上次更新日期以来变更的项目：新项目新增，已有项目更新
	 */
	public void syn() throws Exception {
		String lastUpdateDate = getLastUpdateDate("SYN_PROJECTINFO");
		
		ArrayList<Map> records = getRecords("QueryProjectInfo", "getProjectInfo", "lastUpdateDate", lastUpdateDate);
		
		for (int i = 0; i < records.size(); i++) {
			Map record = records.get(i);
			
			Project project = new Project();
			project.no = getField(record, "PROJECT_NO");
			project.name = getField(record, "PROJECT_NAME");
			project.version = getField(record, "PLAN_VERSION");
			project.no_zh = getField(record, "ZH_NO");
			project.pgjd = getField(record, "PGJD");
			project.mainDevDept = getField(record, "MAIN_DEV_DEPT");
			project.mainTestDept = getField(record, "MAIN_TEST_DEPT");
			// The PDM Delphi workload is passed through delphiToFunctionPoint before it is stored;
			// applications below get the same conversion.
			project.functionPoint = toFloatValue(getField(record, "FUNCTION_POINT"));
			project.delphiFunctionPoint = delphiToFunctionPoint(toFloatValue(getField(record, "DELPHI_WORKLOAD")));
			project.systemTestBeginDate = getField(record, "SYS_TEST_BEGIN");
			project.systemTestReportDate = getField(record, "REPORT_DATE");
			project.lastVersionDate = getField(record, "LAST_VERSION_DATE");
			
			//参与测试部门，以逗号分隔
			String coTestDepts = getField(record, "CO_TEST_DEPTS");
			if (coTestDepts != null) {
				// Splits on commas without trimming, so "A,B" adds two departments; split drops
				// trailing empty entries.
				String[] depts = coTestDepts.split(",");
				for (int j = 0; j < depts.length; j++) {
					project.addCoTestDept(depts[j]);
				}
			}
			
			//项目应用
			ArrayList<Map> appRecords = getRecords("QueryProjectAppInfo", "getProjectAppInfo", "projectNo", project.no);
			for (int j = 0; j < appRecords.size(); j++) {
				Map appRecord = appRecords.get(j);
				ProjectApp app = new ProjectApp();
				app.appEngName = getField(appRecord, "APP_ENGNAME");
				app.testDept = getField(appRecord, "TEST_DEPT");
				app.devDept = getField(appRecord, "DEV_DEPT");
				app.oriFp = toFloatValue(getField(appRecord, "FUNCTION_POINT"));
				app.oriDp = delphiToFunctionPoint(toFloatValue(getField(appRecord, "DELPHI_WORKLOAD")));
				String notes = getField(appRecord, "NOTES");
				// Notes are only assigned when non-empty, so an absent note keeps the ProjectApp
				// default.
				if (notes != null) {
					app.notes = notes;
				}
				project.addProjectApp(app);
			}
			
			// The insert or update choice comes after all applications are attached, so both paths
			// carry the full application list.
			if (Project.isNewProject(project.no)) {
				project.addNewProject();
			} else {
				project.updateProject();
			}
		}
	}
}
