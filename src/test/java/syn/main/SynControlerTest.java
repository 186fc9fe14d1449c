/*
 * Runs one full sync over the sample data in @BeforeClass, then checks the rows it left. The
 * checks cover step status, new versions and their parameters, new applications and the admin
 * mail, the new and the updated project, and derived function points and bug targets. The tests
 * only read, so they share that one run and their order does not matter.
 */
package syn.main;

import static org.junit.Assert.assertEquals;
import static stub.TestStandIns.rows;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.TestStandIns;
import syn.SynBasic;

/**
 * One sync run over the sample data of stubs/data: two new PDM versions, three SEAS applications
 * (one known, one from a 数据中心 department), a new PDM project with three applications and a
 * known one whose plan version changed and that gained an application.
 */
public class SynControlerTest {

	/**
	 * The admin's mails in insertion order: index 0 lists the new applications, 1 and 2 are the
	 * notices about the known project.
	 */
	static final String ADMIN_MAIL = "select sendmemo from gmss_sendtable where receiver like '李华%' order by id";

	@BeforeClass
	public static void runSync() throws Exception {
		TestStandIns.reset();
		SynControler.main(new String[0]);
	}

	@Test
	public void allStepsSucceedToday() throws Exception {
		String today = SynBasic.getToday();
		// Status 0 together with today's date marks every step as successful.
		assertEquals(Arrays.asList("SYN_APPLICATION|0|" + today, "SYN_PROJECTINFO|0|" + today, "SYN_VERSION|0|" + today),
				rows("select step_name, status, lastUpdateDate from rpm_syn_steps order by step_name"));
	}

	@Test
	public void newVersionsAreAdded() throws Exception {
		assertEquals(Arrays.asList("V2026.06", "V2027.03", "V2027.03M"),
				rows("select version_name from ams_version order by version_id"));
		assertEquals(Arrays.asList("V2027.03|系统同步", "V2027.03M|系统同步"),
				rows("select parm_value, remark from ctp_pm_parameter where parm_type='version' order by parm_id"));
		// The version gets four application rows, each for a different application.
		assertEquals(Arrays.asList("4|4"),
				rows("select count(*), count(distinct appl_id) from ams_vapplication where version='V2027.03'"));
	}

	@Test
	public void newApplicationsAreAddedAndMailed() throws Exception {
		// The application that already existed is not inserted a second time.
		assertEquals(Arrays.asList("1"), rows("select count(*) from ctp_pm_application where engname_rpm='CIS'"));
		// Ids from 1000 are the newly added applications; the one whose development department
		// belongs to 数据中心 keeps a null dev_dept.
		assertEquals(Arrays.asList("DWH|null|上海测试部|按项目", "CRM|珠海开发二部|珠海测试部|按应用"),
				rows("select engname_rpm, dev_dept, test_dept, appl_sort from ctp_pm_application where appl_id>=1000 order by appl_id"));
		assertEquals("【" + SynBasic.getToday() + "】新增应用信息[数量:2]\nDWH:数据仓库\nCRM:客户关系管理\n", rows(ADMIN_MAIL).get(0));
	}

	@Test
	public void newProjectIsAdded() throws Exception {
		// The new project takes id 1000 and syn_id 1.
		assertEquals(Arrays.asList("1000|新一代客户服务平台|新建|ZH-101|V2026.06|北京开发一部|珠海测试部|规划|2027-03-15|1"),
				rows("select project_id, project_name, status, icbc_num, version, coding_dept, test_dept, workpoint_sourse,"
						+ " to_char(lastversion_date,'yyyy-mm-dd'), syn_id from ctp_pm_projectinfo where task_num='P2027-001'"));
		// Type 1 is the main test department; the co-testing departments are stored with type 2.
		assertEquals(Arrays.asList("珠海测试部|1", "上海测试部|2", "北京测试部|2"),
				rows("select dept, type from pm_testmanager where project_id=1000 order by type, dept"));
		// The new project also gets a milestone row with both flags set and a dptool_sq row with
		// status 0.
		assertEquals(Arrays.asList("1|1|0"), rows("select r.rely_flag, r.risk_flag, d.status from riskms_milestone r, dptool_sq d"
				+ " where r.project_id=1000 and d.project_id=1000"));
		assertEquals(Arrays.asList("F-ACC:账务系统|珠海测试部|Delphi估算", "F-CIS:客户信息系统|测试一组|null", "F-PAY:支付系统|上海测试部|null"),
				rows("select projappl_name, testteam, remarks from ctp_pm_projappl where project_id=1000 order by projappl_id"));
	}

