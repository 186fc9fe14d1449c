package tool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

import stub.TestStandIns;

public class ProjectPlanTest {

	@Test
	public void plansOfTheListedVersionsAreExported() throws Exception {
		TestStandIns.reset();
		ProjectPlan.main(new String[0]);

		// The project P2026-002 is tested by 测试二组, and its version-management task appears on two
		// rows.
		assertEquals(Arrays.asList(
				"项目名称|项目编号|主测组|上级任务|任务|基准开始时间|基准完成时间",
				"支付清算改造|P2026-002|测试二组|测试阶段|系统测试|2026-07-01|2026-08-15",
				"支付清算改造|P2026-002|测试二组|版本管理|系统测试封版|2026-08-16|2026-08-20",
				"支付清算改造|P2026-002|测试二组|版本管理|系统测试封版|2026-08-16|2026-08-20"), read("V2026.06"));
		// An empty main test group comes back as an empty cell, not as a missing one.
		assertEquals(Arrays.asList(
				"项目名称|项目编号|主测组|上级任务|任务|基准开始时间|基准完成时间",
				"柜面系统优化|P2026-003||开发阶段|系统联调|2026-09-01|2026-09-20",
				"柜面系统优化|P2026-003||版本管理|代码封版|2026-09-25|2026-09-26"), read("V2026.09"));
		// V2026.12 has no project: the header alone
		assertEquals(1, read("V2026.12").size());
	}

	private static List<String> read(String version) throws Exception {
		// The file name carries today's date, so the check only finds files exported on the same
		// day it runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File file = new File("结果文件/项目计划[" + version + "](" + today + ").xls");
		HSSFSheet sheet = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(file))).getSheetAt(0);
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			HSSFRow row = sheet.getRow(r);
			// Each row joins the text of cells 0 to 6 with '|', so all seven cells are read as
			// strings.
			StringBuilder text = new StringBuilder(row.getCell((short) 0).getRichStringCellValue().getString());
			for (short c = 1; c < 7; c++) {
				text.append('|').append(row.getCell(c).getRichStringCellValue().getString());
			}
			rows.add(text.toString());
		}
		// Deleting the file after reading keeps later runs from finding stale output.
		file.delete();
		return rows;
	}
}
