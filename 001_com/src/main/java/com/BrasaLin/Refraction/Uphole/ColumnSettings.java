package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/** The uphole file a new uphole model is read from and the names of its columns, as the model wizard's pages set them. */
public class ColumnSettings
{
	public String filePath = "";
	public ArrayList<String> columnNames = new ArrayList<String>();
}
