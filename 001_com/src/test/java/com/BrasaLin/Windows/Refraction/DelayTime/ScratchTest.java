package com.BrasaLin.Windows.Refraction.DelayTime;
import com.BrasaLin.Refraction.*;
import com.BrasaLin.Math.BinGeometry;
import org.junit.jupiter.api.Test;
public class ScratchTest {
	@Test public void t() throws Exception {
		DelayTimeWindowsTest.project(0);
		BinGeometry g = new BinGeometry();
		g.inlineBinSize = g.crosslineBinSize = 100;
		FileNameChecker.fitGrid(g, 100);
		System.out.println("DEBUG grid " + g.inlineMin() + " " + g.inlineMax() + " " + g.crosslineMin() + " " + g.crosslineMax() + " bins " + g.inlineBinSize);
	}
}
