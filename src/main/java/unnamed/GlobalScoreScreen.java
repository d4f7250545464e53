/*
 * Fetches and shows a global high score table. A thread started by the constructor polls
 * fetchState every 60 ms; on finding 1 it sends an HTTP request carrying the encoded pending name
 * and title, reads the reply and splits it into entries. render draws a five row page of entries,
 * and keys switch pages or close the connection and return to the game model.
 */
package unnamed;

import engine.Engine;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;

final class GlobalScoreScreen extends BaseCanvas implements Runnable
{
	private int firstVisible;
	private int visibleCount;
	private String responseText;
	/**
	 * Package visible; setting it to 1 starts one fetch, after which the thread increments it
	 * every tick.
	 */
	int fetchState;
	private HttpConnection connection;
	private int entryCount;
	private String[] entries;
	private Thread fetchThread;
	private MenuScreen previous;

	GlobalScoreScreen(final MenuScreen prev)
	{
		previous = prev;
		visibleCount = 5;
		fetchState = 0;
		fetchThread = new Thread(this);
		fetchThread.start();
	}
	private void parseScores()
	{
		try
		{
			// The count is whatever follows the first '{'. For "A~~B~~{2" the count is 2, entries
			// become "A" and "B", and "{2" is left over; once size reaches entryCount - 1 further
			// pieces overwrite the last slot.
			entryCount = Integer.parseInt(responseText.substring(((responseText.indexOf('{')) + 1),(responseText.length())));
			entries = new String[entryCount];
			int size = 0;
			while (responseText.indexOf("~~") != -1)
			{
				entries[size] = responseText.substring(0,(responseText.indexOf("~~")));
				System.out.println("strglobe[" + size + "]=" + entries[size]);
				responseText = responseText.substring(responseText.indexOf("~~") + 2);
				if (size < entryCount - 1)
					size++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public final void run()
	{
		while (true)
		{
			if (fetchState == 1)
			{
				try
				{
					responseText = "";
					connection = (HttpConnection) Connector.open("http://scores.example/backend/globalhighscore1.asp?game=World_Domination&" + "series=" + "N60" + "&name=" + encodeParam("" + Engine.pendingText) + "&" + "email=" + encodeParam("" + Engine.pendingTitle));
					InputStream instream = ((InputConnection) connection).openInputStream();
					((ContentConnection) connection).getType();
					((ContentConnection) connection).getLength();
					connection.getResponseCode();
					int data;
					while ((data = instream.read()) != -1)
						responseText += (char) data;
					parseScores();
				}
				catch (Exception e)
				{
					// Any failure sets the inherited errorState to 2 and passes null to
					// Engine.display.setCurrent.
					errorState = 2;
					Engine.display.setCurrent(null);
					e.printStackTrace();
				}
				finally
				{
					if (connection != null)
					{
						try
						{
							connection.close();
						}
						catch (Exception e)
						{}
					}
				}
			}
			// Counting past 1 stops the request from repeating on the next tick.
			if (fetchState > 0)
				fetchState++;
			try
			{
				Thread.sleep(60L);
			}
			catch (InterruptedException i)
			{
				i.printStackTrace();
			}
		}
	}
	private static String encodeParam(String s)
	{
		byte[] bytes;
		try
		{
			bytes = s.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Falls back to the platform's default encoding if UTF-8 is unsupported.
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		String hex = "0123456789ABCDEF";
		for (int i = 0; i < bytes.length; i++)
		{
			int c = bytes[i] & 0xff;
			// Unreserved characters pass through; every other byte becomes %XY, so a space gives
			// "%20" and "é" gives "%C3%A9".
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~')
				sb.append((char) c);
			else
				sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0f));
		}
		return sb.toString();
	}
	public final void onShow()
	{
		MenuScreen.loadImages();
	}
	public final void render(Graphics g)
	{
		frameCounter = ((frameCounter > 2000) ? 0 : frameCounter + 1);
		g.setClip(0, 0, 240, 320);
		g.drawImage(GameImages.menuBackground, 0, 0, 20);
		g.setColor(16777215);
		g.drawRect(4 + 2 + GameImages.offsetX, 52 + GameImages.offsetY, 164, 109);     
		g.setColor(0);
		g.fillRect(3 + 4 + GameImages.offsetX, 52 + 1 + GameImages.offsetY, 164 - 1, 18);    
		g.setColor(4079166);
		// Alternating row bands, three in one shade and two in another, matching the five rows per
		// page.
		for (int i = 0; i < 3; i++)
			g.fillRect(3 + 4 + GameImages.offsetX, 86 + (18 * i * 2) - 15 + GameImages.offsetY, 164 - 1, 18);    
		g.setColor(2763306);
		for (int i = 0; i < 2; i++)
			g.fillRect(3 + 4 + GameImages.offsetX, 104 + (18 * i * 2) - 15 + GameImages.offsetY, 164 - 1, 18);    
		Engine.font.drawString(g, "Name", 73 - 42 + GameImages.offsetX, 52 + 9 + GameImages.offsetY, 20);
		Engine.font.drawString(g, "Score", 73 + 37 + GameImages.offsetX, 52 + 9 + GameImages.offsetY, 20);    
		g.setColor(16777215);
		g.drawLine(73 + 26 + GameImages.offsetX, 52 + GameImages.offsetY, 73 + 26 + GameImages.offsetX, 160 + GameImages.offsetY);    
		Engine.font.drawString(g, "GLOBAL SCORECARD", 120, 37 + GameImages.offsetY, 17);
		// Until a reply has been parsed the count is 0 and only the wait message shows.
		if (entryCount > 0)
		{
			for (int i = 0; i < entryCount; i++)
			{
				// entries[0] is a separate line and entries[i + 1] is row i; only rows from
				// firstVisible up to visibleCount are drawn, and i % 5 maps rows 5 to 9 onto the
				// same five positions.
				if (i >= firstVisible && i < visibleCount && entries != null && i + 1 < entries.length && entries[i + 1] != null)
				{
					// The name is the text before the first comma, or before the first '-' if
					// there is none, and the score is everything after the first '-'. entries[0]
					// is printed at the bottom only when it has no comma; otherwise a fixed rank
					// line is shown.
					if (entries[0].indexOf(",") == -1)
					{
						if (entries[i + 1].indexOf(",") != -1)
							Engine.font.drawString(g, entries[i + 1].substring(0, entries[i + 1].indexOf(",")),14 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY, 20);
						else
							Engine.font.drawString(g, entries[i + 1].substring(0, entries[i + 1].indexOf("-")),14 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY, 20);
						Engine.font.drawString(g, entries[i + 1].substring(entries[i + 1].indexOf("-") + 1),113 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY, 20);
						Engine.font.drawString(g, entries[0], 120, 290 + GameImages.bottomOffset, 17);
					}
					else
					{
						if (entries[i + 1].indexOf(",") != -1)
							Engine.font.drawString(g, entries[i + 1].substring(0, entries[i + 1].indexOf(",")),14 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY, 20);
						else
							Engine.font.drawString(g, entries[i + 1].substring(0, entries[i + 1].indexOf("-")),14 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY, 20);
						Engine.font.drawString(g, entries[i + 1].substring(entries[i + 1].indexOf("-") + 1),113 + GameImages.offsetX, 90 + (i % 5 * 18) - 15 + GameImages.offsetY
								, 20);
						Engine.font.drawString(g, "your rank is" + (":") + "--",120,290 + GameImages.bottomOffset, 17);
					}
				}
			}
		}
		else
		{
			Engine.font.drawString(g, "PLEASE WAIT...", 120, 240, 33);
		}
		MenuScreen.drawSoftKeysForScreen(previous, g, null, "BACK(#)");
	}

	public final void onKeyPressed(int key)
	{
		switch (key)
		{
			// These keys close any open connection and hand control back to Engine.model.
			case -7:
			case -5:
			case '5':
			case '#':
				try
				{
					if (connection != null)
						connection.close();
					System.gc();
					showState(2);
					GameCanvas.enterGame(Engine.model, false, false,true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return;
			// Keys -1 and -2 switch between rows 0 to 4 and rows 5 to 9.
			case -1:
				firstVisible = 0;
				visibleCount = 5;
				return;
			case -2:
				firstVisible = 5;
				visibleCount = 10;
				return;
		}
	}
	public final void onKeyReleased(int key)
	{}
	public final void onHide()
	{
		MenuScreen.unloadImages();
	}
}
