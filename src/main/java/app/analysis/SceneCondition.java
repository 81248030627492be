package app.analysis;

/**
 * 描述:处理场景时中针对全局的策略条件
 */
public interface SceneCondition {
    /**
     * @param action 场景配置
     * @return 是否拦截
     */
    boolean check(SceneConfigBase action);
}
