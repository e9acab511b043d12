package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small triangular arrow, as used for sort order in table headers and for hidden rows and
 * columns: direction 0 points up, 1 down, 2 right, 3 left; 4 is a blank of the same size.
 */
public class iiiarrowicon implements Icon
{
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int RIGHT = 2;
	public static final int LEFT = 3;
	public static final int NONE = 4;

	private static final int SIZE = 8;

	private final int direction;
	private final boolean enabled;
	private final boolean raised;

	/**
	 * @param direction UP, DOWN, RIGHT, LEFT or NONE
	 * @param enabled   drawn in the dark control colour when true, in the shadow colour when not
	 * @param raised    given a light edge, as a raised arrow, when true
	 */
	public iiiarrowicon(int direction, boolean enabled, boolean raised)
	{
		this.direction = direction;
		this.enabled = enabled;
		this.raised = raised;
	}

	public int getIconWidth()
	{
		return SIZE;
	}

	public int getIconHeight()
	{
		return SIZE;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (direction == NONE)
			return;

		int m = SIZE / 2;
		int e = SIZE - 1;
		Polygon p = new Polygon();
		switch (direction)
		{
			case UP:
				p.addPoint(x, y + e - 1); p.addPoint(x + e, y + e - 1); p.addPoint(x + m, y + 1);
				break;
			case DOWN:
				p.addPoint(x, y + 1); p.addPoint(x + e, y + 1); p.addPoint(x + m, y + e - 1);
				break;
			case RIGHT:
				p.addPoint(x + 1, y); p.addPoint(x + 1, y + e); p.addPoint(x + e - 1, y + m);
				break;
			case LEFT:
				p.addPoint(x + e - 1, y); p.addPoint(x + e - 1, y + e); p.addPoint(x + 1, y + m);
				break;
			default:
				return;
		}

		Color oldColor = g.getColor();
		Color fill = UIManager.getColor(enabled ? "controlDkShadow" : "controlShadow");
		g.setColor(fill != null ? fill : (enabled ? Color.darkGray : Color.gray));
		g.fillPolygon(p);
		if (raised)
		{
			Color light = UIManager.getColor("controlLtHighlight");
			g.setColor(light != null ? light : Color.white);
			g.drawPolygon(p);
		}
		g.setColor(oldColor);
	}
}
