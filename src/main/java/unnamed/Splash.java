package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The table's opening effect: rings that spread from a point and fade out.
 */
public final class Splash {
	private Graphics graphics;
	private int maxRadius;
	private int x;
	private int y;
	private int radius;

	public Splash(Graphics g, int width, int height) {
		graphics = g;
		maxRadius = Math.max(width, height) / 2;
		radius = maxRadius;
	}

	public final void start(int x, int y) {
		this.x = x;
		this.y = y;
		radius = 0;
	}

	/**
	 * Grows 4 px per call, with rings 12 px apart. A 240 by 320 area gives maxRadius 160, finished
	 * after 40 calls.
	 */
	public final void paint() {
		if (radius < maxRadius) {
			graphics.setColor(0xffffff);
			for (int r = radius; r > 0; r -= 12) {
				graphics.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
			}
			radius += 4;
		}
	}
}
