/*
 * Draws a concentration-over-time chart on a MIDP canvas: a white background, axes, fixed y labels
 * from 0 to 100, two dotted horizontal reference lines at the mtc and mec levels, and red segments
 * joining consecutive data points. The constructor stores the data and fixes the pixel scales.
 * setScale can stretch the y scale before a repaint, and paint reads the current canvas size each
 * time and draws everything from scratch. Each paint also prints its sizes and every segment's
 * coordinates to standard output.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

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
		System.out.println("*** " + s + " ***");
	}

	/**
	 * The arrays are kept by reference, not copied, so later edits to them appear on the next
	 * paint. maxX and maxY are assigned only in paint, so at this point they are still 0, and both
	 * step sizes fall to the floor of 1 pixel per unit.
	 */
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
		xStepPixels = (maxX - origin) / stepX;
		if (xStepPixels == 0)
			xStepPixels = 1;
		yStepPixels = (maxY - origin) / stepY;
		if (yStepPixels == 0)
			yStepPixels = 1;
		xScale = xStepPixels;
		yScale = yStepPixels;
	}

	/**
	 * With yStepPixels at 1, the y scale becomes exactly i pixels per unit. For example,
	 * setScale(3) puts the "10" label 30 pixels above the bottom axis.
	 */
	public final void setScale(int i)
	{
		yScale = yStepPixels * i;
	}

	public final void paint(Graphics g)
	{
		logSection("paint");
		maxX = super.getWidth();
		maxY = super.getHeight();
		System.out.print("Width:" + maxX);
		System.out.println("    height:" + maxY);
		// Filling the whole canvas first clears whatever the previous paint drew.
		g.setGrayScale(255);
		g.fillRect(0, 0, maxX, maxY);
		g.setGrayScale(0);
		g.drawLine(origin, 0, origin, maxY - origin);
		g.drawLine(origin, maxY - origin, maxX, maxY - origin);
		g.drawString("0", origin / 4, maxY - origin / 4, Graphics.BOTTOM | Graphics.LEFT);
		// Label heights are counted up from the bottom edge, because screen y grows downward. With
		// maxY 200, yScale 2 and origin 0, the "10" label sits at y = 180.
		g.drawString("10", origin / 4, (maxY - 10 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("20", origin / 4, (maxY - 20 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("30", origin / 4, (maxY - 30 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("40", origin / 4, (maxY - 40 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("50", origin / 4, (maxY - 50 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("60", origin / 4, (maxY - 60 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("70", origin / 4, (maxY - 70 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("80", origin / 4, (maxY - 80 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("90", origin / 4, (maxY - 90 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("100", origin / 4, (maxY - 100 * yScale) - origin, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Conc. mg/L", origin + 5, 15, Graphics.BOTTOM | Graphics.LEFT);
		// These hour labels sit at fixed x offsets scaled by xScale and do not depend on the data
		// values.
		g.drawString("30", origin + xScale * 54, maxY - origin / 4, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("60", origin + xScale * 108, maxY - origin / 4, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("Hour", maxX - 25, maxY - origin / 4, Graphics.BOTTOM | Graphics.LEFT);
		// The reference lines are dotted.
		g.setStrokeStyle(Graphics.DOTTED);
		g.setColor(255);
		g.drawLine(origin, (maxY - mtc * yScale) - origin, maxX, (maxY - mtc * yScale) - origin);
		g.drawString("MTC(" + mtc + ")", maxX - 2 * origin, (maxY - mtc * yScale) - 2 * origin, Graphics.TOP | Graphics.LEFT);
		g.setColor(39168);
		g.drawLine(origin, (maxY - mec * yScale) - origin, maxX, (maxY - mec * yScale) - origin);
		g.drawString("MEC(" + mec + ")", maxX - 2 * origin, (maxY - mec * yScale) - 2 * origin, Graphics.TOP | Graphics.LEFT);
		g.setStrokeStyle(Graphics.SOLID);
		System.out.print("maxX:" + stepX);
		System.out.println("    maxY:" + stepY);
		System.out.print("stepX:" + xScale);
		System.out.println("    stepY:" + yScale);
		System.out.println("Length:" + xValues.length);
		// Each pass draws the segment from point i to point i + 1, so n points give n - 1 segments
		// and fewer than two points draw nothing. yValues must be at least as long as xValues.
		for (int i = 0; i < xValues.length - 1; i++)
		{
			System.out.println("Count:" + i);
			int x1 = xScale * xValues[i] + origin;
			System.out.print("X1:" + x1);
			// Example: maxY 200, yScale 1 and a value of 50 put the point at y = 150.
			int y1 = (maxY - yScale * yValues[i]) - origin;
			System.out.print("   Y1:" + y1);
			int x2 = xScale * xValues[i + 1] + origin;
			System.out.print("    X2:" + x2);
			int y2 = (maxY - yScale * yValues[i + 1]) - origin;
			System.out.print("  Y2:" + y2);
			System.out.println("    data(X,Y):(" + xValues[i] + "," + yValues[i] + ")");
			g.setColor(0xff0000);
			g.drawLine(x1, y1, x2, y2);
		}

	}
}
