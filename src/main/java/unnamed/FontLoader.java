package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font: the phone's own font in the size that load() is given,
 * in the colour of each style that the font file lists, one hexadecimal RGB value a line.
 */
public final class FontLoader {
	private Font font;
	private int[] styleColors;
	private int style;

	public static FontLoader load(String path, int mode) throws IOException {
		InputStream in = FontLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		Vector colors = new Vector();
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				colors.addElement(line.toString().trim());
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}
		in.close();
		FontLoader loader = new FontLoader();
		loader.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, mode);
		loader.styleColors = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			loader.styleColors[i] = Integer.parseInt((String) colors.elementAt(i), 16);
		}
		return loader;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/** Draws a text; the anchor may also be VCENTER, which the phone's drawString refuses. */
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= font.stringWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= font.stringWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= font.getHeight();
		}
		g.setFont(font);
		g.setColor(styleColors[style]);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
