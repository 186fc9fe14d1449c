package syn.seas;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stub.TestStandIns;
import syn.zhcs.Application;

public class SynSeasAppTest {

	@Test
	public void departmentsAndTestTypeAreParsedFromChangedApplications() throws Exception {
		TestStandIns.reset();
		File data = Files.createTempDirectory("seas").toFile();
		Files.write(new File(data, "seas_apps.txt").toPath(), Arrays.asList(
				"UPDATE_DATE\tAPP_SHORTNAME\tAPP_CHNAME\tAPP_TEST_DEPT\tAPP_DEVELOP_DEPT\tAPP_STATUS",
				"2026-01-01\tOLD\t旧应用\t珠海测试部按应用\t北京开发一部\t0",
				"2026-12-01\tCIS\t客户信息系统\t珠海测试部按应用\t北京开发一部\t0",
				"2026-12-01\tA1\t应用一\t上海测试部按业务\t数据中心(上海)\t0",
				"2026-12-01\tA2\t应用二\t珠海测试部按应用\t上海开发三部(100%)\t0",
				"2026-12-01\tA3\t应用三\t软件开发中心北京测试部\t北京开发二部\t0"), StandardCharsets.UTF_8);
		System.setProperty("stub.data", data.getPath());
		ArrayList apps;
		try {
			SynSeasApp syn = new SynSeasApp();
			syn.createZhcsConn();
			syn.createAdminMailer();
			apps = syn.getNewApplications("2026-06-01");
		} finally {
			System.clearProperty("stub.data");
		}
		// OLD changed before the last update date and CIS is known: neither comes back
		List<String> parsed = new ArrayList<String>();
		for (Object o : apps) {
			Application app = (Application) o;
			parsed.add(app.name_eng + "|" + app.devDept + "|" + app.testDept + "|" + app.testType);
		}
		// A1 and A2 lose their development department, written as 数据中心(上海) and 上海开发三部(100%); A1's
		// 上海测试部按业务 yields 上海测试部 with type 按项目, and A3's 软件开发中心北京测试部 yields no test department or
		// type.
		assertEquals(Arrays.asList("A1||上海测试部|按项目", "A2||珠海测试部|按应用", "A3|北京开发二部||"), parsed);
	}
}
