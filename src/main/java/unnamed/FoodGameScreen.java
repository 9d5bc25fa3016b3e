/*
 * Runs a catch-the-food game: the player runs left and right while five FoodSprites fall, and each
 * catch raises the count for that food's kind. Each render frame recomputes the score, applies
 * input, then either advances play through updateItems or, once the game has ended, removes the
 * player and food one time and shows the result in the score panel. Catching a kind-3 food or
 * holding the pointer on the quit area hits the HealthBar timer with 10000 damage to end play.
 * resume and onRestart both clear the children and rebuild everything through init2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/****************************************
* 吃饭游戏主界面 *
*****************************************/
public class FoodGameScreen extends Panel implements Resettable
{
	
	private Runner player;
	private FoodSprite[] items;  //创建5个随机下落的物品
	/**
	 * Indexed by FoodSprite kind: entries 0 to 2 score and appear in the footer, and a non-zero
	 * entry 3 ends the game.
	 */
	private int[] counts;        //记录4个物品各自被吃的数量
	private int score;           //分数 
	
	private Image background = null;  //背景图
	private Image topImage = null; 	  //顶部图
	private Image bottomImage = null; //底部图
	private Image[] foodImages = new Image[3];  //吃饭图片
	private Image overImage = null;    //结束图片
	private HealthBar timer = null;    //计数器
	private ScorePanel textPanel = new ScorePanel( 3 );	//计分面板
	private boolean resultShown;  //游戏结束并显示结果
	/**
	 * Makes the end-of-game removal of player and food happen only on the first pass; init2 resets
	 * it to 0.
	 */
	private int resultCount;      //显示结果标志    
	
