package com.BrasaLin.Windows.Shared;

/**
 * The info tab's third page: the Java runtime the program runs on and its memory.
 */
public class AdditionalInfoPanel extends MainInfoPanel
{
	@Override
	protected void addLines()
	{
		Runtime runtime = Runtime.getRuntime();
		addLine("Java", System.getProperty("java.version") + " " + System.getProperty("java.vendor"));
		addLine("Virtual machine", System.getProperty("java.vm.name"));
		addLine("Processors", runtime.availableProcessors());
		addLine("Maximum memory (MB)", runtime.maxMemory() / 1000000);
		addLine("Used memory (MB)", (runtime.totalMemory() - runtime.freeMemory()) / 1000000);
	}
}
