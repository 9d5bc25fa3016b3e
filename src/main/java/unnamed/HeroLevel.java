/*
 * Player sprite that builds animation sequences for four facings and three controller states, then
 * turns direction presses into facing changes. A run of presses in the facing it already has calls
 * handleTouch on the neighbouring cell. moveHero drives this: it ignores input while the
 * controller is moving and uses the streak counter to decide when a repeated press triggers
 * handleTouch.
 */
package unnamed;

public class HeroLevel
extends NamedSprite {
    
    private final int speed = 2;
    
    /**
     * Counts consecutive presses in the current facing; a touch needs it above 2.
     */
    private int streak;
    
    public HeroLevel() {
        super("Hero",ImageLoader.getCachedImage("hunt/man.png"),33,32);
        setActive(true);
        getController().setInterval(2);
        // tileSize*6/2 gives tileSize*3, so a tileSize of 16 yields 48.
        getController().setSpeed(SpriteMover.tileSize*6/speed);
        // The first argument takes the same values 1, 3, 5 and 7 that moveHero passes to
        // setDirection. The second is a controller state: state 1 holds one still frame per facing
        // and state 2 holds a four-frame cycle.
        getController().cacheSequence(1,1,new int[]{3});
        getController().cacheSequence(1,2,new int[]{3,4,3,5});
        getController().cacheSequence(3,1,new int[]{6});
        getController().cacheSequence(3,2,new int[]{6,7,6,8});
        getController().cacheSequence(7,1,new int[]{9});
        getController().cacheSequence(7,2,new int[]{9,10,9,11});
        getController().cacheSequence(5,1,new int[]{0});
        getController().cacheSequence(5,2,new int[]{0,1,0,2});
        // State 3 shows one frame for four entries and the next for eight, twelve entries in all.
        getController().cacheSequence(5,3,new int[]{
            18,18,18,18,
            19,19,19,19,
            19,19,19,19
        });
        getController().cacheSequence(1,3,new int[]{
            14,14,14,14,
            15,15,15,15,
            15,15,15,15
        });
        getController().cacheSequence(3,3,new int[]{
            12,12,12,12,
            13,13,13,13,
            13,13,13,13
        });
        getController().cacheSequence(7,3,new int[]{
            16,16,16,16,
            17,17,17,17,
            17,17,17,17
        });
        // A new hero starts with streak 3, already above the threshold.
        placeAtStart();
        resetStreak();
    }
    
    public void placeAtStart() {
        setOffsetX(-2);
        setOffsetY(-11);
    }
    
    public void resetController() {
        super.resetController();
        // After the superclass reset, state 2 selects the four-frame sequences.
        getController().setState(2);
    }
    
    public void release() {
        super.release();
        // The handler gets the BarEvent before the controller drops back to state 1.
        handler.onBarEvent(
            new BarEvent(1,1,this));
        getController().setState(1);
    }
    
    public void resetStreak() {
        // The next press in the current facing raises this to 4 and calls handleTouch at once.
        streak = 3;
    }

    public void moveHero(int dir) {
        // While moving, direction and streak stay untouched.
        if (getController().isMoving()) {
            return;
        }
        int[] target = getController().getTarget();
        // 2 faces 5 and touches one less in target[1]; 4 faces 3, target[0] minus 1; 32 faces 7,
        // target[0] plus 1; 64 faces 1, target[1] plus 1. target[2] always passes through.
        switch (dir) {
        case 2:
            if(getController().getDirection()==5) {
                streak++;
                // After a turn the streak is 0, so presses go 1, 2, 3 and only the third repeated
                // press touches. Since nothing resets the streak afterwards, each later press
                // touches too.
                if(streak>2) {
                    handleTouch(
                        target[0],
                        target[1]-1,
                        target[2]);
                }
            } else {
                // A press in a new direction only turns the hero and restarts the count.
                streak = 0;
            }
            getController().setDirection(5);
            break;
        case 4:
            if(getController().getDirection()==3) {
                streak++;
                if(streak>2) {
                    handleTouch(
                        target[0]-1,
                        target[1],
                        target[2]);
                }
            } else {
                streak = 0;
            }
            getController().setDirection(3);
            break;
        case 32:
            if(getController().getDirection()==7) {
                streak++;
                if(streak>2) {
                    handleTouch(
                        target[0]+1,
                        target[1],
                        target[2]);
                }
            } else {
                streak = 0;
            }
            getController().setDirection(7);
            break;
        case 64:
            if(getController().getDirection()==1) {
                streak++;
                if(streak>2) {
                    handleTouch(
                        target[0],
                        target[1]+1,
                        target[2]);
                }
            } else {
                streak = 0;
            }
            getController().setDirection(1);
            break;
        }
    }
}
