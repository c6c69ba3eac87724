/*
 * Holds one sprite image with its position tables, frame sequence and animation settings. The
 * instance initializer sets scale and speed to 1, currentFrame to -1 and flipped to false.
 * create() marks the sheet loaded even when the image fails to load, leaving image null. It keeps
 * the given arrays by reference.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class SpriteSheet
{
	public int width;
	public int height;
	public int originY;
	public int scale;
	public SpriteSheet nextFrame = null;
	public int frameTime;
	public int currentFrame;
	public Image image;
	public short[] xTable;
	public short[] yTable;
	public byte[] pixelData;
	public byte[] frameSequence;
	public int clipWidth;
	public int originX;
	public int sheetWidth;
	public int sheetHeight;
	public boolean loaded;
	public int frameCount;
	public int speed;
	public int phase;
	public boolean flipped;
	public Player sound;
	public Player pendingSound;

	{
		this.pendingSound = null;
		this.scale = 1;
		this.currentFrame = -1;
		this.loaded = false;
		this.speed = 1;
		this.flipped = false;
	}

	public static SpriteSheet create(String path, short[] xTable, short[] yTable, byte[] frameSequence, int originX, int originY, int frameCount)
	{
		SpriteSheet sheet = new SpriteSheet();

		try
		{
			sheet.image = Image.createImage(path);
		}
		catch(Exception e)
		{
		}

		sheet.xTable = xTable;
		sheet.yTable = yTable;
		sheet.frameSequence = frameSequence;
		sheet.frameCount = frameCount;
		sheet.originX = originX;
		// The cast keeps only the low 16 bits of originY before it is stored in the int field.
		sheet.originY = (short)originY;
		sheet.loaded = true;
		return sheet;
	}
}