	@Test
	public void knownProjectIsUpdatedAndMailed() throws Exception {
		// The known project takes the changed plan version.
		assertEquals(Arrays.asList("V2027.03|1"), rows("select version, syn_id from ctp_pm_projectinfo where task_num='P2026-002'"));
		assertEquals(Arrays.asList("F-PAY:支付系统|测试二组", "F-LOAN:贷款系统|北京测试部"),
				rows("select projappl_name, testteam from ctp_pm_projappl where project_id=500 order by appl_id"));
		// subList(1, 3) skips the application mail and takes the two notices about the known
		// project: version change, then new application.
		assertEquals(Arrays.asList(
				"项目:[支付清算改造]编号[P2026-002] 计划版本发生变更，新版本:[V2027.03],请核对确认，谢谢",
				"项目:支付清算改造 编号:[P2026-002]新增如下应用信息，请及时进行核对调整\nF-LOAN:贷款系统 北京测试部;\n"),
				rows(ADMIN_MAIL).subList(1, 3));
	}

	/**
	 * A stored system-test begin date is kept, an empty report date is filled from PDM, and an
	 * absent last-version date stays null.
	 */
	@Test
	public void updateFillsOnlyEmptyDates() throws Exception {
		// PDM sends 2026-08-01 / 2026-09-30 / nothing; the stored 2026-07-01 stays.
		assertEquals(Arrays.asList("2026-07-01|2026-09-30|null"),
				rows("select to_char(sys_test_begin,'yyyy-mm-dd'), to_char(report_date,'yyyy-mm-dd'),"
						+ " to_char(lastversion_date,'yyyy-mm-dd') from ctp_pm_projectinfo where project_id=500"));
	}

	/**
	 * Totals follow from the application rows: workpoint 345.5 is 300 planned points plus ACC's
	 * 45.5, and proj_app_fp 305 is 100 + 150 + 55. The department sums take only CIS and ACC: 120
	 * + 45.5 = 165.5 and 100 + 55 = 155.
	 */
	@Test
	public void functionPointsAreConverted() throws Exception {
		// 300 planned points over 250 application points: rate 1.2; Delphi workload 2.5 is 55 points, worth 45.5
		assertEquals(Arrays.asList("F-ACC:账务系统|45.50|0.00|55.00", "F-CIS:客户信息系统|120.00|100.00|0.00", "F-PAY:支付系统|180.00|150.00|0.00"),
				rows("select projappl_name, workpoint, ori_fp, ori_dp from ctp_pm_projappl where project_id=1000 order by projappl_id"));
		// dept_* count only the applications tested by 珠海测试部's teams (CIS and ACC)
		assertEquals(Arrays.asList("345.5|55.0|300.0|165.5|45.5|120.0|305.0|155.0"),
				rows("select workpoint, proj_delphi_fp, proj_function_fp, dept_workpoint, dept_delphi_fp, dept_function_fp,"
						+ " proj_app_fp, dept_app_fp from ctp_pm_projectinfo where project_id=1000"));
	}

	/**
	 * The expected values equal workpoint times a rate per testing department: 2 and 0.5 for 珠海测试部
	 * (91 = 45.5 × 2, 60 = 120 × 0.5), 1.5 and 0.4 for 上海测试部 (270 = 180 × 1.5, 72 = 180 × 0.4).
	 */
	@Test
	public void bugTargetsUseTheTestingTeamsRates() throws Exception {
		// CIS and ACC are tested by 珠海测试部 (d rates), PAY by 上海测试部 (c rates) of version V2026.06
		assertEquals(Arrays.asList("F-ACC:账务系统|91.00|91.00|22.75|22.75", "F-CIS:客户信息系统|240.00|240.00|60.00|60.00",
				"F-PAY:支付系统|270.00|270.00|72.00|72.00"),
				rows("select projappl_name, oribugnum, newbugnum, s_oribugnum, s_newbugnum from ctp_pm_projappl"
						+ " where project_id=1000 order by projappl_id"));
	}
}
