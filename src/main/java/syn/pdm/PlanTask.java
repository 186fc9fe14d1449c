package syn.pdm;

/**
 * 计划执行表的一行
 */
public class PlanTask {
	/** 计划执行 行名 */
	public String name;

	/** 上级行名 */
	public String parentName;

	/** 基准开始时间 */
	public String latestBaseLineStart;

	/** 基准完成时间  */
	public String latestBaseLineFinish;

}
