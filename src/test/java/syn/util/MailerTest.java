/*
 * Sends 150 short lines through Mailer into gmss_sendtable and checks the GBK byte-length split.
 * The body becomes two memos, the first marked as continued and the second headed as a
 * continuation.
 */
package syn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.TestStandIns.rows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stub.TestStandIns;

public class MailerTest {

	@Test
	public void longListIsSplitAt2500GbkBytes() throws Exception {
		TestStandIns.reset();
		Connection conn = new DBConn().conn();
		Mailer mailer = new Mailer(conn);
		mailer.setTitle("标题");
		mailer.setReceiver("张明");
		mailer.setSystem("系统");
		ArrayList<String> msgs = new ArrayList<String>();
		// 150 lines of this length exceed one memo's byte limit, so exactly one split is expected.
		for (int i = 0; i < 150; i++) {
			msgs.add("应用'" + i + ":测试应用名称A");
		}
		mailer.send("新增应用信息", msgs);
		mailer.close();
		conn.close();

		List<String> memos = rows("select sendmemo from gmss_sendtable order by id");
		assertEquals(2, memos.size());
		String first = memos.get(0);
		assertTrue(first.endsWith("\n(未完待续)"));
		// Without its continuation marker, the first memo measures 2499 GBK bytes, one under the
		// limit.
		assertEquals(2499, first.substring(0, first.length() - "\n\n(未完待续)".length()).getBytes("GBK").length);
		assertTrue(memos.get(1).contains("新增应用信息[数量:150](续):\n"));
		assertTrue(memos.get(1).endsWith("应用'149:测试应用名称A\n"));
		List<String> lines = Arrays.asList((first + memos.get(1)).split("\n"));
		int whole = 0;
		for (String msg : msgs) {
			if (lines.contains(msg)) whole++;
		}
		// 149 of the 150 lines survive whole across both memos, so exactly one line is cut at the
		// split.
		assertEquals(149, whole);
	}
}
