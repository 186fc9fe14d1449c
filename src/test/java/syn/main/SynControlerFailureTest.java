package syn.main;

import static org.junit.Assert.assertEquals;
import static stub.TestStandIns.rows;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

import stub.TestStandIns;
import syn.util.DBConn;

public class SynControlerFailureTest {

	@Test
	public void failedVersionStepIsMarkedAndMailedAndStopsTheRun() throws Exception {
		TestStandIns.reset();
		TestStandIns.stopSoap();
		try {
			SynControler.main(new String[0]);
		} finally {
			TestStandIns.startSoap();
		}
		// Only SYN_VERSION gets status 3; the other steps keep their seeded status 1 and date, so
		// none of them ran after the failure.
		assertEquals(Arrays.asList("SYN_APPLICATION|1|2011-01-01", "SYN_PROJECTINFO|1|2011-01-01", "SYN_VERSION|3|2011-01-01"),
				rows("select step_name, status, lastUpdateDate from rpm_syn_steps order by step_name"));
		assertEquals(Arrays.asList("张明/珠海测试部/软件开发中心/ICBC|更新版本信息出错"),
				rows("select receiver, sendmemo from gmss_sendtable"));
		// Only the seeded version row remains.
		assertEquals(Arrays.asList("1"), rows("select count(*) from ams_version"));
	}

	@Test
	public void failedProjectIdReadFailsTheStepAndWritesNothing() throws Exception {
		TestStandIns.reset();
		Connection conn = new DBConn().conn();
		// Dropping the project id sequence makes reading a new project id fail inside the project
		// step.
		conn.createStatement().execute("drop sequence CTP_PM_SQ_PROJID");
		conn.close();
		SynControler.main(new String[0]);
		assertEquals(Arrays.asList("SYN_PROJECTINFO|3|2011-01-01"),
				rows("select step_name, status, lastUpdateDate from rpm_syn_steps where step_name='SYN_PROJECTINFO'"));
		assertEquals(Arrays.asList("0"), rows("select count(*) from ctp_pm_projectinfo where task_num='P2027-001'"));
		assertEquals(Arrays.asList("项目信息出错"), rows("select distinct sendmemo from gmss_sendtable where sendmemo like '项目%出错'"));
	}
}