	private DigitFont digitFont;
	private Image scoreImage;            //分数图片
	private char[] digitChars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};  //分数字符
	private int[] digitOffsets = new int[]{0, 8, 18, 28, 38, 49, 59, 69, 79, 89};              //分数图片偏移间距
	
	private Image quitImage;                       //返回按钮图片
	private Bounds quitArea;                         //返回按钮点击区域

	public void resume()
	{

		clearChildren();
		init();

	}

	public void drawChildren( Graphics g )
	{
	
		g.drawImage( topImage , 0 , 0 , Graphics.TOP|Graphics.LEFT );
		g.drawImage( bottomImage , 0 , 235 , Graphics.TOP|Graphics.LEFT );
		g.drawImage( quitImage , 200 , 300 , Graphics.TOP|Graphics.LEFT );
			
		// The three footer icons sit 70 px apart at x 30, 100 and 170, each followed by a drawn ×
		// and its catch count.
		for( int i = 0 ; i < foodImages.length ; i++ )
		{
		
			g.drawImage( foodImages[i] , 30 + i*70 , 280 , Graphics.TOP|Graphics.HCENTER );
			g.setColor(0,0,0);
			g.drawLine( 30 + i*70 + 20 , 290 , 30 + i*70 + 30 , 300 );
			g.drawLine( 30 + i*70 + 30 , 290 , 30 + i*70 + 20 , 300 );
			g.drawString( counts[ i ] +"" , 30 + i*70 + 40 , 285 , Graphics.TOP|Graphics.LEFT );
		
		}
	
		super.drawChildren( g );
	
	}

	public void init()
	{
	
		init2();
	
	}

	public void render( Graphics g )
	{
	
		// The weights are 1, 3 and 5, so 2, 1 and 1 catches give 2 + 3 + 5 = 10.
		score = counts[0] * 1 + counts[1] * 3 + counts[2] * 5;
		
		digitFont.drawString( score +"" , g , 50 , 10 );
		
		if( ( game.getPointer() != null ) && quitArea.fitsWithin( game.getPointer() ) )  //按下返回按钮
			{
			
				timer.applyDamage( 10000 ); 
				
			}
		
		// The switch matches the whole key-state mask, so it reacts only when left or right is the
		// sole key held.
		switch( game.getKeyStates() )
		{
			case GameCanvas.LEFT_PRESSED:
			
				// Holding a direction raises the speed by 1 per frame up to 10, and turning around
				// flips facing and resets the speed to 6; updateItems moves the player by speed
				// times direction.
				if( player.getState() < 10 )
				player.setState( player.getState() + 1 );
				
				if( player.getDirection() != -1 )
				{
				
					player.setFacingRight( false );
					player.setState( 6 );
					
				}
				
			break;
				
			case GameCanvas.RIGHT_PRESSED:
			
				if( player.getState() < 10 )
				player.setState( player.getState() + 1 );
				
				if( player.getDirection() != 1 )
				{
				
					player.setFacingRight( true );
					player.setState( 6 );
					
				}
				
			break;
			
		
		}
		
		if( ( timer.isEmpty() ) || resultShown )  //游戏结束发生的事
			{
			
				if( resultCount == 0 )
				{
				
					removeChild( player );
					
					for( int i = 0 ; i < items.length ; i++ )
					removeChild( items[i] );
					
					resultCount++;
					resultShown = true;
					
				}

			}
			
			else  //游戏进行时的状态
			{
			
				// A kind-3 catch stops updates and sets 10000 pending damage on the timer; the
				// result then appears once the timer reports empty.
				if( counts[ 3 ] == 0 )
				updateItems();
				
				else
					{
					
						timer.setPendingDamage( 10000 );
						resultShown = true;
						
					}
			
			}
		
		// resultShown is set by the end branch above, so a kind-3 ending waits here until the
		// timer is empty.
		if( timer.isEmpty() && resultShown )  //显示游戏结果
		{

			g.drawImage( overImage , background.getWidth()/2 , 250 , Graphics.HCENTER|Graphics.VCENTER );
			
			if( !( textPanel.isOpen() ) )
			textPanel.open();
						
			textPanel.drawPanel( g , "你得了"+ score +"分" , score , 50 , 10 );
			
		}
					
		
	}

	private void updateItems()
	{
	
		// The panel opens only for the result; during play this does nothing.
		textPanel.close( (FoodGameCanvas)game );
	
		// The player turns back at either edge of the background, using getWidth2 as the margin.
		if( player.getX() > ( background.getWidth() - player.getWidth2() ) )
		player.setFacingRight( false );
		
		else if( player.getX() < ( 0 + player.getWidth2() ) )
		player.setFacingRight( true );
		
		player.translate( player.getState() * player.getDirection() , 0 );				
		// The hitbox moves by the same step as the sprite, so collisions follow the player.
		player.getHitbox().moveTo( player.getHitbox().getX() + player.getState() * player.getDirection() , player.getHitbox().getY() );  //改变碰撞区状态
		
		for( int i = 0 ; i < items.length ; i++ )
		{
		
			// A caught food is replaced at the same index, and the fall or below-screen check that
			// follows then runs on the new sprite.
			if( player.getHitbox().intersects( items[ i ].getBounds() ) )  //显示吃的数量
			{
			
				counts[ items[ i ].getKind() ]++;          //吃的数量增加
				items[ i ].setVisible( false );			   //该食物消失
				removeChild( items[ i ] );				   //删除
				items[ i ] = new FoodSprite();             //重新生成
				addChild( items[ i ] );					   //生成并加入渲染序列		
			
			}
			
			if( !( items[ i ].isBelowScreen() ) )          //食物继续掉落
			{
			
				// The fall step grows with height: value 2 at y 200 moves 2 + 4 = 6 px. The bounds
				// follow the sprite in FoodSprite.getBounds.
				items[ i ].translate( 0 , items[i].getValue() + items[i].getY() / 50);
			
			}
			
			else  //进入下一个环节，消失
			{
			
				items[ i ].setVisible( false );			   //该食物消失
				removeChild( items[ i ] );				   //删除
				items[ i ] = new FoodSprite();             //重新生成
				addChild( items[ i ] );					   //生成并加入渲染序列
			
			}
		
		}
	
	}
	
	private void init2()
	{
		
		/* 加载分数图片和返回按钮图片 */
		
		scoreImage = ImageLoader.getCachedImage( "/common/score.png" );   
		quitImage = ImageLoader.getCachedImage( "/common/quit1.png" );   

		/* 分数初始化 */
		
		digitFont = new DigitFont( scoreImage , digitChars , digitOffsets );
		score = 0;                                                           //初始分数设为0
		
		/* 加载食物图像 */
		
		for( int i = 1 ; i < 4 ; i++ )
		{
		
			foodImages [ i-1 ] = ImageLoader.getCachedImage( "/jf/food"+ i +"_1.png" );
		
		}
		
		/* 主角初始化 */
		
		player = new Runner();
		
		/* 确定返回按钮点击区域*/
		
		quitArea = new Bounds( 200 , 300 , quitImage.getWidth() , quitImage.getHeight() );
		
		/* 生成计时器，并设初始长度 */
		
		timer = new HealthBar( 1000 );
		timer.setPendingDamage( 5 );
		addChild( timer );
		addChild( player );
		
		/* 食物初始化*/
		
		items = new FoodSprite[5];
		counts = new int[4];
		for( int i = 0 ; i < 4 ; i++ )
		{
		
			counts[ i ] = 0;
		
		}
		
		for( int i = 0 ; i < items.length ; i++ )
		{
		
			items[ i ] = new FoodSprite();
			addChild( items[ i ] );
		
		}
		
		/* 加载图片 */
		
		topImage = ImageLoader.getCachedImage( "/jf/top.png" );
		bottomImage = ImageLoader.getCachedImage( "/jf/botton.png" );
		background = ImageLoader.getCachedImage( "/main/rm112.png" );
		overImage = ImageLoader.getCachedImage( "/jf/over.png" );
		// The background is placed at y 45, and its width is the playfield width used for the edge
		// turn in updateItems.
		setImage( background , 0 , 45 );
		
		resultShown = false;  //游戏未结束标志
		resultCount = 0;
	
	}


	public void dispose()
	{
	
		BaseGameCanvas.getRegistry().clear();
	
	}
  
    public void onRestart() 
	{
		
		clearChildren();
		init();
	}

	public void onExit()
	{
	
	}

	public void onBarEvent( BarEvent event )
	{
	
	}

	public void handle( Result event )
	{
	
	}

	public ScorePanel getTextPanel()
	{
	
		return textPanel;
	
	}
}
