package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;

/**
 * Rebuilds a trace grid on the project's survey: the inline direction along the main axis of the shot and
 * receiver positions (X, Y) when fitAngle (else the grid's own angle), the origin at the corner of their extent in
 * the grid's frame, inlines and crosslines numbered from 1 there. Fails when the project has no positions.
 */
public class SetupSettings
{
	public SetupSettings(Grid3D_Conversion grid, boolean fitAngle) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		ArrayList<double[]> points = new ArrayList<double[]>();
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			if (table.column_exists(Tools_Ensemble.X) && table.column_exists(Tools_Ensemble.Y))
				for (int r = 0; r < table.row_count(); r++)
					points.add(new double[] { table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.X)),
							table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.Y)) });
		if (points.isEmpty())
			throw new Exception("No shot or receiver positions");
		double mx = 0, my = 0;
		for (double[] p : points)
		{
			mx += p[0] / points.size();
			my += p[1] / points.size();
		}
		double angle = grid.inlineAngle();
		if (fitAngle)
		{
			double sxx = 0, syy = 0, sxy = 0;
			for (double[] p : points)
			{
				sxx += (p[0] - mx) * (p[0] - mx);
				syy += (p[1] - my) * (p[1] - my);
				sxy += (p[0] - mx) * (p[1] - my);
			}
			angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		}
		double c = Math.cos(angle), s = Math.sin(angle), uMin = Double.MAX_VALUE, vMin = Double.MAX_VALUE;
		for (double[] p : points)
		{
			uMin = Math.min(uMin, c * p[0] + s * p[1]);
			vMin = Math.min(vMin, c * p[1] - s * p[0]);
		}
		grid.setInlineAngle(angle);
		grid.setOrigin(uMin * c - vMin * s, uMin * s + vMin * c);
		grid.setInlineAtOrigin(1);
		grid.setCrosslineAtOrigin(1);
	}
}
