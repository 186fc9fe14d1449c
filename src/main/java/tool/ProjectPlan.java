/*
 * Builds one Excel report of project plan milestones for each version listed in
 * ./conf/planTool.xls. main first sets the static logger through the constructor and opens the
 * database connection, because every later query goes through zhcsConn. For each version, the code
 * looks up its projects in the database and finds each project's main test group. It then asks the
 * plan web service for tasks matching two keywords and appends one row per kept task to an
 * in-memory copy of the template workbook. Each version's workbook is saved under ./结果文件 with the
 * version and today's date in the file name.
 */
package tool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import syn.pdm.PlanTask;
import syn.util.DBConn;
import syn.util.DbUtil;
import syn.util.LoggerCreater;
import syn.zhcs.Project;

/**
 * 按版本从PDM获取项目计划时间点并导出到Excel
 */
public class ProjectPlan {
	/**
	 * Versions are processed one after another on one shared connection, and each version produces
	 * its own output file.
	 */
	public static void main(String[] args) throws IOException {
		ProjectPlan pp = new ProjectPlan();
		pp.createZhcsConn();
		ArrayList<String> versions = readVersions();
		for (int i = 0; i < versions.size(); i++) {
			pp.exportPlanByVersion(versions.get(i));
		}
	}

	/**
	 * The logger is static, so only the first instance creates it and later instances reuse it.
	 */
	public ProjectPlan() {
		if (logger == null) {
			logger = LoggerCreater.getLogger("SynRpmLogger");
		}
	}

	/**
	 * Row 0 is treated as a header, and column 0 of each later row must hold a text cell. Example:
	 * getLastRowNum() of 3 means rows 1, 2 and 3 are read, giving three versions.
	 */
	public static ArrayList<String> readVersions() throws IOException {
		String fileName = "./conf/planTool.xls";
		FileInputStream fileIn = new FileInputStream(fileName);
		POIFSFileSystem fs = new POIFSFileSystem(fileIn);
		// The stream can be closed here because POIFSFileSystem has already read the whole file
		// into memory.
		fileIn.close();
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		HSSFSheet sheet = wb.getSheetAt(0);
		int maxRowNum = sheet.getLastRowNum();

		int rowIndex = 1;

		ArrayList<String> versions = new ArrayList<String>();
		for (int i = 0; i < maxRowNum; i++) {
			HSSFRow row = sheet.getRow(rowIndex++);
			// 读数据
			HSSFCell cell0 = row.getCell((short) 0);

			String version = cell0.getStringCellValue();
			versions.add(version);
		}
		return versions;
	}

	public void exportPlanByVersion(String version) throws IOException {
		logger.debug("导出[" + version + "]数据，开始");
		ArrayList projects = getProjectNosByVersion(version);
		exportPlan(projects, version);
		logger.debug("导出[" + version + "]数据，完成");
	}

	/**
	 * The template file is only read. Rows are written to the in-memory copy, so the template on
	 * disk stays unchanged.
	 */
	private void exportPlan(ArrayList projects, String nameMark) throws IOException {
		ArrayList<String> keyWords = new ArrayList<String>();
		keyWords.add("系统");
		keyWords.add("封版");
		String fileName = "./conf/项目计划时间点模板.xls";
		FileInputStream fileIn = new FileInputStream(fileName);
		POIFSFileSystem fs = new POIFSFileSystem(fileIn);
		fileIn.close();
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		HSSFSheet sheet = wb.getSheetAt(0);

		// Writing starts at row 1, which leaves the template's row 0 in place.
		int rowIndex = 1;

		for (int i = 0; i < projects.size(); i++) {
			Project project = (Project) projects.get(i);

			// The test group is fetched once per project and reused on every row written for that
			// project.
			String mainTestGroup = getMainTestGroup(project.zhcsProjectId);
			for (int k = 0; k < keyWords.size(); k++) {
				ArrayList tasks = getTask(project.no, keyWords.get(k));
				for (int j = 0; j < tasks.size(); j++) {
					PlanTask planTask = (PlanTask) tasks.get(j);

					// Tasks with no name are dropped, and so are tasks whose name contains 修改.
					if (planTask.name == null) {
						continue;
					}
					if (planTask.name.indexOf("修改") > -1) {
						continue;
					}

					HSSFRow row = sheet.createRow(rowIndex++);
					// 写数据
					HSSFCell cell0 = row.createCell((short) 0);
					HSSFCell cell1 = row.createCell((short) 1);
					HSSFCell cell2 = row.createCell((short) 2);
					HSSFCell cell3 = row.createCell((short) 3);
					HSSFCell cell4 = row.createCell((short) 4);
					HSSFCell cell5 = row.createCell((short) 5);
					HSSFCell cell6 = row.createCell((short) 6);

					// Set on the cells that may hold non-ASCII text.
					cell0.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell0.setCellValue(project.name);

					cell1.setCellValue(project.no);

					cell2.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell2.setCellValue(mainTestGroup);

					cell3.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell3.setCellValue(planTask.parentName);

					cell4.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell4.setCellValue(planTask.name);

					// The baseline start and finish dates are written as the text strings returned
					// by the web service.
					cell5.setCellValue(planTask.latestBaseLineStart);
					cell6.setCellValue(planTask.latestBaseLineFinish);
				}
			}
		}

		// The file name joins the version and the date. Example: version V1 gives
		// 项目计划[V1](yyyy-MM-dd).xls, filled in with today's date.
		FileOutputStream fileOut = new FileOutputStream("./结果文件/项目计划[" + nameMark + "](" + getToday() + ").xls");

		wb.write(fileOut);
		fileOut.close();
	}

