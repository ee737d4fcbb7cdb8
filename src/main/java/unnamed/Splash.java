package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Splash {

	public Splash(Graphics g, int width, int height) {
	}
}
