package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.ConfigFlags;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosTraceXml {
  private static final String[] lookupStrings = decodeStrings ();

  public static final String traceDataAttr   = get(35);
  public static final String surveyAttr      = get(9);
  public static final String gatherAttr      = get(19);
  public static final String precisionAttr   = get(4);
  public static final String offsetAttr      = get(6);

  public static final String rootElement     = get(47);
  public static final String sequenceAttr    = get(14);

  /**
   * Creates an XML string from the specified parameters.
   *  @param sequenceIndex the sequence index of the trace
   *  @param surveyName value written to the survey attribute
   *  @param gatherName value written to the gather attribute
   *  @param encodedModelID value written to the encoded id attribute
   *  @param offsetInMeters the offset of the trace
   *  @param wordsPerTrace value written to the trace attribute
   *  @return an XML string representing the specified parameters
   */
  public static String writeTraceXml (long sequenceIndex,
                                      String surveyName, 
                                      String gatherName, 
                                      String encodedModelID, 
                                      int offsetInMeters, 
                                      int wordsPerTrace) throws Exception {
	  Document doc = null;
	  try {
	    doc = Tools_XML.createDocument ();
	
	    // Create root element
	    Element rootElement = doc.createElement(get(10));
	    doc.appendChild(rootElement);
	
	    // Add attributes to the root element
	    rootElement.setAttribute(get(7), gatherName);
	    rootElement.setAttribute(get(32), encodedModelID);
	    rootElement.setAttribute(get(3), Long.toString (sequenceIndex));
	    rootElement.setAttribute(get(27), surveyName);
	    rootElement.setAttribute(get(29), Integer.toString (wordsPerTrace));
	    rootElement.setAttribute(get(34), Integer.toString (offsetInMeters));
	    
	    // serialize to a string and return
	    String serializedDocument = Tools_XML.writeDocumentToString(doc);
	    
	    return serializedDocument;
	  }
	  catch (Exception e) {
	  	ExceptionMonitor.add(e);
	  	throw e;
	  }
  }

  public static String buildTraceXmlFromFile (XtParadigmFileRec traceRec, 
		  																				String gatherName,
		  																				String surveyName,
		  																				int traceIndex) throws Exception {
  	try {
	    long sequenceNum = traceRec.getSequenceNumber();
	    String encodedID = traceRec.getTraceName();
	    int offset = traceRec.getOffset();
	    String xmlStr = writeTraceXml(sequenceNum, surveyName, gatherName, encodedID, offset, traceIndex);
	
	    return (xmlStr);
	  }
	  catch (Exception e) {
	  	ExceptionMonitor.add(e);
	  	throw e;
	  }

  }
  /**
   * Parse trace header node information into model node
   * @param headerXml
   * @return model info
   */
  public static Model parseHeaderXml (String headerXml) {
    EchosInterfaceJNI.getState ();
    Model mModelInfo = new Model ();
    try {
      boolean found = false;
      Element headerElement = null;
  
      Document infoDoc = Tools_XML.readDocumentFromString (headerXml);
      if (infoDoc.hasChildNodes()) {
        NodeList childNodes = infoDoc.getChildNodes ();
        int count = childNodes.getLength ();
        for (int i = 0; !found && (i < count); i++) {
          Node node = childNodes.item (i);
          if (node instanceof Element) {
            Element element = (Element) node;
            if (element.getNodeName ().equals (rootElement)) {
              found = true;
              headerElement = element;
            }
          }
        }
      }
      if (headerElement == null)
        throw new Exception (get(28));
  
      // Get all attributes
      String  mGatherName         = "";
      String  mSurveyName         = "";
      String  mEncodedID          = "";
      String  mPrecision          = "";
      int modelIndex          = -1;
      int offsetInMeters      =  0;
      long sequenceNum        =  0;
  
      if (!headerElement.hasAttribute(get(9)))
        throw new Exception (get(18));
  
      mSurveyName = headerElement.getAttribute(get(9));
  
      if (!headerElement.hasAttribute(get(19)))
        throw new Exception (get(23));
  
      mGatherName = headerElement.getAttribute(get(19));
  
      if (!headerElement.hasAttribute(get(6)))
        throw new Exception (get(25));
  
      String offsetStr = headerElement.getAttribute(get(6));
      if (headerElement.hasAttribute(get(4))) {
        mPrecision = headerElement.getAttribute(get(4));
        modelIndex = Integer.parseInt(mPrecision);
          
      }
  
      if (!headerElement.hasAttribute(get(14)))
        throw new Exception (get(22));
      
      String sequenceStr = headerElement.getAttribute(get(14));
   
      if (!headerElement.hasAttribute(get(35)))
        throw new Exception (get(42));
  
      mEncodedID = headerElement.getAttribute(get(35));
  
      sequenceNum = Long.parseLong(sequenceStr);
      offsetInMeters = Integer.parseInt(offsetStr);
  
      mModelInfo.gatherName = mGatherName;
      mModelInfo.surveyName = mSurveyName;
      mModelInfo.encodedId = mEncodedID;
      mModelInfo.offset = offsetInMeters;
      mModelInfo.sequenceNumber = sequenceNum;
      mModelInfo.modelIndex = modelIndex;
  
      return mModelInfo;
    }
		catch (Exception e) {
  		ExceptionMonitor.add(e);		
		}
		return mModelInfo;
  }

  /**
   * Parses the trace info XML, opens the survey and builds a trace reference
   * for the file record with the matching sequence number.
   * @param infoStr
   * @param flags
   * @return trace ref object
   * @throws java.lang.Exception
   */
  public static TraceRef parseTraceInfoXml (String infoStr,
                                            ConfigFlags flags) throws Exception {
    EchosInterfaceJNI.getState ();
    try {
      // Get the xml into a document object
      TraceRef traceInfo = null;
      Element traceInfoElement = null;
      boolean found = false;
  
      Document infoDoc = Tools_XML.readDocumentFromString (infoStr);
      if (infoDoc.hasChildNodes()) {
        NodeList childNodes = infoDoc.getChildNodes ();
        int count = childNodes.getLength ();
        for (int i = 0; !found && (i < count); i++) {
          Node node = childNodes.item (i);
          if (node instanceof Element) {
          	Element element = (Element) node;
            if (element.getNodeName ().equals (rootElement)) {
              found = true;
              traceInfoElement = element;
            }
          }
        }
      }
      if (traceInfoElement == null)
        throw new Exception (get(44));
  
      // Get all attributes
      String  gatherName         = "";
      String  surveyName         = "";
      String  encodedID          = "";
      String  precision          = "";
      String  offsetStr          = "";
      int modelIndex          = -1;
      int offset      =  0;
      long sequenceNum        =  0;
  
      if (!traceInfoElement.hasAttribute(get(9)))
        throw new Exception (get(1));
  
      surveyName = traceInfoElement.getAttribute(get(9));
  
      if (!traceInfoElement.hasAttribute(get(19)))
        throw new Exception (get(30));
  
      gatherName = traceInfoElement.getAttribute(get(19));
  
      if (!traceInfoElement.hasAttribute(get(6)))
        throw new Exception (get(22));
  
      offsetStr = traceInfoElement.getAttribute(get(6));
  
      if (!traceInfoElement.hasAttribute(get(14)))
        throw new Exception (get(22));
      
      String sequenceStr = traceInfoElement.getAttribute(get(14));
      
      if (traceInfoElement.hasAttribute(get(4))) {
        precision = traceInfoElement.getAttribute(get(4));
        modelIndex = Integer.parseInt(precision);
          
      }
   
      if (!traceInfoElement.hasAttribute(get(35)))
        throw new Exception (get(11));
  
      encodedID = traceInfoElement.getAttribute(get(35));
  
      // Convert sequenceNum and Offset back to long and int
      sequenceNum = Long.parseLong(sequenceStr);
      offset = Integer.parseInt(offsetStr);
  
      // Get the survey
      boolean    loaded;
      XtParadigmSurvey   survey;
  
      loaded = EchoFormat.loadNativeLibrary ();
  
      if (!loaded) {
        Exception loadError = EchoFormat.getInitError ();
  
        boolean isNativeLibraryLoaded   = EchoFormat.isLoaded ();
        boolean isEchoFormatReady = EchoFormat.isReady ();
  
        String errorMsg = get(41);
  
        if (!isNativeLibraryLoaded)
          errorMsg = get(48);
  
        if (!isEchoFormatReady)
          errorMsg = get(37);
  
        String errDetails = "";
  
        if (loadError != null)
          errDetails = loadError.getMessage ();
  
        errorMsg += get(16) + errDetails;
  
        throw new Exception (errorMsg);
      }
      survey = EchoFormat.openSurvey (gatherName, surveyName, offset);
      if (survey == null)
        throw new Exception(get(15) + gatherName + "" + surveyName);
  
      // Find the record that corresponds to the file
      XtParadigmFileRec traceRec = null;
   
      XtParadigmFileRecList rowList =  survey.getFileRecords(); 
      int numRecs = rowList.getCount();
      
      for (int i = 0; i < numRecs; i++) {
      	XtParadigmFileRec currentRec = rowList.getRecord(i);
      	long rowSequence = currentRec.getSequenceNumber();
      	@SuppressWarnings("unused")
				String currentTraceName = currentRec.getTraceName();

      	if (rowSequence == sequenceNum) {
      		traceRec = currentRec;
      		break;
      	}
      }
      
      if (traceRec == null)
        throw new Exception(get(8) + Long.toString (sequenceNum) + get(0) + gatherName + "" + surveyName);
  
      // Open the trace file for the record
      XtParadigmTraceFile traceFile = new XtParadigmTraceFile (traceRec);
  
      // Proceed with creating the traceRef object
      traceInfo = new TraceRef (flags, traceFile, gatherName, surveyName, encodedID, sequenceNum, offset,  modelIndex);

      return traceInfo;
    } catch (Exception e) {
     	ExceptionMonitor.add(e);
     	throw e;
    }
  }
  /**
   * Takes the root element of the XML by its name and builds an XtParadigmTraceFile
   * for the file record with the matching sequence number.
   * @param infoStr
   * @return trace file
   * @throws java.lang.Exception
   */
  public static XtParadigmTraceFile findTraceFile (String infoStr) throws Exception {
    EchosInterfaceJNI.getState ();
    try {
      // Get the xml into a document object
      Element traceInfoElement = null;
  
      Document infoDoc = Tools_XML.readDocumentFromString (infoStr);
      if (infoDoc.getDocumentElement ().getNodeName ().equals (rootElement))
        traceInfoElement = infoDoc.getDocumentElement ();

      if (traceInfoElement == null)
        throw new Exception (get(44));
  
      // Get all attributes
      String  gatherName         = "";
      String  surveyName         = "";
      String  encodedID          = "";
      String  offsetStr          = "";
      int offset      =  0;
      long sequenceNum        =  0;
  
      if (!traceInfoElement.hasAttribute(get(9)))
        throw new Exception (get(1));
  
      surveyName = traceInfoElement.getAttribute(get(9));
  
      if (!traceInfoElement.hasAttribute(get(19)))
        throw new Exception (get(30));
  
      gatherName = traceInfoElement.getAttribute(get(19));
  
      if (!traceInfoElement.hasAttribute(get(6)))
        throw new Exception (get(22));
  
      offsetStr = traceInfoElement.getAttribute(get(6));
  
      if (!traceInfoElement.hasAttribute(get(14)))
        throw new Exception (get(22));
      
      String sequenceStr = traceInfoElement.getAttribute(get(14));
   
      if (!traceInfoElement.hasAttribute(get(35)))
        throw new Exception (get(11));
  
      encodedID = traceInfoElement.getAttribute(get(35));    
  
      // Convert sequenceNum and Offset back to long and int
      sequenceNum = Long.parseLong(sequenceStr);
      offset = Integer.parseInt(offsetStr);
  
      // Get the survey
      boolean    loaded;
      XtParadigmSurvey   survey;
  
      loaded = EchoFormat.loadNativeLibrary ();
  
      if (!loaded) {
        Exception loadError = EchoFormat.getInitError ();
  
        boolean isNativeLibraryLoaded   = EchoFormat.isLoaded ();
        boolean isEchoFormatReady = EchoFormat.isReady ();
  
        String errorMsg = get(45);
  
        if (!isNativeLibraryLoaded)
          errorMsg = get(26);
  
        if (!isEchoFormatReady)
          errorMsg = get(2);
  
        String errDetails = "";
  
        if (loadError != null)
          errDetails = loadError.getMessage ();
  
        errorMsg += get(5) + errDetails;
  
        throw new Exception (errorMsg);
      }
      survey = EchoFormat.openSurvey (gatherName, surveyName, offset);
      if (survey == null)
        throw new Exception(get(46) + gatherName + "" + surveyName);
  
      // Find the record that corresponds to the file
      XtParadigmFileRec traceRec = null;
   
      XtParadigmFileRecList rowList =  survey.getFileRecords(); 
      int numRecs = rowList.getCount();
      
      for (int i = 0; i < numRecs; i++) {
      	XtParadigmFileRec currentRec = rowList.getRecord(i);
      	long rowSequence = currentRec.getSequenceNumber();
      	@SuppressWarnings("unused")
				String currentTraceName = currentRec.getTraceName();

      	if (rowSequence == sequenceNum) {
      		traceRec = currentRec;
      		break;
      	}
      }
      
      if (traceRec == null)
        throw new Exception(get(20) + Long.toString (sequenceNum) + get(12) + gatherName + "" + surveyName);
  
      // Open the trace file for the record
      XtParadigmTraceFile traceFile = new XtParadigmTraceFile (traceRec);
  
      return traceFile;
    } catch (Exception e) {
     	ExceptionMonitor.add(e);
     	throw e;
    }
  }
  
  public void processEnsemble (Ensemble ensemble, int[] offsets, int nOffsets, boolean doSort, boolean nmo) throws Exception {
  }
  
  public static boolean bindTraceIndices (XtParadigmTfGather gather, 
                                          ConfigFlags flags) throws Exception {
    EchosInterfaceJNI.getState ();
    
    if (gather == null)
      throw new Exception (get(21));
    if (flags == null)
      throw new Exception (get(24));
    
    int count = flags.getCount ();
    for (int i = 0; i < count; i++) {
      ConfigFlags.Entry entry = flags.getEntry (i);
      try {
      	entry.index = gather.getHeaderIndex(entry.name);
        entry.type = gather.getHeaderType(entry.name);
      	entry.valid = ((entry.index >= 0) ? true : false);
      }
      catch (Exception e) {
      	throw e;
      }
    }
    
    return true;
  }
  
  public static boolean fillEnsemble (ConfigFlags flags, 
                                      XtParadigmTfGather gather,
                                      Ensemble ensemble, 
                                      boolean updateTraceIndices,
                                      boolean nmo, 
                                      ModelSet modelSet, 
                                      int modelSetSize,
                                      float[] modelData) throws Exception {
    EchosInterfaceJNI.getState ();
    
    if (gather == null)
      throw new Exception (get(49));

    if (ensemble == null)
      throw new Exception (get(13));

    if (nmo && (modelSet == null))
      throw new Exception (get(43));

    try {
      if (updateTraceIndices) {
        flags.bindDictionary (ensemble.dictionary());
        EchosTraceXml.bindTraceIndices (gather, flags);
      }
    }
    catch (Exception e) {
      throw e;
    }
    
    int entryCount = flags.getCount ();
    int sampleCount = gather.getSampleCount ();

    if (nmo) {
      if (modelSetSize != sampleCount)
        throw new Exception (get(31));
      if (modelData == null)
        throw new Exception (get(33));
      if (modelData.length != sampleCount)
        throw new Exception (get(40));
    }

    int traceCount = gather.getTraceCount ();
    
    for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {
      EnsembleTrace  ensTrace  = ensemble.addTrace ();
      FloatArrayWrapper        ensData   = ensTrace.data ();
      Column_Abstract ensHeader = ensTrace.header();
      
      if (updateTraceIndices) {
        for (int tfi = 0; tfi < entryCount; tfi++) {
          ConfigFlags.Entry entry = flags.getEntry (tfi);
          try {
          	if (entry.index >= 0) { 
              if (entry.type == XtType.XtTypeInt) {
                int intVal = gather.getHeaderInt(traceIndex, entry.index);
                ensHeader.putInt(entry.key, intVal);
              }
              else if (entry.type == XtType.XtTypeFloat) {
                float floatVal = gather.getHeaderFloat(traceIndex, entry.index);
                ensHeader.putFloat(entry.key,floatVal);
              } else if (entry.type == XtType.XtTypeDouble) {
                double dblVal = gather.getHeaderDouble(traceIndex, entry.index);
                ensHeader.putDouble(entry.key, dblVal);
              } else {
                // Unhandled header types fall back to the default value
                ensHeader.putDouble(entry.key, entry.defaultValue);
          		}
            }
          	else {
              ensHeader.putDouble(entry.key, entry.defaultValue);           				
          	}
          	          		
          }
          catch (Exception e) {
          	throw e;
          }
        }
      }
      if (nmo) {
        float sampleOffset = 0.0f;
        float sampleInterval = (float) gather.getSampleInterval();

        gather.readTraceData(traceIndex, modelSet, modelSetSize);

        for (int i = 0; i < modelSetSize; i++) {
          float angle = TraceInfo.getAngle (modelSet, i);
          modelData[i] = angle;
        }

        ensData.insertArray (modelData, modelSetSize);
        ensData.setFirstSampleCoord (sampleOffset);
        ensData.setSampleInterval (sampleInterval);
      }         
    }
   
    Tools_Ensemble.computeAzimuthAndOffset (ensemble);
    
    return true;
  }
  
  
  public static boolean readTraces (XtParadigmTraceFile traceFile, 
                                  ConfigFlags configFlags,
                                  Ensemble ensemble, 
                                  long offsets[],
                                  int nOffsets, 
                                  boolean updateTraceIndices,
                                  boolean nmo,
                                  float[] modelArray) throws Exception {
    EchosInterfaceJNI.getState ();
    
    try {                 

      if (traceFile == null)
        throw new Exception (get(39));
      
      System.nanoTime ();
  
      boolean    headerFetched = false;
      boolean    status = true;
      int readCount = 0;
      boolean updateTfIndices = updateTraceIndices && (configFlags != null);
  
      int    sampleCount = traceFile.getSampleCount();
      boolean nModel = nmo && (sampleCount > 0) && (modelArray != null);
  
      readCount = Math.min(nOffsets, offsets.length);

      if (traceFile.getHeaderState() == 0)  {
	      headerFetched = traceFile.readHeader();        
	      if (! headerFetched) {
	        throw new Exception (get(17) + traceFile.getFileName());
	      }
      }
 
      long     fileSize           = traceFile.getFileSize();
      XtTraceHeader traceHeader = new XtTraceHeader (traceFile);
      ModelSet modelSet      = TraceInfo.createModelSet (sampleCount);
      
      traceFile.setHeaderFormat(get(38));
      traceFile.setDataFormat(get(36));  
      
      for (int i = 0; i < readCount; i++) {
        long readAtOffset = offsets[i];
        if ((readAtOffset >= 0) && (readAtOffset < fileSize)) {
        	traceFile.readTrace(modelSet, sampleCount, 0, traceHeader, readAtOffset);
        } 
      }
    }
    catch (Exception e) {
    	ExceptionMonitor.add(e);
    	throw e;
    }
    return true;
  }

  /**
  * Helper function to make accessing strings easier,
  * @param ndx  the index into the string array;
  * @return the associated string;
  */
 private static String get (int ndx) {
 	return lookupStrings[ndx];
 }

  /**
   * Decodes the packed lookup strings.
   * @return the decoded strings
   */
  private static String[] decodeStrings () {
    String[] decoded = new String[50];
    int count = 0;
    String packed = "";
    int packedLength = packed.length ();
    char chunkLength = '\u000b';
    int pos = -1;
    nextChunk:
    while (true) {
      int key = 33;
      if (++pos >= packedLength) return decoded;
      String chunk = packed.substring (pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray ();
        for (int i = 0; i < chars.length; i++) {
          int mask;
          switch (i % 7) {
            case 0:
              mask = 42;
              break;
            case 1:
              mask = 124;
              break;
            case 2:
              mask = 58;
              break;
            case 3:
              mask = 41;
              break;
            case 4:
              mask = 88;
              break;
            case 5:
              mask = 44;
              break;
            default:
              mask = 92;
              break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        String value = new String (chars).intern ();
        switch (stage) {
          case 0:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt (pos);
              break;
            }
            return decoded;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt (pos);
              continue nextChunk;
            }
            // Switch to the second packed block
            packed = "";
            packedLength = packed.length ();
            chunkLength = '\u001b';
            pos = -1;
            break;
        }
        key = 34;
        pos++;
        chunk = packed.substring (pos, pos + chunkLength);
        stage = 0;
      }
    }
  }
}
