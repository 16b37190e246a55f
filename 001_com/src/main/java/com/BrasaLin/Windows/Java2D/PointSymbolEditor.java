/*
 * Drop-down offering every point symbol value. setSymbol selects one and getSymbol reads the
 * choice back.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/** Chooser of the marker drawn at plotted points. */
public class PointSymbolEditor extends JComboBox<Java2D_PointSymbol> {
	public PointSymbolEditor() {
		super(Java2D_PointSymbol.values());
	}

	public void setSymbol(Java2D_PointSymbol symbol) {
		setSelectedItem(symbol);
	}

	public Java2D_PointSymbol getSymbol() {
		Object selected = getSelectedItem();
		// With nothing selected, X is returned instead of null.
		return selected == null ? Java2D_PointSymbol.X : (Java2D_PointSymbol) selected;
	}
}
