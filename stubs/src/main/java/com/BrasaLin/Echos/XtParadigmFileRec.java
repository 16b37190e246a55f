/*
 * Holds one survey file record. The constructor copies fileSize into pgySize and leaves the other
 * fields zero or null.
 */
package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: one file record of a survey.
 */
public class XtParadigmFileRec
{
	protected int fileId;
	protected int fileType;
	protected int fileCode;
	protected String fileName;
	protected long fileSize;
	protected long pgySize;
	protected long sequenceNumber;
	protected String traceName;
	protected int offset;
	protected XtParadigmFileDescr fileDescr;

	public XtParadigmFileRec(int fileId, String fileName, long fileSize, XtParadigmFileDescr fileDescr)
	{
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.pgySize = fileSize;
		this.fileDescr = fileDescr;
	}

	public int getFileId() { return fileId; }
	public int getFileType() { return fileType; }
	public int getFileCode() { return fileCode; }
	public String getFileName() { return fileName; }
	public long getFileSize() { return fileSize; }
	public long getPgySize() { return pgySize; }
	public long getSequenceNumber() { return sequenceNumber; }
	public String getTraceName() { return traceName; }
	public int getOffset() { return offset; }
	public XtParadigmFileDescr getFileDescr() { return fileDescr; }
}
