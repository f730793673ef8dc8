/*
 * Paints a white area with a one-pixel black border and centres the supplied image on the fixed
 * point (80, 71), which does not depend on the canvas size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoCanvas extends Canvas {
    public int width = 0;
    public int height = 0;
    public Image image = null;

    public final void paint(Graphics g) {
	this.width = getWidth();
	this.height = getHeight();
	g.setGrayScale(255);
	g.fillRect(0, 0, this.width - 1, this.height - 1);
	g.setGrayScale(0);
	g.drawRect(0, 0, this.width - 1, this.height - 1);
	g.drawImage(this.image, 80, 71, Graphics.HCENTER | Graphics.VCENTER);
    }

    public LogoCanvas(Image image) {
	this.image = image;
    }
}
