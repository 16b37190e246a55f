/*
 * Two unrelated checks. One is that a ToolMenu added to a bar prints the project's file path when
 * its item is clicked, with standard output captured and restored. The other is that BinGeometry
 * pads its bin index ranges by a margin and maps its corner bins to the same world points as the
 * grid it was built from.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

public class ToolMenuTest
{
    @Test
    public void theMenuPrintsTheProjectFilePath()
    {
        // The session's project name is the text the printed path must contain.
        RefractionSession2 session = RefractionSession2.getSession();
        session.setProjectName("line7");
        JMenuBar bar = new JMenuBar();
        // Building the menu adds one menu of two items to the bar.
        ToolMenu menu = new ToolMenu(bar);
        assertEquals(1, bar.getMenuCount());
        assertEquals(2, bar.getMenu(0).getItemCount());

        // Output is redirected only around the clicks and restored in finally, so a failure still
        // gives the console back.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            menu.projectPathItem.doClick();
            menu.geometryItem.doClick();   // its formats are hidden (null): it prints nothing
        }
        finally
        {
            System.setOut(console);
        }
        // a progress panel of an earlier test may print on its timer too: the menu's line is the one with the path
        String line = java.util.Arrays.stream(printed.toString().split("\\R")).filter(l -> l.startsWith(session.projectPath())).findFirst().orElse(printed.toString());
        // The line must begin with the project path and contain "line7" after it.
        assertTrue(line.startsWith(session.projectPath()), line);
        assertTrue(line.substring(session.projectPath().length()).contains("line7"), line);
    }

    @Test
    public void binRangesArePaddedAndACopiedGridKeepsItsCorners()
    {
        Grid3D_Conversion grid = new Grid3D_Conversion(1000, 2000, 100, 200, 1, 1, 25, 50, 0.3);
        // Ten inline bins (0 to 9) and twenty crossline bins (0 to 19).
        grid.setBinCounts(10, 20);
        BinGeometry bins = new BinGeometry(grid);
        Range_Double inline = new Range_Double(), crossline = new Range_Double();
        // A padding of 2 widens each end: inline 0..9 becomes -2..11 and crossline 0..19 becomes
        // -2..21.
        bins.getRanges(inline, crossline, 2);
        assertEquals(-2, inline.rangeMin());
        assertEquals(11, inline.rangeMax());
        assertEquals(-2, crossline.rangeMin());
        assertEquals(21, crossline.rangeMax());
        // The corners (inlineMax, crosslineMax) and (inlineMax, crosslineMin) match grid bins (9,
        // 19) and (9, 0), so the copy keeps the grid's extent.
        assertEquals(grid.getWorldX(9, 19), bins.getWorldX(bins.inlineMax(), bins.crosslineMax()), 1e-9);
        assertEquals(grid.getWorldY(9, 0), bins.getWorldY(bins.inlineMax(), bins.crosslineMin()), 1e-9);
    }
}
