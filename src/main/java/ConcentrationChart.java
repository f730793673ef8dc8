import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws a concentration–time polyline together with MTC and MEC reference lines.
 */
public final class ConcentrationChart extends Canvas
{

	public int xValues[];
	public int yValues[];
	public int maxX;
	public int maxY;
	public int stepX;
	public int stepY;
	public int origin;
	private int xScale;
	private int mtc;
	private int mec;
	private int yScale;
	private int xStepPixels;
	private int yStepPixels;

	private static void logSection(String s)
	{
		System.out.println(new StringBuffer().append("*** ").append(s).append(" ***").toString());
	}

	public ConcentrationChart(int xValues[], int yValues[], int mtc, int mec)
	{
		logSection("Draw2D");
		this.xValues = xValues;
		this.yValues = yValues;
		stepX = 150;
		stepY = 150;
		origin = 0;
		this.mtc = mtc;
		this.mec = mec;
		// maxX and maxY are still zero here, so both pixel steps fall back to 1 until paint reads
		// the real size.
		xStepPixels = (maxX - origin) / stepX;
		if (xStepPixels == 0)
			xStepPixels = 1;
		yStepPixels = (maxY - origin) / stepY;
		if (yStepPixels == 0)
			yStepPixels = 1;
		xScale = xStepPixels;
		yScale = yStepPixels;
	}

	public final void setScale(int i)
	{
		// Call this before repaint; paint reads yScale for the labels, the reference lines and the
		// curve.
		yScale = yStepPixels * i;
	}

	public final void paint(Graphics g)
	{
		logSection("paint");
		// The real canvas size is known only when painting, so it is read again on every paint.
		maxX = super.getWidth();
		maxY = super.getHeight();
		System.out.print(new StringBuffer().append("Width:").append(maxX).toString());
		System.out.println(new StringBuffer().append("    height:").append(maxY).toString());
		g.setGrayScale(255);
		g.fillRect(0, 0, maxX, maxY);
		int k = 0;
		int l = 0;
		g.setGrayScale(0);
		g.drawLine(origin, 0, origin, maxY - origin);
		g.drawLine(origin, maxY - origin, maxX, maxY - origin);
		// Anchor 36 is BOTTOM|LEFT; 33 below is BOTTOM|HCENTER, and 20 is TOP|LEFT.
		g.drawString("0", origin / 4, maxY - origin / 4, 36);
		g.drawString("10", origin / 4, (maxY - 10 * yScale) - origin, 36);
		g.drawString("20", origin / 4, (maxY - 20 * yScale) - origin, 36);
		g.drawString("30", origin / 4, (maxY - 30 * yScale) - origin, 36);
		g.drawString("40", origin / 4, (maxY - 40 * yScale) - origin, 36);
		g.drawString("50", origin / 4, (maxY - 50 * yScale) - origin, 36);
		g.drawString("60", origin / 4, (maxY - 60 * yScale) - origin, 36);
		g.drawString("70", origin / 4, (maxY - 70 * yScale) - origin, 36);
		g.drawString("80", origin / 4, (maxY - 80 * yScale) - origin, 36);
		g.drawString("90", origin / 4, (maxY - 90 * yScale) - origin, 36);
		g.drawString("100", origin / 4, (maxY - 100 * yScale) - origin, 36);
		g.drawString("Conc. mg/L", origin + 5, 15, 36);
		g.drawString("30", origin + xScale * 54, maxY - origin / 4, 33);
		g.drawString("60", origin + xScale * 108, maxY - origin / 4, 33);
		g.drawString("Hour", maxX - 25, maxY - origin / 4, 36);
		// Stroke style 1 is DOTTED for the reference lines; 0 restores SOLID afterwards.
		g.setStrokeStyle(1);
		// 255 is pure blue for MTC; 39168 (0x009900) is green for MEC.
		g.setColor(255);
		g.drawLine(origin, (maxY - mtc * yScale) - origin, maxX, (maxY - mtc * yScale) - origin);
		g.drawString(new StringBuffer().append("MTC(").append(mtc).append(")").toString(), maxX - 2 * origin, (maxY - mtc * yScale) - 2 * origin, 20);
		g.setColor(39168);
		g.drawLine(origin, (maxY - mec * yScale) - origin, maxX, (maxY - mec * yScale) - origin);
		g.drawString(new StringBuffer().append("MEC(").append(mec).append(")").toString(), maxX - 2 * origin, (maxY - mec * yScale) - 2 * origin, 20);
		g.setStrokeStyle(0);
		System.out.print(new StringBuffer().append("maxX:").append(stepX).toString());
		System.out.println(new StringBuffer().append("    maxY:").append(stepY).toString());
		System.out.print(new StringBuffer().append("stepX:").append(xScale).toString());
		System.out.println(new StringBuffer().append("    stepY:").append(yScale).toString());
		System.out.println(new StringBuffer().append("Length:").append(xValues.length).toString());
		// Each segment joins point i to point i + 1, so fewer than two points draw nothing.
		// yValues must be at least as long as xValues.
		for (int i = 0; i < xValues.length - 1; i++)
		{
			System.out.println(new StringBuffer().append("Count:").append(i).toString());
			int x1 = xScale * xValues[i] + origin;
			System.out.print(new StringBuffer().append("X1:").append(x1).toString());
			int y1 = (maxY - yScale * yValues[i]) - origin;
			System.out.print(new StringBuffer().append("   Y1:").append(y1).toString());
			int x2 = xScale * xValues[i + 1] + origin;
			System.out.print(new StringBuffer().append("    X2:").append(x2).toString());
			int y2 = (maxY - yScale * yValues[i + 1]) - origin;
			System.out.print(new StringBuffer().append("  Y2:").append(y2).toString());
			System.out.println(new StringBuffer().append("    data(X,Y):(").append(xValues[i]).append(",").append(yValues[i]).append(")").toString());
			g.setColor(0xff0000);
			g.drawLine(x1, y1, x2, y2);
		}

	}
}
