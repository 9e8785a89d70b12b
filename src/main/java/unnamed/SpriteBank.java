/*
 * Holds the level backgrounds and the sprite images in one shared instance, and creates the 20 by
 * 20 sprites that TileMap.loadLevel asks for while it reads a level. Each add method places its
 * sprites at cell times 10 pixels, appends them to TileMap's layerManager and stores them in
 * arrays that TileMap.unload later removes and nulls.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteBank
{	
	/**
	 * Created when the class loads, so every image is read once for the life of the program.
	 */
	private static SpriteBank instance = new SpriteBank();
		
	Image backgroundImage;
	
	private Image background2Image;
	private Image background3Image;
	
	AnimatedSprite [] items=new AnimatedSprite[10];

	static Sprite [] explosionSprites=new Sprite[15];
	static Sprite [] plantSprites=new Sprite[15];
	
	static Sprite [] blockSprites=new Sprite[10];	
	static Sprite [] pipeSprites=new Sprite[10];
	
	private int [] explosionFrames={0,1,2,3,4,5,6,7,8};
	private int [] plantFrames={0,1,2,3,4,5,6};
	private int [] pingPongFrames={0,1,2,3,4,5,6,5,4,3,2,1,0};
	
	Sprite [] reflecterSprites=new Sprite[5];
	
	private Image explosionImage;
	private Image reflecterImage;
	private Image plantImage;
	private Image blockYerImage;
	private Image blockImage;
	
	boolean hasItems;
	

	private SpriteBank()
	{
		try
		{			
			backgroundImage = Image.createImage("/backgrounds240x320/yenioyunbg.png");
			background2Image = Image.createImage("/backgrounds240x320/yenioyunbg1.png");
			background3Image = Image.createImage("/backgrounds240x320/yenioyunbg2.png");

			blockImage = Image.createImage("/sprites/sarmasik.png");
			blockYerImage = Image.createImage("/sprites/sarmasikyer.png");
			explosionImage = Image.createImage("/sprites/patlama.png");
			plantImage = Image.createImage("/sprites/wildplant.png");
			reflecterImage = Image.createImage("/sprites/randomreflecter.png");	
			
		}
		catch (IOException e)
		{
			// A failed read is only printed; the images from that one on stay null.
			e.printStackTrace();
		}
		
		hasItems=false;		
	}
	
	public final Image getBackgroundImage()
	{
		// Level modulo 3 picks the image: level 4 gives 1 and background3Image, level 5 gives 2
		// and background2Image, level 3 gives 0 and backgroundImage.
		if((GameConfig.getLevel() % 3 == 1))
		{
			return background3Image;
		}
		else if((GameConfig.getLevel() % 3 == 2))
		{
			return background2Image;
		}
		else
		{
			return backgroundImage;
		}
	}
	
	public final void addExplosion(int curCellX,int curCellY,int spriteID)
	{
		// spriteID indexes the 15-slot static arrays, so it must be 0 to 14 or an
		// ArrayIndexOutOfBoundsException follows.
		explosionSprites[spriteID] = new Sprite(explosionImage, 20, 20);
        plantSprites[spriteID] = new Sprite(plantImage, 20, 20);
        
        TileMap.getInstance().layerManager.append(explosionSprites[spriteID]);
        TileMap.getInstance().layerManager.append(plantSprites[spriteID]);
        
        explosionSprites[spriteID].setPosition(curCellX * 10, curCellY * 10);
        plantSprites[spriteID].setPosition(curCellX * 10, curCellY * 10);
        
        // The explosion sprite starts hidden while the plant sprite stays visible on the same
        // spot.
        explosionSprites[spriteID].setVisible(false);
        explosionSprites[spriteID].setFrameSequence(plantFrames);
	}
	
	public final void addBlock(int curCellX,int curCellY,int count)
	{
        // count indexes 10-slot arrays, so it must be 0 to 9.
        blockSprites[count] = new Sprite(blockYerImage, 20, 20);
        pipeSprites[count] = new Sprite(blockImage, 20, 20);
        
        TileMap.getInstance().layerManager.append(blockSprites[count]);
        TileMap.getInstance().layerManager.append(pipeSprites[count]);
        
        blockSprites[count].setPosition(curCellX*10, curCellY*10);
        pipeSprites[count].setPosition(curCellX*10, curCellY*10);
        
        blockSprites[count].setVisible(false);
        // pingPongFrames runs 0 up to 6 and back to 0, so the pipe animation loops without a jump.
        pipeSprites[count].setFrameSequence(pingPongFrames);
        blockSprites[count].setFrameSequence(explosionFrames);
	}
	
	public final void addReflecter(int curCellX,int curCellY,int count)
	{
		// count must be 0 to 4; reflecter sprites stay visible with their default frame.
		reflecterSprites[count] = new Sprite(reflecterImage, 20, 20);
        TileMap.getInstance().layerManager.append(reflecterSprites[count]);
        reflecterSprites[count].setPosition(curCellX*10, curCellY*10);        
	}
	
	/**
	 * Marks the level as containing items. SpriteAnimator.animating is set here and cleared again in
	 * TileMap.unload.
	 */
	public final void addItem(int curCellX,int curCellY,int count,int index)
	{
        hasItems=true;
        // items has 10 slots, so count must be 0 to 9.
        items[count] = new AnimatedSprite(index, curCellX * 10, curCellY * 10, 2);
        TileMap.getInstance().layerManager.append(items[count].sprite);         
        SpriteAnimator.animating = true;
	}
	
	public static SpriteBank getInstance()
	{		
		return instance;
	}

}
