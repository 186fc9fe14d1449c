package syn.util;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 邮件
 */
public class Mailer {
	
	//标题
	private String title = null;
	
	//内容
	private String memo = null;
	
	//接收者列表
	private ArrayList<String> receivers = new ArrayList<String>();
	
	//系统英文简称
	private String sys = null;
	
	//C2MS数据库连接
	private Connection zhcsConn = null;
	
	//插入邮件statement
	Statement sm_send = null;
	
	public Mailer(Connection zhcsConn) throws SQLException
	{ 
		this.zhcsConn = zhcsConn;
		sm_send = zhcsConn.createStatement();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	public void setReceiver(String receiver)
	{
		// Null or empty receivers are ignored. Duplicates are kept and each gets its own row.
		if(receiver==null || "".equals(receiver))
			return ;
		
		receivers.add(receiver);
	}
	
	public void removeReceiver(String receiver)//remove the receiver which not exist, do nothing.
	{
		for(int i=0; i<receivers.size(); i++){
			String rec = receivers.get(i);
			// Only the first matching entry is removed.
			if(rec.equals(receiver)){ receivers.remove(i); break; }
		}
	}
	
	public void setSystem(String sys)
	{
		this.sys = sys;
	}
		
	//send email
	public int send()
	{
		String sql_send = "";
		
		// Returns -5 if the statement is closed, -1 with no title, -2 with no receivers, -3 with
		// no connection, -4 if an insert failed, and 0 if all rows were inserted.
		if(sm_send==null)
			return -5;
		if(title==null)
			return -1;
		if(receivers.size()==0)
			return -2;
		if(zhcsConn==null) 
			return -3;
		
		// One row is inserted per receiver. On the first SQL failure the rest are skipped and
		// earlier rows stay.
		for(int i=0; i<receivers.size(); i++){
			//insert info into table
			sql_send = new StringBuilder("insert into ctp.gmss_sendtable (ID, SENDER, SENDPLACE, RECEIVER, REC_TYPE, STATUS, FAILTIMES, TIMESTAMP1, TITLE, SENDMEMO)")
					.append("values (ctp.mailsql.nextval, '1', '").append(sqlText(sys))
					.append("', '").append(sqlText(receivers.get(i)))
					.append("', 0, 0, 0, systimestamp , '").append(sqlText(title))
					.append("', '").append(sqlText(memo)).append("')").toString();
			try{
				sm_send.execute(sql_send);
			}catch (SQLException e){
				e.printStackTrace();
				return -4;
			}
		}

		return 0;
	}
	
	//转义SQL字符串中的单引号
	private static String sqlText(Object value) {
		// Doubles single quotes, so a'b becomes a''b. Null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	public int send(String memo)
	{
		this.memo = memo;
		return send();
	}

	/**
	 * 调用本函数发送邮件，邮件内容将自动加入日期；内容超过2500字节(GBK)时分多封发送
	 * @throws UnsupportedEncodingException 
	 */
	public void send(String headline, ArrayList msgs) throws UnsupportedEncodingException {

		String today = getToday();
		
		// An empty list still sends a header-only memo with count 0.
		if (msgs.size() == 0 ) {
			
			setMemo(new StringBuilder("【").append(today).append("】").append(headline).append("[数量:").append(msgs.size()).append("]")
					.toString());
			
			send();
			
			return;
		}
		
		// Title and receivers must already be set, because this only builds the memo.
		String memo = "【"+today+"】"+headline+"[数量:"+msgs.size()+"]"+"\n";
		
		for (int i=0; i<msgs.size(); i++) {
			
			String msg = (String)msgs.get(i);
			
			int len_memo = memo.getBytes("GBK").length;
			int len_msg = msg.getBytes("GBK").length;
			// Example: a 2400-byte memo and a 300-byte message give len0 100. The whole characters
			// in the first 100 bytes end this mail and the rest start the next, so no character is
			// cut in two. A message is split at most once, and the marker comes on top of the 2500
			// bytes. The message's line break counts too, so the memo never passes 2500 bytes before
			// a split.
			if(len_memo + len_msg + 1 > 2500){
				int len0 = 2500-len_memo;
				int cut = 0;
				while (cut < msg.length() && msg.substring(0, cut + 1).getBytes("GBK").length <= len0) cut++;
				String part = msg.substring(0, cut);
				memo = new StringBuilder(memo).append(part).append("\n").toString();
				
				
				setMemo(new StringBuilder(memo).append("\n(未完待续)").toString());
				send();
	
				memo = new StringBuilder("【").append(today).append("】").append(headline).append("[数量:").append(msgs.size()).append("]").append("(续):\n")
						.append(msg.substring(cut)).append("\n").toString();
			}
			else memo = new StringBuilder(memo).append(msg).append("\n").toString();
		}
		
		setMemo(memo);
		send();
	}

	/**
	 * 取得今天日期yyyy-MM-dd<p>
	 */
	private String getToday() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(new Date());
		return today;
	}
	
	/**
	 * 关闭发送邮件资源<p>
	 */
	public void close() {
		if(sm_send != null) try {
			sm_send.close();
		}catch(SQLException e) {
			e.printStackTrace();
		}
		// Later send() calls return -5.
		sm_send = null;
	}
}
