package com.SoldeBex.Data;

/** The value types of table columns and trace headers; the first three are the SEG-Y header choices. */
public enum DataType
{
	Short("Short"), Int("Int"), Float("Float"), Double("Double"), Long("Long"), Bool("Bool"), Text("Text"), FloatIBM("FloatIBM");

	public final String Description;

	DataType(String description)
	{
		Description = description;
	}

	/** The type whose Description matches (case ignored); Text when none does. */
	public static DataType typeFromDescription(String description)
	{
		for(DataType t : values())
			if(t.Description.equalsIgnoreCase(description))
				return t;
		return Text;
	}
}
