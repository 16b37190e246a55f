package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

/**
 * The choices of the delay-time wizards' pages (DelayTimePage, DelayModelPanel, DelayTimeChoicePage) and of the
 * model editor's edit dialog: the names of the pages and the one shown, the value, range, frequency, category and
 * filter choices with the polygon usage of each, the change asked for, and the source the values come from.
 * DelayTimeSettings2 checks a settings of type 0 before it is used.
 */
public class DelayTimeSettings
{
	/** What the choice page asks to change. */
	public enum Change
	{
		Nothing, ModifyWeathering, ModifyElevations
	}

	// the pages of DelayTimePage
	public String firstPageName = "Value", secondPageName = "Range", thirdPageName = "Frequency", fourthPageName = "Mode",
			fifthPageName = "Category", sixthPageName = "Stack";
	// the pages of DelayModelPanel
	public String mainPageName = "Model", usagePageName = "Usage", flagPageName = "Flag",
			modelPageName = "Data list", rateFieldsPageName = "Frequencies";
	public String selectedPage, selectedPageName;

	/** The project's refractor settings (polygon usage) when the page was entered. */
	public DelayTimeModel refractionSettings = com.BrasaLin.Refraction.RefractionSession2.getSettings();
	public AreaFilter polygonInfo = new AreaFilter();
	public boolean sessionLoaded = false;
	public int sessionType = 0;

	public String selectedCategory;
	public boolean firstModeSelected = true;
	public double frequency = 1000, secondFrequency = 1000, startFrequency = 1000, endFrequency = 1000;
	public PolygonUsage frequencyUsage = PolygonUsage.NotUsed, highUsage = PolygonUsage.NotUsed, valueUsage = PolygonUsage.NotUsed,
			lengthUsage = PolygonUsage.NotUsed, valuePairUsage = PolygonUsage.NotUsed, polygonUsage = PolygonUsage.NotUsed;
	public boolean useFilter = false;
	public String filterName;
	public double lowLimit = 0, highLimit = 0, value = 0, firstValue = 0, secondValue = 0, length = 1000;
	public String modelName, dataListName;
	public boolean flag = true, useDataList = false;

	// the choice page
	public Change change = Change.Nothing;
	public boolean weatheringOption = false, elevationOption = false, secondElevationOption = false;
	public int elevationIndex = 0;
	public String valueText = "";
	public String description = "";

	// the data and refractor pages of the delay-time wizard (DelayTimeParams)
	/** The datum of the shots: a fixed elevation or a fixed depth below the surface. */
	public enum ElevationMode
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth");

		public final String Description;

		ElevationMode(String description)
		{
			Description = description;
		}
	}

	/** The refractor the statics are computed on. */
	public enum RefractorMode
	{
		AlwaysUseDeepestRefractor, JustUseIntermediateDatum
	}

	/** How the statics of a model are shifted when it is computed. */
	public enum ShiftType
	{
		None, ZeroMean, TieToAnother
	}

	/** The deepest refractor of the project (its last layer) and the ones above it, as the data page shows them. */
	public com.SoldeBex.Data.Table_Abstract deepRefractorData = new com.SoldeBex.Data.Table_Memory(),
			intermediateRefractorData = new com.SoldeBex.Data.Table_Memory();
	public ElevationMode elevationMode = ElevationMode.FixedElevation;
	public RefractorMode refractorMode = RefractorMode.AlwaysUseDeepestRefractor;
	public double sourceElevation = 200, probeDepth = 200, probeDepthOffset = 0, elevationOffset = 0;
	/** The column of the shot and receiver tables that holds the delays (ms). */
	public String delayValues;

	public DelayTimeSettings()
	{
		try
		{
			DelayTimeModel refractors = refractionSettings, deep = new DelayTimeModel(), intermediate = new DelayTimeModel();
			for (int i = 1; i <= refractors.getLayerCount(); i++)
				(i == refractors.getLayerCount() ? deep : intermediate).addLayer(refractors.getValue(i, DelayTimeModel.MIN_OFFSET),
						refractors.getValue(i, DelayTimeModel.MAX_OFFSET), refractors.getValue(i, DelayTimeModel.VELOCITY), refractors.getValue(i, DelayTimeModel.DELAY));
			deepRefractorData = deep.tableData;
			intermediateRefractorData = intermediate.tableData;
			delayValues = com.SoldeBex.Shared.Pecos.getColNameDT(Math.max(1, refractors.getLayerCount()));
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	// checked by DelayTimeSettings2
	public boolean isValid = true;
	public int type = 0;
	public String velocityColumn = "", headerColumn = "", fileName = "";

	public String getDescription()
	{
		return description;
	}
}
