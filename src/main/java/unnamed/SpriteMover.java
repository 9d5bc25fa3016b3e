/*
 * Moves a NamedSprite toward a destination in fixed-point steps and picks its animation frames
 * from a cache keyed by direction and state. startMove needs target and pathTarget set first. It
 * checks that the sprite occupies the target cell and works out step sizes scaled by tileSize
 * (1000). updateMove is then called repeatedly until it returns true: each call advances the
 * scaled position, rounds it through toCell, and moves the sprite by the change. It also calls the
 * tile map's move with pathTarget, either at the start or on arrival, and shifts the view when the
 * sprite leaves it.
 */
package unnamed;

import java.util.Hashtable;

public class SpriteMover {

    // sprite物体
    private NamedSprite sprite;
    // 移动速度
    private int speed = tileSize;
    // 时间间隔
    private int interval = 1;
    // 帧动画序列
    private int[] frameSequence = null;
    // 帧缓存
    private Hashtable frameCache = new Hashtable();
    // 瓦片大小
    public static int tileSize = 1000;
    // 动画方向
    private int direction;
    // 动画状态
    private int state = -1;
    // 目标格点
    private int []target=new int[3];
    // 路径目标
    private int[] pathTarget=null;
    // 移动状态
    private boolean moving=false;
    // 帧序号
    private int frameIndex=0;
    //目标位置
    private Point destPoint =new Point();
    //当前位置
    private Point currentPoint =new Point();
    //x轴上的距离步长
    private int stepX;
    //y轴上的距离步长
    private int stepY;
    //上一次的距离
    private int lastDist;
    //最新一步所在的网格
    private Point lastCell =null;
    //开始移动时已释放路径目标格
    private boolean needsReset;

    /**
     * Keeps the sprite whose frames and position this class changes.
     */
    public SpriteMover(NamedSprite sprite) {
        this.sprite = sprite;
    }

