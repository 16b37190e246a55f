package com.BrasaLin.Echos;

/**
 * What the header XML of an Echos trace names (EchosTraceXml.parseHeaderXml): its survey and gather, its
 * encoded ID, offset, sequence number and model index.
 */
public class Model
{
	public String gatherName = "";
	public String surveyName = "";
	public String encodedId = "";
	public int offset = 0;
	public long sequenceNumber = 0;
	public int modelIndex = -1;
}
