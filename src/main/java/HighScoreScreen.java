/*
 * Shows a hall of fame with three tabs of eight name and score rows, stored in the "druid_hof"
 * record. The constructor falls back to "DRUID" with 0 when reading fails. onEnter switches to
 * name entry when a pending score beats the tab's eighth row. Names come from multi-tap digits or
 * a 7 by 4 on-screen keyboard. Confirming shifts lower rows down, inserts the score, saves all 24
 * entries and scrolls to the new row. Otherwise the screen shows one tab's list, scrolled by the
 * held-key flags. The class also holds a Player pool, and run() is a loop that starts each queued
 * player after releasing the others.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class HighScoreScreen extends BaseScreen implements Runnable
{
	/**
	 * Both tables are indexed [tab][row], with row 0 holding the highest score.
	 */
	public static String[][] names = new String[3][8];
	public int[][] scores = new int[3][8];
	public static int highlightRow = -1;
	public static int tab = 1;
	private static int openedTab;
	public static boolean newScorePending = false;
	private static boolean nameEntry = false;
	public static boolean nameFieldOnly;
	private static char[][] multiTapChars = {{' '}, {'-'}, {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}};
	private static char[][] keyboardChars = {{'A', 'B', 'C', 'D', 'E', 'F', 'G'}, {'H', 'I', 'J', 'K', 'L', 'M', 'N'}, {'O', 'P', 'Q', 'R', 'S', 'T', 'U'}, {'V', 'W', 'X', 'Y', 'Z', ' ', '<'}};
	/**
	 * Five rows fit in the clip while the list has eight, so scrolling can reach three rows.
	 * centerOffset places a chosen row in the middle of the five.
	 */
	private static final int rowHeight = GameCanvas.fontHeight - 4;
	private static final int maxScroll = rowHeight * 3;
	private static final int clipHeight = 5 * rowHeight;
	private static final int centerOffset = 2 * rowHeight;
	private static int scrollY;
	private int lastKey;
	private int multiTapIndex;
	private long lastKeyTime;
	public static char[] nameBuffer;
	public static int nameLength;
	public int cursorCol;
	public int cursorRow;
	private static final int cursorHeight = GameCanvas.fontHeight - 1;
	public static Player pendingPlayer = null;
	public static Player[] playerPool = new Player[12];
	public static int playerCount = 0;

	public HighScoreScreen()
	{
		byte[] buffer = new byte[32];

		try
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream(readRecord("druid_hof"));
			DataInputStream in = new DataInputStream(byteStream);

			// Each entry: name length byte, name bytes, score int
			for(int t = 0; t < 3; ++t)
			{
				for(int row = 0; row < 8; ++row)
				{
					// Each name is prefixed with one length byte; the 32-byte buffer holds names
					// up to that length.
					int length = in.read();
					in.read(buffer, 0, length);
					this.names[t][row] = new String(buffer, 0, length);
					this.scores[t][row] = in.readInt();
				}
			}
		}
		catch(Exception e)
		{
			for(int t = 0; t < 3; ++t)
			{
				for(int row = 0; row < 8; ++row)
				{
					this.names[t][row] = "DRUID";
					this.scores[t][row] = 0;
				}
			}
		}
		finally
		{
			closeStore();
		}

		// The buffer holds 12 characters, but both entry paths stop at 10.
		nameBuffer = new char[12];
		nameLength = 0;
	}

	public final void keyPressed(int keyCode, int gameAction)
	{
		needsPaint = true;
		if(nameEntry)
		{
			// Multi-tap entry: pressing the same digit again within a second cycles its letters
			if(keyCode >= '0' && keyCode <= '9')
			{
				keyCode -= '0';
				long now = System.currentTimeMillis();
				// The same digit within 1000 ms replaces the last letter with the next one in its
				// group. For example, pressing 7 gives P, pressing it again quickly gives Q, then
				// R, then S, and a fifth press wraps back to P.
				if(this.lastKey == keyCode && now - this.lastKeyTime <= 1000L && nameLength > 0)
				{
					this.multiTapIndex = (this.multiTapIndex + 1) % multiTapChars[this.lastKey].length;
					nameBuffer[nameLength - 1] = multiTapChars[this.lastKey][this.multiTapIndex];
				}
				else
				{
					this.multiTapIndex = 0;
					// At 10 characters a new letter is refused, and lastKey is reset so the next
					// press cannot cycle the last letter either.
					if(nameLength >= 10)
					{
						this.lastKey = -1;
						return;
					}

					nameBuffer[nameLength++] = multiTapChars[keyCode][0];
				}

				this.lastKey = keyCode;
				this.lastKeyTime = now;
				// Tells paint to redraw only the name bar and keep the keyboard already on screen.
				nameFieldOnly = true;
				return;
			}

			// Any key other than a digit ends a multi-tap sequence.
			this.lastKey = -1;
			switch(keyCode)
			{
				case -23:
				case -20:
					// The '<' cell deletes a character instead of adding one.
					char selected = keyboardChars[this.cursorRow][this.cursorCol];
					if(selected == '<')
					{
						if(nameLength > 0)
						{
							--nameLength;
						}
					}
					else if(nameLength < 10)
					{
						nameBuffer[nameLength++] = selected;
					}
					break;
				case -22:
					nameEntry = false;
					highlightRow = 7;

					// Starting from the last slot, each row is moved down while the score is
					// strictly greater than the row above it. The old eighth entry is dropped. For
					// example, with scores[2] >= score > scores[3], the loop stops with
					// highlightRow at 3. A tie stays below the existing entry.
					for(int row = 7; row > 0 && Game.score > this.scores[tab][row - 1]; --row)
					{
						--highlightRow;
						this.names[tab][row] = this.names[tab][highlightRow];
						this.scores[tab][row] = this.scores[tab][highlightRow];
					}

					this.scores[tab][highlightRow] = Game.score;
					this.names[tab][highlightRow] = new String(nameBuffer, 0, nameLength);

					try
					{
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(byteStream);

						for(int t = 0; t < 3; ++t)
						{
							for(int row = 0; row < 8; ++row)
							{
								String name = this.names[t][row];
								// Uses the same layout the constructor reads: a length byte, the
								// name bytes, then the score as an int.
								out.write(name.length());
								out.write(name.getBytes());
								out.writeInt(this.scores[t][row]);
							}
						}

						writeRecord("druid_hof", byteStream.toByteArray(), byteStream.size());
					}
					catch(Exception e)
					{
					}

					// Centres the new row in the window. The value can be negative or past
					// maxScroll; for example, row 0 gives -2 rows, and paint clamps it.
					scrollY = highlightRow * rowHeight - centerOffset;
					openedTab = tab;
					break;
				case -21:
					nameLength = 0;
					break;
				case -6:
					// The cursor keys move within the 4 rows by 7 columns of keyboardChars and
					// stop at the edges.
					if(this.cursorRow < 3)
					{
						++this.cursorRow;
					}
					break;
				case -5:
					if(this.cursorCol < 6)
					{
						++this.cursorCol;
					}
					break;
				case -2:
					if(this.cursorCol > 0)
					{
						--this.cursorCol;
					}
					break;
				case -1:
					if(this.cursorRow > 0)
					{
						--this.cursorRow;
					}
					break;
				case Canvas.KEY_POUND:
					if(nameLength > 0)
					{
						--nameLength;
					}
					break;
			}
		}
		else
		{
			switch(keyCode)
			{
				case -21:
					// Cycles through tabs 0, 1 and 2.
					tab = (tab + 1) % 3;
					break;
				default:
					super.keyPressed(keyCode, gameAction);
			}
		}
	}

	public final void paint(Graphics g)
	{
		if(nameEntry)
		{
			if(!needsPaint) return;

			{
				// A full redraw happens unless a digit press asked for the name bar only.
				if(!nameFieldOnly)
				{
					drawBackground(g);
					g.setColor(0x444400);
					// Cells are 15 px apart starting at x 13 and 17 px apart starting at y 35.
					// Letters are centred at 19 + 15 * col, the middle of each 12 px cell.
					g.fillRect(13 + 15 * this.cursorCol, 35 + 17 * this.cursorRow, 12, cursorHeight);
					g.setColor(0xFFFFCC);

					for(int row = 0; row < 4; ++row)
					{
						for(int col = 0; col < 7; ++col)
						{
							g.drawChar(keyboardChars[row][col], 19 + 15 * col, 35 + 17 * row, Graphics.TOP | Graphics.HCENTER);
						}
					}
				}

				g.setColor(0x444400);
				g.fillRect(10, 10, 108, GameCanvas.fontHeight);
				g.setColor(0xFFFFCC);
				g.drawString(new String(nameBuffer, 0, nameLength), 15, 10, 0);
				if(!nameFieldOnly)
				{
					drawSoftKeys(g, clearImage, okImage);
				}

				// Reset so that the next paint, after any other key, redraws the whole screen.
				nameFieldOnly = false;
			}
		}
		else
		{
			drawBackground(g);
			g.setColor(0xFFFFFF);
			g.drawString(texts[9] + texts[6 + tab], 3, 0, 0);
			// Scrolls 5 px for each paint while a direction is held, then clamps to the range 0 to
			// maxScroll.
			if(upHeld || leftHeld)
			{
				scrollY -= 5;
			}

			if(downHeld || rightHeld)
			{
				scrollY += 5;
			}

			if(scrollY < 0)
			{
				scrollY = 0;
			}

			if(scrollY > maxScroll)
			{
				scrollY = maxScroll;
			}

			g.setClip(0, 20, 128, clipHeight);
			// The new entry is highlighted only on the tab where it was entered.
			if(highlightRow >= 0 && tab == openedTab)
			{
				g.setColor(0x444400);
				g.fillRect(0, rowHeight * highlightRow + 20 - scrollY, 128, rowHeight);
			}

			for(int row = 0; row < 8; ++row)
			{
				int y = 20 + row * rowHeight - scrollY;
				if(row == highlightRow && tab == openedTab)
				{
					g.setColor(0xCCFFFF);
				}
				else
				{
					g.setColor(0xFFFFCC);
				}

				g.drawString("" + (row + 1), 3, y, 0);
				g.drawString(this.names[tab][row], 18, y, 0);
				String score = "" + this.scores[tab][row];
				g.drawString(score, 123 - GameCanvas.font.stringWidth(score), y, 0);
			}

			drawSoftKeys(g, skillImage, menuImage);
			// One 9 by 7 cell of the arrows strip shows while the list is scrolled away from the
			// top, and the other shows while rows remain below.
			if(scrollY > 0)
			{
				drawImageClipped(g, arrows, 49, 107, 0, 6, 9, 7);
			}

			if(scrollY < maxScroll)
			{
				drawImageClipped(g, arrows, 69, 107, 0, 0, 9, 7);
			}
		}
	}

	public final boolean isNewHighScore()
	{
		// Strictly greater, so tying the eighth score does not qualify.
		return Game.score > this.scores[tab][7];
	}

	public final void onEnter(BaseScreen previous)
	{
		this.lastKey = -1;
		this.cursorRow = 0;
		this.cursorCol = 0;
		// Both conditions are needed, and onLeave clears newScorePending, so name entry is offered
		// once for each pending score.
		if(this.isNewHighScore() && newScorePending)
		{
			nameEntry = true;
		}
		else
		{
			highlightRow = -1;
		}

		openedTab = tab;
		nameFieldOnly = false;
		scrollY = 0;
	}

	public final void onLeave(BaseScreen next)
	{
		newScorePending = false;
	}

	public static void releasePlayers()
	{
		for(int i = 0; i < playerCount; ++i)
		{
			Player player = playerPool[i];

			try
			{
				player.deallocate();
			}
			catch(Exception e)
			{
			}
		}
	}

	// Sound thread: releases the other players, then starts the queued one
	public void run()
	{
		// This loop never blocks or exits; it only yields each pass, polling pendingPlayer while
		// holding this object's lock.
		do
		{
			synchronized(this)
			{
				if(pendingPlayer != null)
				{
					Player player = pendingPlayer;
					// A player already playing is not exempted, so it is
					// deallocated with the others before start() runs again.
					if(player.getState() == Player.STARTED)
					{
						player = null;
					}

					for(int i = 0; i < playerCount; ++i)
					{
						Player other = playerPool[i];
						if(other != player)
						{
							try
							{
								other.deallocate();
							}
							catch(Exception e)
							{
							}
						}
					}

					try
					{
						Thread.yield();
					}
					catch(Exception e)
					{
					}

					try
					{
						pendingPlayer.start();
					}
					catch(Exception e)
					{
					}

					// Cleared so that each queued player is started once.
					pendingPlayer = null;
				}

				try
				{
					Thread.yield();
				}
				catch(Exception e)
				{
				}
			}
		}
		while(true);
	}
}