    //设置速度
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    //得到当前的帧序号

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * On reaching Integer.MAX_VALUE the counter restarts, so the next value is 1 and it never
     * overflows.
     */
    public void advanceFrame() {
        if (frameIndex == Integer.MAX_VALUE) {
            frameIndex = 0;
        }
        frameIndex++;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    public int getDirection() {
        return direction;
    }

    public int getState() {
        return state;
    }

    public void setFrameSequence(int[] frame) {
        if (frame == null) {
            return;
        }
        // A null sequence is ignored and the current one is kept.
        frameSequence = frame;
        sprite.setFrameSequence(frameSequence);
    }

    public void cacheSequence(int direction, int state, int[] sequence) {
        // Cache key is "direction-state". For example (3, -1) gives "3--1". A later put with the
        // same pair replaces the earlier sequence.
        frameCache.put(new StringBuffer().append(direction).append("-").append(state).toString(), sequence);
    }

    public int[] getCachedSequence(int direction, int state) {
        return (int[]) frameCache.get(new StringBuffer().append(direction).append("-").append(state).toString());
    }

    /**
     * The animation changes only when a sequence is cached for the new pair. Otherwise the call is
     * silently ignored.
     */
    public void setAnimation(int direction, int state) {
        int[] sequence = getCachedSequence(direction, state);
        if (sequence != null) {
            this.direction = direction;
            this.state = state;
            frameSequence = sequence;
            sprite.setFrameSequence(frameSequence);
        }
    }

    /**
     * Changes the direction but keeps the current state, and only if a sequence is cached for that
     * pair; setState works the same way for the state.
     */
    public void setDirection(int direction) {
        int[] sequence = getCachedSequence(direction, state);
        if (sequence != null) {
            this.direction = direction;
            frameSequence = sequence;
            sprite.setFrameSequence(frameSequence);
        }
    }

    public void setState(int state) {
        int[] sequence = getCachedSequence(direction, state);
        if (sequence != null) {
            this.state = state;
            frameSequence = sequence;
            sprite.setFrameSequence(frameSequence);
        }
    }

    public int[] getTarget() {
        return target;
    }

    /**
     * Sets the cell that startMove checks the sprite occupies; it also creates pathTarget as zeros
     * if it does not exist yet.
     */
    public void setTarget(int x, int y, int z) {
    	  if (pathTarget == null) {
                  pathTarget = new int[3];
              }
        target[0] = x;
        target[1] = y;
        target[2] = z;
    }

    public int[] getPathTarget() {
        return pathTarget;
    }

    public void clearPathTarget() {
        pathTarget = null;
    }

    public void setPathTarget(int x, int y,int z) {
        if(pathTarget == null){
            pathTarget = new int[3];
        }
        pathTarget[0] = x;
        pathTarget[1] = y;
        pathTarget[2] = z;       
    }
    //开始向路径目标移动
    public void startMove() {
    	//sprite不在目标格中时不移动
    	try {
    		// Movement starts only when the tile map cell at target holds this sprite; a null
    		// anywhere along that chain cancels it too.
    		if (!sprite.actor.getTileMap().cellAt(target[0], target[1], target[2]).contains(sprite)) {
                return;
            }
    		
		} catch (NullPointerException e) {
			return;
		}
        //获取目标格点位置
       Point targetCell=sprite.hitTest(getPathTarget()[0], getPathTarget()[1],getPathTarget()[2]);
    	   destPoint.copyFrom(targetCell);
        //当前位置，按tileSize放大
       currentPoint.setPosition(sprite.getX() * tileSize, sprite.getY() * tileSize);
    	int dirX = 0;
        int dirY = 0;
        int dx = destPoint.getX() - sprite.getX();
        int dy = destPoint.getY() - sprite.getY();
        if (dx != 0) {
            dirX = dx / Math.abs(dx);
        }
        if (dy != 0) {
            dirY = dy / Math.abs(dy);
        }
        //距离较大的方向取整步长，另一方向按比例
        if (Math.abs(dx) > Math.abs(dy)) {
            stepX = dirX * speed;
            stepY = Math.abs(speed * dy / dx) * dirY;
        } else {
            stepY = dirY * speed;
            // With dx and dy both 0 the sprite is there already: no step.
            stepX = dy == 0 ? 0 : Math.abs(speed * dx / dy) * dirX;
        }
        // When pathTarget lies right of or below target, the tile map move runs now and needsReset
        // stops updateMove from repeating it. Otherwise the tile map move runs on arrival.
        if (( pathTarget[0] > target[0]) ||( pathTarget[1] > target[1])) {
            sprite.actor.getTileMap().move(sprite, pathTarget, false);
            needsReset = true;
        } else {
            needsReset = false;
        }
        // lastDist -1 tells the first updateMove call that there is no earlier distance.
        lastDist = -1;
        lastCell = null;
        moving = true;
    }

    /**
     * Returns false while stepping and true on arrival or when not moving. The sprite snaps to
     * destPoint when the position one step further would be farther away, or when it is already
     * there. Example: destination x 3 from 0 at speed 1000 moves by 1 on the first two calls. On
     * the third call the distance is 0, so it snaps the last 1 and stops.
     */
    public boolean updateMove() {
        boolean move = true;
        if (moving) {
            if (lastCell == null) {
                lastCell = new Point(sprite.getX() ,sprite.getY());
            }
            currentPoint.x += stepX;
            currentPoint.y += stepY;
            Point movedCell = toCellPoint(currentPoint);
            int originalDist;
            if(lastDist < 0){
                    originalDist = distanceSquared(destPoint,movedCell);
            }else{
                    originalDist = lastDist;
            }
            lastDist = distanceSquared(destPoint, toCell(currentPoint.x + stepX, currentPoint.y + stepY));
            int vx,vy;
            if (lastDist <= originalDist && originalDist!=0) {
                vx=movedCell.getX()-lastCell.x;
                vy=movedCell.getY()-lastCell.y;
                sprite.move(vx, vy);
                move=false;
            } else {
            		//下一步不再接近目标，直接到达目标
                    vx=destPoint.x-lastCell.x;
                    vy=destPoint.y-lastCell.y;
                    sprite.move(vx, vy);
                    if (needsReset == false) {
                        //释放路径目标格
                        sprite.actor.getTileMap().move(sprite,pathTarget,false);
                    }
                    moving = false;
                    move = true;
            }
            // For an active sprite whose centre has left the viewport, the whole scene is shifted
            // back by the same delta.
            if (sprite.isActive()){
                if (sprite.actor.getViewport() != null) {
                    if (!sprite.actor.getViewport().fitsWithin(movedCell.getX()+sprite.getWidth()/2,
                                             movedCell.getY()+sprite.getHeight()/2)) {
                        //中心点不在视图内时反向移动视图
                        sprite.actor.moveAll(-vx, -vy);
                    }
                }
            }
            
            lastCell.copyFrom(movedCell);    
        }
        return move;
    }
    //两点距离的平方
    private int distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }
   
    /**
     * Rounds a scaled coordinate to the nearest unit by its first digit after the unit: with
     * tileSize 1000, 2560 gives 3 and 2499 gives 2.
     */
    private Point toCell(int tileX, int tileY) {
        int x, y;
        //按tileSize四舍五入到格点
        if (((tileX / (tileSize / 10)) % 10) >= 5) {
            x = tileX / tileSize + 1;
        } else {
            x = tileX / tileSize;
        }
        if (((tileY / (tileSize / 10)) % 10) >= 5) {
            y = tileY / tileSize + 1;
        } else {
            y = tileY / tileSize;
        }
        return new Point(x, y);
    }

    private Point toCellPoint(Point position) {
        return this.toCell(position.x, position.y);
    }
}
