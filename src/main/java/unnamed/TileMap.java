/*
 * Turns a level image into the tiled layers and sprites of a playing field, and tears them down
 * again. loadMap reads each pixel of the level image, matches it against reference colors sampled
 * from a palette image and writes tile ids into an array, some colors filling 2x2 or five-tall
 * blocks. loadLevel builds fresh TiledLayers, puts each id into its layer, has SpriteBank create
 * sprites for bricks, boxes, big bricks and items, and appends all of it to one shared
 * layerManager. unload removes and clears all of that and resets the counters.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap
{
	private Image levelImage;
	private Image blockImage;
	private Image objectImage;	
	
	/**
	 * Tile id per level-image pixel, filled by loadMap and handed to loadLevel as mapData; 0 means
	 * no tile.
	 */
	private int []tileIds;

	TiledLayer gridLayer;
	TiledLayer wallLayer;
	TiledLayer brickLayer;
	TiledLayer boxLayer;
	TiledLayer bigBrickLayer;
	TiledLayer floorLayer;
	TiledLayer spikeLayer;
	TiledLayer trapLayer;

	private long startTime;
	/**
	 * Milliseconds the last loadLevel took, measured from startTime.
	 */
	static long loadTime;

	/**
	 * False while loadLevel builds layers, true once they are appended; an IOException in between
	 * leaves it false.
	 */
	boolean loaded = false;
	
	/**
	 * Shared with SpriteBank, which appends its sprites here; under MIDP the first layer appended
	 * is drawn on top.
	 */
	LayerManager layerManager = new LayerManager();
	
	/**
	 * Scratch cell coordinates reused by loadMap, loadLevel and refreshFloor.
	 */
	private int cellX;
	private int cellY;
	
	int mapWidth;
	int mapHeight;
	
	private int []mapData;
	/**
	 * Sprites created for the current level, used as SpriteBank slot numbers and as loop bounds in
	 * unload.
	 */
	int dynamicCount = 0;	
	int brickCount = 0;
    int boxCount = 0;
    int bigBrickCount = 0;
	
	private static TileMap instance = new TileMap();

	public TileMap()
	{
		try
		{		
			blockImage = Image.createImage("/icons/greyBlock.png");
			objectImage = Image.createImage("/levels/yeni-oyun-bg-obj.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Screen size in 10-pixel cells, e.g. 240 by 320 gives 24 by 32.
		mapWidth = GameConfig.screenWidth / 10;
        mapHeight = GameConfig.screenHeight / 10;

	}

    private static int readColor(int index) throws IOException
    {
    	// The palette image is loaded and decoded again on each call, and loadMap calls this 27
    	// times.
    	Image image = Image.createImage("/levels/yeni-oyun-bg-renk.png");
		int []rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb[index] & 0x00FFFFFF;
    }
    
    private int []loadMap() throws IOException
    { 
    	// Requests a collection before the level image and its one-int-per-pixel RGB array are
    	// allocated.
    	System.gc();
    	
    	// The level number goes straight into the resource name, e.g. level 3 reads
    	// /levels/level-3.png.
    	levelImage = Image.createImage("/levels/level-"+GameConfig.getLevel()+".png");

    	int []rgb = new int[levelImage.getWidth() * levelImage.getHeight()];
		    			
    	levelImage.getRGB(rgb, 0, levelImage.getWidth(), 0, 0, levelImage.getWidth(), levelImage.getHeight());     		
    	        	
        int width = levelImage.getWidth();
        tileIds = new int[width * levelImage.getHeight()];
    			
        //Floor tile (2x2)
		int row0Color0 = readColor(0);
    			
		//Brick tile (2x2)
    	int row0Color1 = readColor(1);
    			
    	//Wall tiles #1
    	int row0Color2 = readColor(2);
    	int row0Color3 = readColor(3);
    	int row0Color4 = readColor(4);
    	int row0Color5 = readColor(5);
    	
    	//Wall tiles #2
    	int row0Color6 = readColor(6);
    	int row0Color7 = readColor(7);
    	int row0Color8 = readColor(8);
    	int row0Color9 = readColor(9);
    		
    	// row1Color2 takes index 14, after row2Color0 and row2Color1; the chain below tests colors
    	// in palette-index order, so from index 11 on palette index k yields tile id k + 11, e.g.
    	// 14 gives 25.
    	int row1Color0 = readColor(10);
    	int row1Color1 = readColor(11);
    	int row1Color2 = readColor(14);
    	
    	int row2Color0 = readColor(12);
    	int row2Color1 = readColor(13);
    	int row2Color2 = readColor(15);
    	int row2Color3 = readColor(16);

    	int row3Color0 = readColor(17);
    	int row3Color1 = readColor(18);
    	int row3Color2 = readColor(19);
    	int row3Color3 = readColor(20);
		
    	int row4Color0 = readColor(21);
    	int row4Color1 = readColor(22);
    	int row4Color2 = readColor(23);
    	int row4Color3 = readColor(24);

    	int row5Color0 = readColor(25);
    	int row5Color1 = readColor(26);
    	
        int rgbPix;
        
        for(int i=0; i < tileIds.length; i++)
        {            
        	// Column and row of pixel i, e.g. width 24 and i = 50 gives column 2, row 2.
        	cellX = i % width;
            cellY = (i-cellX)/width;
            	
			//Read pixel value
			rgbPix = rgb[i] & 0x00FFFFFF;
        		
        	// The first matching color wins, so when two palette colors lie within range of each
        	// other the lower palette index takes the pixel.
        	if(colorMatches(rgbPix, row0Color0))//row 0 color 0
        	{
        		// Also writes ids 2, 3 and 4 into the cells right and below; loadLevel draws the
        		// whole block from the id-1 anchor and has no branch for 2 to 4, while
        		// refreshFloor uses all four. A later pixel can still overwrite these cells.
        		tileIds[cellY * width + cellX] = 1;
        		tileIds[cellY * width + cellX + 1] = 2;
        		tileIds[(cellY + 1) * width + cellX] = 3;
        		tileIds[(cellY + 1) * width + cellX + 1] = 4;
        	}
        	else if(colorMatches(rgbPix, row0Color1))//row 0 color 1
        	{
        		// Same layout with ids 5 to 8; loadLevel acts only on 5.
        		tileIds[cellY * width + cellX] = 5;
        		tileIds[cellY * width + cellX + 1] = 6;
        		tileIds[(cellY + 1) * width + cellX] = 7;
        		tileIds[(cellY + 1) * width + cellX + 1] = 8;
        	}
        	else if(colorMatches(rgbPix, row0Color2))
        		tileIds[cellY * width + cellX] = 9;
        	else if(colorMatches(rgbPix, row0Color3))
        		tileIds[cellY * width + cellX] = 10;
        	else if(colorMatches(rgbPix, row0Color4))
        		tileIds[cellY * width + cellX] = 11;
        	else if(colorMatches(rgbPix, row0Color5))
        		tileIds[cellY * width + cellX] = 12;
        	else if(colorMatches(rgbPix, row0Color6))
        		tileIds[cellY * width + cellX] = 13;
        	else if(colorMatches(rgbPix, row0Color7))
        		tileIds[cellY * width + cellX] = 14;
        	else if(colorMatches(rgbPix, row0Color8))
        		tileIds[cellY * width + cellX] = 15;
        	else if(colorMatches(rgbPix, row0Color9))
        		tileIds[cellY * width + cellX] = 16;
        	else if(colorMatches(rgbPix, row1Color0))//Spike, five cells tall
        	{
        		// Writes 17 to 21 down one column; loadLevel draws the column from 17 alone and
        		// skips 18 to 21.
        		tileIds[cellY * width + cellX] = 17;
        		tileIds[(cellY + 1) * width + cellX] = 18;
        		tileIds[(cellY + 2) * width + cellX] = 19;
        		tileIds[(cellY + 3) * width + cellX] = 20;
        		tileIds[(cellY + 4) * width + cellX] = 21;
        	}
        	else if(colorMatches(rgbPix, row1Color1))
        		tileIds[cellY * width + cellX] = 22;
        	else if(colorMatches(rgbPix, row2Color0))
        		tileIds[cellY * width + cellX] = 23;
        	else if(colorMatches(rgbPix, row2Color1))
        		tileIds[cellY * width + cellX] = 24;
        	else if(colorMatches(rgbPix, row1Color2))
        		tileIds[cellY * width + cellX] = 25;
        	else if(colorMatches(rgbPix, row2Color2))
        		tileIds[cellY * width + cellX] = 26;
        	else if(colorMatches(rgbPix, row2Color3))
        		tileIds[cellY * width + cellX] = 27;
        	else if(colorMatches(rgbPix, row3Color0))
        		tileIds[cellY * width + cellX] = 28;
        	else if(colorMatches(rgbPix, row3Color1))
        		tileIds[cellY * width + cellX] = 29;
        	
        	else if(colorMatches(rgbPix, row3Color2))
        		tileIds[cellY * width + cellX] = 30;
        	else if(colorMatches(rgbPix, row3Color3))
        		tileIds[cellY * width + cellX] = 31;
        	else if(colorMatches(rgbPix, row4Color0))
        		tileIds[cellY * width + cellX] = 32;
        	else if(colorMatches(rgbPix, row4Color1))
        		tileIds[cellY * width + cellX] = 33;

        	else if(colorMatches(rgbPix, row4Color2))
        		tileIds[cellY * width + cellX] = 34;
        	else if(colorMatches(rgbPix, row4Color3))
        		tileIds[cellY * width + cellX] = 35;
        	else if(colorMatches(rgbPix, row5Color0))
        		tileIds[cellY * width + cellX] = 36;
        	else if(colorMatches(rgbPix, row5Color1))//Spike, five cells tall
        	{
        		// loadLevel tests ids only up to 37, so 38 to 41 are never drawn on their own.
        		tileIds[cellY * width + cellX] = 37;
        		tileIds[(cellY + 1) * width + cellX] = 38;
        		tileIds[(cellY + 2) * width + cellX] = 39;
        		tileIds[(cellY + 3) * width + cellX] = 40;
        		tileIds[(cellY + 4) * width + cellX] = 41;
        	}
        }

        return tileIds;
    }
    
    public static TileMap getInstance()
    {
    	return instance;
    }
    
    private static boolean colorMatches(int rgbPix, int rgbCol)
	{
		int r0 = (rgbPix >> 16) & 0xff;
		int g0 = (rgbPix >> 8) & 0xff;
		int b0 = rgbPix & 0xff;
		
		// The strict bounds accept only differences of -9 to 9 per component: reference red 100
		// matches pixel red 91 through 109.
		int r1 = (rgbCol >> 16) & 0xff;
		int g1 = (rgbCol >> 8) & 0xff;
		int b1 = rgbCol & 0xff;
		        		
		//Each component must be within 10 levels of the reference color
		return (r0 > r1 - 10) && (r0 < r1 + 10) &&         			
       			(g0 > g1 - 10) && (g0 < g1 + 10) && 
       			(b0 > b1 - 10) && (b0 < b1 + 10);
	}
    
	/**
	 * Rebuilds every layer for the current level, read through GameConfig.getLevel rather
	 * than the level argument. Call unload before reloading, otherwise layers and sprites are
	 * appended to layerManager a second time. The level parameter is not read.
	 */
	public final void loadLevel(int level) throws IOException
	{	
		
		// Frees memory before the level image and layers are allocated.
		Runtime.getRuntime().gc();

		startTime = System.currentTimeMillis();

		loaded = false;

		// Every layer uses the grey block image's size as its cell size.
		int cellW = blockImage.getWidth();
		int cellH = blockImage.getHeight();
		
		// The grid layer takes the screen-derived size plus one column and one row, all set to
		// tile 1.
		gridLayer = new TiledLayer(mapWidth + 1, mapHeight + 1, blockImage, blockImage.getWidth(), blockImage.getHeight());

		gridLayer.fillCells(0, 0, mapWidth + 1, mapHeight + 1, 1);
		
		// From here the map is fixed at 24 columns by 30 rows whatever the screen; the object
		// layers and the index-to-cell math below use this size.
		mapWidth = 24;
		mapHeight = 30;
		floorLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		wallLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		trapLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		brickLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		boxLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		bigBrickLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);
		spikeLayer = new TiledLayer(mapWidth, mapHeight, objectImage, cellW, cellH);

		mapData = loadMap();
		for(int index=0; index < mapData.length; index++)
        {
            // Tests mapData[index] against each id from 1 to 37; 0, ids above 37 and ids with no
            // branch (2 to 4, 6 to 8, 18 to 21) do nothing.
            for(int i=1; i < 38; i++)
            {
            	if(mapData[index] == i)
            	{
            		// With 24 columns, index 53 gives column 5, row 2.
            		cellX = index % mapWidth;
                    cellY = (index - cellX) / mapWidth;

                    if(i == 1)
                    {
            			floorLayer.setCell(cellX, cellY, 1);//row 1
            			floorLayer.setCell(cellX + 1, cellY, 2);
            			floorLayer.setCell(cellX, cellY + 1, 3);//row 2
            			floorLayer.setCell(cellX + 1, cellY + 1, 4);
                    }
            		else if(i==5)
                    {
            			brickLayer.setCell(cellX, cellY, 5);//row 1
            			brickLayer.setCell(cellX + 1, cellY, 6);
            			brickLayer.setCell(cellX, cellY + 1, 7);//row 2
            			brickLayer.setCell(cellX + 1, cellY + 1, 8);
            			
            			if(i==5)
                    	{
            				// brickCount is raised before use, so the first brick gets slot 0;
            				// SpriteBank's arrays hold 15 bricks.
            				brickCount++;
            				SpriteBank.getInstance().addExplosion(cellX, cellY,brickCount-1);
                    	}
                    }
            		else if(i>=9 && i<17)
                    {
                        wallLayer.setCell(cellX, cellY, i);
                    }
	    			else if(i == 17)
	                {
	    				spikeLayer.setCell(cellX, cellY, 17);
		    			spikeLayer.setCell(cellX, cellY + 1, 18);
		    			spikeLayer.setCell(cellX, cellY + 2, 19);
		    			spikeLayer.setCell(cellX, cellY + 3, 20);
		    			spikeLayer.setCell(cellX, cellY + 4, 21);
	                }
            		else if(i>21 && i < 31)
                    {
                        // Trap ids 22 to 30 serve directly as tile indices.
                        trapLayer.setCell(cellX, cellY, i);
                    }
	    			else if(i == 31)
                    {
                        // Ids 31 to 34 become animated item sprites rather than tiles, with item
                        // types 1, 0, 2 and 3 in that order; dynamicCount gives each its slot.
                        SpriteBank.getInstance().addItem(cellX,cellY,dynamicCount,1);
                        dynamicCount++;
                    }
	    			else if(i == 32)
                    {
                        SpriteBank.getInstance().addItem(cellX,cellY,dynamicCount,0);
                        dynamicCount++;
                    }
	    			else if(i == 33)
                    {
                        SpriteBank.getInstance().addItem(cellX,cellY,dynamicCount,2);
                        dynamicCount++;
                    }
	    			else if(i == 34)
                    {
                        SpriteBank.getInstance().addItem(cellX,cellY,dynamicCount,3);
                        dynamicCount++;
                    }
	    			else if(i == 35)
                    {
                        // Box blocks draw tiles 31 to 34 and add a block and pipe sprite pair in
                        // slot boxCount - 1.
                        boxLayer.setCell(cellX, cellY, 31);//row 1
                        boxLayer.setCell(cellX+1, cellY, 32);
                        boxLayer.setCell(cellX, cellY+1, 33);//row 2
                        boxLayer.setCell(cellX+1, cellY+1, 34);
                        
                        boxCount++;
        				SpriteBank.getInstance().addBlock(cellX, cellY,boxCount-1);
                    }
                    else if(i == 36)
                    {
                        // Big bricks reuse brick tiles 5 to 8 on their own layer and get a
                        // reflecter sprite.
                        bigBrickLayer.setCell(cellX, cellY, 5);//row 1
                        bigBrickLayer.setCell(cellX+1, cellY, 6);
                        bigBrickLayer.setCell(cellX, cellY+1, 7);//row 2
                        bigBrickLayer.setCell(cellX+1, cellY+1, 8);
                        
                        bigBrickCount++;
        				SpriteBank.getInstance().addReflecter(cellX, cellY,bigBrickCount-1);
                    }
	    			else if(i == 37)
		            {
		    			// This column uses tiles 35 to 39, not the ids 37 to 41 that loadMap
		    			// wrote.
		    			spikeLayer.setCell(cellX, cellY, 35);
		    			spikeLayer.setCell(cellX, cellY + 1, 36);
		    			spikeLayer.setCell(cellX, cellY + 2, 37);
		    			spikeLayer.setCell(cellX, cellY + 3, 38);
		    			spikeLayer.setCell(cellX, cellY + 4, 39);
		            }
            	}
	        }
        }
		
			// Sprites SpriteBank appended during the loop sit above all of these; the ball lands
			// between bigBrickLayer and spikeLayer, and spikeLayer is drawn beneath everything. On
			// a later load LayerManager.append first removes the ball, which unload leaves in
			// place.
			layerManager.append(wallLayer);
			layerManager.append(trapLayer);
			layerManager.append(floorLayer);
			layerManager.append(brickLayer);
			layerManager.append(boxLayer);
			layerManager.append(bigBrickLayer);
			layerManager.append(Ball.getInstance().ballSprite);
			layerManager.append(spikeLayer);
			
		loaded = true;
		loadTime = System.currentTimeMillis() - startTime;
	}
	
	public final void refreshFloor()
	{
		// Needs a loaded level, since unload nulls floorLayer. Puts floor tiles 1 to 4 back cell
		// by cell from mapData, using each stored id as its tile index.
		for (int index = 0; index < (mapData.length); index++)
        {
            for (int i = 1; i < 5; i++)
            {
                if (mapData[index] == i)
                {
                    cellX = index % mapWidth;
                    cellY = (index - cellX) / mapWidth;

                    	floorLayer.setCell(cellX, cellY, i);
                }
            }
        }
	}
	
	public final void unload()
	{
		layerManager.remove(wallLayer);

		layerManager.remove(brickLayer);

		layerManager.remove(boxLayer);
		
		layerManager.remove(bigBrickLayer);
		
		layerManager.remove(floorLayer);
		layerManager.remove(trapLayer);
		layerManager.remove(spikeLayer);
		// Cleared here to pair with SpriteBank.addItem setting it.
		SpriteAnimator.animating = false;
		
		for(int i=0;i<dynamicCount;i++)
		{
			layerManager.remove(SpriteBank.getInstance().items[i].sprite);
			// hasItems goes false only when the level had at least one item; with none, addItem
			// never set it.
			SpriteBank.getInstance().hasItems =false;
			SpriteBank.getInstance().items[i].sprite = null;
		}
		
		// Bounds come from this level's counters, so every slot loadLevel filled is removed and
		// nulled before the counts reset below.
		for(int i=0;i<brickCount;i++)
		{
			layerManager.remove(SpriteBank.explosionSprites[i]);
			layerManager.remove(SpriteBank.plantSprites[i]);

			SpriteBank.explosionSprites[i]=null;	
			SpriteBank.plantSprites[i]=null;	
		}		
		
		for(int i=0;i<boxCount;i++)
		{
			layerManager.remove(SpriteBank.blockSprites[i]);
			layerManager.remove(SpriteBank.pipeSprites[i]);

			SpriteBank.pipeSprites[i]=null;	
			SpriteBank.blockSprites[i]=null;
		}
		
		for(int i=0;i<bigBrickCount;i++)
		{
			layerManager.remove(SpriteBank.getInstance().reflecterSprites[i]);
			SpriteBank.getInstance().reflecterSprites[i]=null;

		}
		
		// Zeroed so the next loadLevel fills SpriteBank slots from 0 again.
		brickCount=0;
		dynamicCount=0;
		boxCount=0;	
		bigBrickCount=0;
		
		// Drops the layers and level image so they can be collected; gridLayer and mapData are
		// kept.
		levelImage = null;
		wallLayer = null;
		brickLayer = null;
		boxLayer = null;
		floorLayer = null;
		trapLayer = null;
		spikeLayer = null;
		bigBrickLayer = null;
	}

}
