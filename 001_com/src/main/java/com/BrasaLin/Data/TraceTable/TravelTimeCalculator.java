/*
 * Fills a trace-table column with the first-arrival time for each row, taking the smallest of a
 * direct arrival and two refracted arrivals through a two-refractor delay-time model. The model's
 * velocities and lower layer thickness are set on the first row from velocities and offsets. For
 * each row, only the top layer thickness is reset, first from the shot side and then from the
 * receiver side.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class TravelTimeCalculator extends TraceTableScanner {
	public double[] velocities = new double[10];
	public double[] offsets = new double[10];
	public double[] delays = new double[10];

	protected int columnIndex = -9999;
	public boolean ready = false;
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeCurve delayModel;

	@Override
	public void processRow() throws Exception {
		final int flag = TraceTableScanner.checkFlag();

		try {

			try {
				{
					if (columnIndex < 0)
						columnIndex = traceTable
								.column_indexOfColumn(traceColumnName);
				}
			} catch (Exception Ex) {
				throw Ex;
			}

			try {
				// Built once, so later changes to velocities or offsets have no effect on rows
				// after the first.
				if (delayModel == null) {
					delayModel = new com.BrasaLin.Refraction.DelayTime.DelayTimeCurve();
					delayModel.refractorCount = 2;
					delayModel.thicknesses[1] = offsets[1] - offsets[2];

					delayModel.velocities[0] = velocities[0];
					delayModel.velocities[1] = velocities[1];
					delayModel.velocities[2] = velocities[2];

					delays[1] = delayModel.delayTime(1);
					delays[2] = delayModel.delayTime(2);
				}

			} catch (Exception Ex) {
				throw Ex;
			}

			// Shot elevation less shotValueD; offsets[1] is then subtracted to give the top layer
			// thickness at the shot.
			double dshot = shotElevation - shotValueD;

			delayModel.thicknesses[0] = dshot - offsets[1];
			double a = delayModel.delayTime(1);
			double b = delayModel.delayTime(2);

			delayModel.thicknesses[0] = receiverElevation - offsets[1];
			double c = delayModel.delayTime(1);
			double d = delayModel.delayTime(2);

			float mintime = 0f;

			{
				// Each time is distance over velocity times 1000 plus shot and receiver delays;
				// distance 100 at velocity 500 gives 200 for the direct arrival.
				double time0 = 1000.0 * distance / velocities[0];
				double time1 = 1000.0 * distance / velocities[1] + a + c;
				double time2 = 1000.0 * distance / velocities[2] + b + d;

				mintime = (float) Math.min(time0,
						Math.min(time1, time2));

			}

			traceTable.putFloat(rowIndex, columnIndex, mintime);

		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
			throw Ex;
		}

		try {
			if (flag != 0)
				com.BrasaLin.Refraction.RefractionSession2.setFlags(new int[1]);
		} catch (Exception Ex) {
			throw Ex;
		}

	}

	@Override
	public void finish() throws Exception {
	}

	private static final String traceColumnName = "".intern();
}
