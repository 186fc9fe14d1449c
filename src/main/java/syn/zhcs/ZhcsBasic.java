package syn.zhcs;

import syn.SynBasic;

/**
 * 同步到内管系统（C2MS）的基类
 */
public class ZhcsBasic extends SynBasic {

}
