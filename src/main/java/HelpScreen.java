import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen
{
	public static final void drawCentered(Graphics g, String text, int y)
	{
		// Subtraction binds tighter than the shift, so x is (128 - width) / 2; for example, a 40
		// px string starts at 44.
		g.drawString(text, 128 - GameCanvas.font.stringWidth(text) >> 1, y, 0);
	}

	public final void paint(Graphics g)
	{
		int lineHeight = GameCanvas.fontHeight - 2;
		if(!needsPaint)
		{
			return;
		}

		{
			drawBackground(g);
			g.setColor(0xFFFFCC);
			drawCentered(g, texts[0], 0);
			drawCentered(g, texts[3], 55);
			g.setColor(0xFFFFFF);
			drawCentered(g, texts[1], lineHeight);
			drawCentered(g, texts[2], lineHeight * 2);
			drawCentered(g, texts[4], 55 + lineHeight);
			drawCentered(g, texts[5], 55 + lineHeight * 2);
			drawSoftKeys(g, null, menuImage);
		}
	}
}
