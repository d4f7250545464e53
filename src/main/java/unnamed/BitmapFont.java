/*
 * Draws strings centred on a 240 pixel wide screen from a bitmap font held in one strip image.
 * drawText first measures the string, then draws each character by clipping a small window at the
 * pen position and drawing the strip shifted so only the wanted glyph shows through. Capitals,
 * digits and punctuation use fixed 6 pixel cells on separate rows, while lower case letters use
 * the offset and width tables. loadImages sets fontImage and spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont implements GameData
{
	private static int spacing;
	public static Image fontImage;
	private static int[] charOffsets;
	private static int[] charWidths;

	static
	{
		// Indexed by c - 97, so entry 0 is 'a': the left edge of each lower case glyph within its
		// row of the strip.
		charOffsets = new int[]
		{
			// VARIABLE CHARACTER LOCATIONS
			0, 5, 10, 15, 20, 25, 29, 34, 38, 39, 
			42, 46, 48, 53, 57, 62, 67, 72, 77, 82, 
			86, 90, 95, 100, 104, 108
		};
		charWidths = new int[]
		{
			// VARIABLE CHARACTER WIDTHS
			5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 
			4, 2, 5, 4, 5, 5, 5, 5, 5, 4, 
			4, 5, 5, 4, 4, 4
		};
	}

	// IMAGE LOADING

	public static void loadImages()
	{
		// Until this runs spacing is 0, so earlier text packs letters with no gap. Of the images
		// loaded only the last white help image is kept, and failures are swallowed, leaving
		// fontImage as it was.
		spacing = 1;
		try
		{
			ImageLoader.load("/text/menublue.png");
			ImageLoader.load("/text/menuwhite.png");
			ImageLoader.load("/text/helpblue.png");
			fontImage = ImageLoader.load("/text/helpwhite.png");
			ImageLoader.load("/text/helpblue.png");
		}
		catch (Exception e)
		{}
	}
	// the x parameter is ignored; text is always centred on the 240 pixel wide screen
	public static void drawText(Graphics g,String s, int x, int y, int anchor,Image f) 
	{
		int len, pos,ofs;
		len = 0;
		// Width pass: lower case letters take their table width, a space 3 and anything else 5,
		// plus spacing between each pair; for "ab" with spacing 1 that is 5 + 5 + 1 = 11, giving x
		// = 120 - 5 = 115.
		for (pos = 0; pos < s.length(); pos++)
		{
			char c;
			if ((c = s.charAt(pos)) >= 97 && c <= 122)
				len += charWidths[s.charAt(pos) - 97];
			else if (c == 32)
				len += 3;
			else
				len += 5;
		}
		len += spacing * (s.length() - 1);
		x = 120 - (len / 2);
		for (pos = 0; pos < s.length(); pos++)
		{
			char c;
			// Anything outside '0' to '9' takes this branch; digits draw from the row 8 pixels
			// down in the final else.
			if ((c = s.charAt(pos)) >= 58 || c <= 47)
			{
				if (c > 64 && c < 91)
				{
					// Capitals sit in 6 pixel cells in the top row, so 'C' shifts the strip 12
					// pixels left.
					g.setClip(x, y, 5, 8);
					g.drawImage(f, x - ((c - 65) * 6), y, 0);
					x += 6;
				}
				else if (c > 96 && c < 123)
				{
					ofs = c - 97;
					g.setClip(x,y,charWidths[ofs],8);
					// Lower case letters live 24 pixels down and advance by their own width plus
					// spacing.
					g.drawImage(f,x - charOffsets[ofs],y - 24,20);
					x += charWidths[ofs] + spacing;
				}
				else
					switch (c)
					{
						// Unlisted characters, space included, draw nothing and advance 3 pixels;
						// most listed ones draw from the punctuation row 16 pixels down.
						default:
							x += 3;
							break;
						case '!':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 18, y - 16, 0);
							x += 6;
							break;
						case '(':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 53, y - 16, 0);
							x += 6;
							break;
						case ')':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 58, y - 16, 0);
							x += 6;  
							break;
						case ',':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 6, y - 16, 0);
							x += 6;  
							break;
						case '-':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 42, y - 16, 0);
							x += 6;  
							break;  
						case '.':
							g.setClip(x,y,5,8);
							g.drawImage(f,x, y - 16, 0);
							x += 2;  
							break;    
						case '/':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 78, y - 16, 0);
							x += 6;  
							break;                                
						case ';':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 72, y - 16, 0);
							x += 6;  
							break;     
						case '?':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 12, y - 16, 0);
							x += 6;  
							break; 
						case '@':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 24, y - 16, 0);
							x += 6;  
							break;       
						case ':':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 66, y - 16, 0);
							x += 6;  
							break;                                
						case '#':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 96, y - 16, 0);
							x += 6;  
							break; 
						case '*':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 90, y - 16, 0);
							x += 6;  
							break;
						case '+':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 102, y - 16, 0);
							x += 6;  
							break; 
						case '$':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 132, y - 16, 0);
							x += 6;  
							break;  
						case '_':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 42, y - 16, 0);
							x += 6;  
							break;    
						case '~':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 112, y - 24, 0);
							x += 6;  
							break;                                     
						case '%':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 84, y - 16, 0);
							x += 6;  
							break;                   
						case '<':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 108, y - 16, 0);
							x += 6;  
							break;         
						case '>':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 120, y - 16, 0);
							x += 6;  
							break;         
						case '\'':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 36, y - 16, 0);
							x += 2;  
							break; 
						case '&':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 138, y - 16, 0);
							x += 6;  
							break;        
						case '=':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 114, y - 16, 0);
							x += 6; 
							break;        
						case '|':
							g.setClip(x,y,5,8);
							g.drawImage(f,x - 144, y - 16, 0);
							x += 6; 
							break;      
						case '{':
							g.setClip(x,y,8,4);
							g.drawImage(f,x - 149, y - 14, 0);
							x += 6; 
							break;  
						case '}':
							g.setClip(x,y,8,4);
							g.drawImage(f,x - 149, y - 19, 0);
							x += 6; 
							break;  
					}
			}
			else
			{
				g.setClip(x, y, 5, 8);
				g.drawImage(f, x - ((c - 48) * 6), y - 8, 0);
				x += 6;
			}
		}
		// Restores the full-screen clip so later drawing is not cut to the last glyph's window.
		g.setClip(0, 0, 240, 320);
	}
}
