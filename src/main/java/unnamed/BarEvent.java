package unnamed;

/**
 * ScoreBar sends type 1 level 2 when value empties, and type 3 level 3 at score 0.
 */
public class BarEvent {
    // 事件类型（数字映射）
    private int type;

    // 事件级别 数字/ 优先级
    private int level;

    // 事件载荷
    private Object payload = null;


    /**
     * level stays 0 with this constructor.
     */
    public BarEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public BarEvent(int type, int level, Object payload) {
        this(type, payload);
        this.level = level;
    }


    public int getLevel() {
        return this.level;
    }
}
