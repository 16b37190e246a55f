package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.ConfigFlags;

/**
 * An Echos trace as its info XML names it (EchosTraceXml.parseTraceInfoXml): the trace file of its file record,
 * the header settings it is read with, and its survey, gather, encoded ID, sequence number, offset and model index.
 */
public class TraceRef
{
	public final ConfigFlags flags;
	public final XtParadigmTraceFile traceFile;
	public final String gatherName, surveyName, encodedId;
	public final long sequenceNumber;
	public final int offset, modelIndex;

	public TraceRef(ConfigFlags flags, XtParadigmTraceFile traceFile, String gatherName, String surveyName, String encodedId, long sequenceNumber, int offset, int modelIndex)
	{
		this.flags = flags;
		this.traceFile = traceFile;
		this.gatherName = gatherName;
		this.surveyName = surveyName;
		this.encodedId = encodedId;
		this.sequenceNumber = sequenceNumber;
		this.offset = offset;
		this.modelIndex = modelIndex;
	}
}