	// 项目编号和版本系统映射关系
	private ArrayList getProjectNosByVersion(String version) {
		// 转义单引号，防止SQL注入
		String safeVersion = version == null ? null : version.replace("'", "''");
		String sql = "select task_num,project_name,project_id from ctp.ctp_pm_projectinfo where version='" + safeVersion
				+ "'";
		return getProjectList(sql);
	}

	/**
	 * On an SQLException the error is logged and the projects read so far are returned. The result
	 * set and statement are closed in both cases.
	 */
	private ArrayList getProjectList(String sql) {
		ArrayList projects = new ArrayList();
		Statement sm = null;
		ResultSet rs = null;
		try {
			sm = this.zhcsConn.createStatement();
			System.out.println(sql);
			rs = sm.executeQuery(sql);

			while (rs.next()) {
				String projectNo = rs.getString("task_num");
				String projectName = rs.getString("project_name");
				long projectId = rs.getLong("project_id");

				Project project = new Project();
				project.name = projectName;
				project.no = projectNo;
				project.zhcsProjectId = projectId;

				projects.add(project);
			}
			return projects;
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			DbUtil.closeResultSet(rs, "");
			DbUtil.closeStatement(sm, "");
		}

		return projects;
	}

	public static Logger logger = null;

	Connection zhcsConn;

	/**
	 * If any step fails, the error is logged and zhcsConn keeps its previous value. Before this
	 * call, that value is null.
	 */
	private void createZhcsConn() {
		try {
			DBConn dbconn = new DBConn();
			System.out.println("使用生产环境");
			dbconn.setDBHost("203.0.113.10");

			dbconn.setSID("ctpdemo");
			dbconn.setuserID(dbconn.getSetting("planUserID"));
			dbconn.setpassword(dbconn.getSetting("planPassword"));

			this.zhcsConn = dbconn.conn();
			this.zhcsConn.setAutoCommit(false);
			logger.info("建立内管数据库连接。");
		} catch (Exception e) {
			logger.error("建立内管数据库连接失败", e);
		}
	}

	/**
	 * Only the first matching row is used. When no row matches, or the query fails, an empty
	 * string is returned.
	 */
	private String getMainTestGroup(long projectId) {
		String sql = "select testgroup from ctp.pm_testmanager where project_id=" + projectId
				+ " and dept='珠海测试部' and testgroup in ('测试一组','测试二组','测试三组','技术部')";
		Statement sm = null;
		ResultSet rs = null;
		try {
			sm = this.zhcsConn.createStatement();
			rs = sm.executeQuery(sql);
			if (!rs.next()) {
				return "";
			}
			String testgroup = rs.getString("testgroup");

			return testgroup;
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			DbUtil.closeResultSet(rs, "");
			DbUtil.closeStatement(sm, "");
		}

		return "";
	}

	// 从PDM获取数据
	private ArrayList getTask(String projectNo, String taskName) {
		logger.debug("getTask[projectNo=" + projectNo + ",taskName=" + taskName + "]");
		// Each call builds a new Axis Service and Call and sends a single SOAP request.
		Service service = new Service();
		ArrayList<PlanTask> planTasks = new ArrayList<PlanTask>();
		try {
			Call call = (Call) service.createCall();

			call.setTargetEndpointAddress(getWebServiceUrl("QueryProjectPlanInfo"));
			call.setOperation("getProjectPlanInfo");
			call.addParameter("beginPage", XMLType.SOAP_STRING, ParameterMode.IN);
			call.addParameter("projectNo", XMLType.SOAP_STRING, ParameterMode.IN);
			call.addParameter("taskName", XMLType.SOAP_STRING, ParameterMode.IN);

			call.setReturnType(XMLType.SOAP_MAP, Map.class);
			call.setUseSOAPAction(true);

			// The page argument is always "0", so only the first page of results is requested.
			Map records = (Map) call.invoke(new Object[] { "0", projectNo, taskName });

			// Entries are read with Integer keys from 1 to size()-1. Example: a map of size 4
			// yields the entries under keys 1, 2 and 3.
			for (int i = 1; i < records.size(); i++) {
				Map record = (Map) records.get(i);

				// If a field is missing, toString throws. The catch below then logs the error and
				// returns the tasks built so far.
				String name = record.get("ELEMENT_NAME").toString();
				String parentName = record.get("PARENT_NAME").toString();
				String latestBaseLineStart = record.get("LATEST_BL_START").toString();
				String latestBaseLineFinish = record.get("LATEST_BL_FINISH").toString();

				PlanTask planTask = new PlanTask();
				planTask.name = name;
				planTask.parentName = parentName;
				planTask.latestBaseLineStart = latestBaseLineStart;
				planTask.latestBaseLineFinish = latestBaseLineFinish;
				planTasks.add(planTask);
			}
			return planTasks;
		} catch (Exception e) {
			logger.error("从PDM接口获取数据失败", e);
		}
		return planTasks;
	}

	// 服务地址模板，className 会被替换为具体服务名
	String url = "http://203.0.113.2:80/example/pdms/services/className?wsdl";

	public String getWebServiceUrl(String className) {
		// replaceFirst swaps the placeholder segment in url for the service name. Example:
		// "QueryProjectPlanInfo" gives .../services/QueryProjectPlanInfo?wsdl.
		return url.replaceFirst("className", className);
	}

	private static String getToday() {
		// The date is formatted with the default time zone, as in the output file name.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(new Date());

		return today;
	}
}
