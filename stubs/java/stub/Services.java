package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the SEAS and PDM web services, served by the SOAP stand-in (StandIns).
 * Each operation reads its data file in stubs/data (a tab-separated table whose first line
 * names the fields; the folder can be changed with -Dstub.data) and answers the rows that
 * match its arguments, as a Map of Integer to a Map of field to value. PDM answers carry a
 * paging header at key 0.
 */
public class Services {

	// SEAS SeasApplySyn: applications changed on or after SYN_DATE, keys 1..n
	public HashMap getWebservice(String SYN_DATE) throws Exception {
		return answer(null, "seas_apps.txt", "UPDATE_DATE", SYN_DATE, null, null);
	}

	// PDM QueryVersionInfo: versions changed on or after lastUpdateDate
	public HashMap getVersionInfo(String beginPage, String lastUpdateDate) throws Exception {
		return answer(beginPage, "pdm_versions.txt", "UPDATE_DATE", lastUpdateDate, null, null);
	}

	// PDM QueryProjectInfo: projects changed on or after lastUpdateDate
	public HashMap getProjectInfo(String beginPage, String lastUpdateDate) throws Exception {
		return answer(beginPage, "pdm_projects.txt", "UPDATE_DATE", lastUpdateDate, null, null);
	}

	// PDM QueryProjectAppInfo: the applications of one project
	public HashMap getProjectAppInfo(String beginPage, String projectNo) throws Exception {
		return answer(beginPage, "pdm_project_apps.txt", null, null, projectNo, null);
	}

	// PDM QueryProjectPlanInfo: the plan tasks of one project whose name holds taskName
	public HashMap getProjectPlanInfo(String beginPage, String projectNo, String taskName) throws Exception {
		return answer(beginPage, "pdm_plan_tasks.txt", null, null, projectNo, taskName);
	}

	/**
	 * Rows of the file whose dateField is on or after since, whose PROJECT_NO equals projectNo and
	 * whose ELEMENT_NAME holds taskName; a null argument does not filter. Without a page (SEAS)
	 * the rows take keys 1..n; with one (PDM) key 0 holds the paging header.
	 */
	private static HashMap answer(String beginPage, String file, String dateField, String since,
			String projectNo, String taskName) throws Exception {
		String dir = System.getProperty("stub.data", "stubs/data");
		List<String> lines = Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8);
		String[] fields = lines.get(0).split("\t");
		HashMap<Integer, HashMap<String, String>> records = new HashMap<Integer, HashMap<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.split("\t", -1);
			HashMap<String, String> record = new HashMap<String, String>();
			for (int i = 0; i < fields.length; i++) {
				record.put(fields[i], i < values.length ? values[i] : "");
			}
			if (since != null && record.get(dateField).compareTo(since) < 0
					|| projectNo != null && !projectNo.equals(record.get("PROJECT_NO"))
					|| taskName != null && !record.get("ELEMENT_NAME").contains(taskName)) {
				continue;
			}
			records.put(records.size() + 1, record);
		}
		if (beginPage != null) {
			HashMap<String, String> page = new HashMap<String, String>();
			page.put("BEGIN_PAGE", beginPage);
			page.put("PAGE_COUNT", "1");
			page.put("RECORD_COUNT", String.valueOf(records.size()));
			records.put(0, page);
		}
		return records;
	}
}
