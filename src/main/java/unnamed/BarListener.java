package unnamed;

/**
 * Receives BarEvent objects that ScoreBar sends when value or score runs out.
 */
public interface BarListener {
    /**
     * 接口方法：处理进度条或其他组件触发的事件
     * @param event 包含事件信息的 BarEvent 对象
     */
    public void onBarEvent(BarEvent event);
}
