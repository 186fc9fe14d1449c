/*
 * Reads the versions changed since the last update date of the SYN_VERSION step and adds, with its
 * type, each one whose name C2MS does not hold yet. Failures of the SOAP call propagate to the
 * caller.
 */
package syn.pdm;

import java.util.ArrayList;
import java.util.Map;

import syn.zhcs.Version;

/**
 * 
 * 从PDM同步版本信息到C2MS<p>
 * 
 */
public class SynPdmVersion extends SynPdmBasic {
	
	/**
	 * 同步上次更新日期以来的新版本，接口调用失败时抛出异常
	 */
	public void syn_version() throws Exception {
		String lastUpdateDate = getLastUpdateDate("SYN_VERSION");
		
		ArrayList<Map> records = getRecords("QueryVersionInfo", "getVersionInfo", "lastUpdateDate", lastUpdateDate);
		
		for (int i = 0; i < records.size(); i++) {
			Map record = records.get(i);
			String versionName = getField(record, "VERSION_NAME");
			
			//C2MS已有该版本
			if (Version.hasVersion(versionName)) {
				continue;
			}
			
			Version version = new Version();
			version.versionName = versionName;
			version.versionType = getField(record, "VERSION_TYPE");
			version.addNewVersion();
		}
	}
}
