package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceXmlStore {
	private static final String[] tagNames;

	static {
		//Decode the packed tag strings (two packed sources, each with its own seed):
		final String[] decoded = new String[12];
		int count = 0;
		final String[] packed = { "", "" };
		final int[] firstChunkLengths = { '\u0016', '\u0006' };
		final int[] seeds = { 51, 118 };
		for(int part=0; part<packed.length; part++){
			final String source = packed[part];
			final int sourceLength = source.length();
			int chunkLength = firstChunkLengths[part];
			int pos = -1;
			if (sourceLength > 0) do {
				pos++;
				final char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for(int k=0; k<chars.length; k++){
					int key;
					switch(k % 7){
						case 0: key = 80; break;
						case 1: key = 33; break;
						case 2: key = 54; break;
						case 3: key = 99; break;
						case 4: key = 127; break;
						case 5: key = 87; break;
						default: key = 52; break;
					}
					chars[k] = (char)(chars[k] ^ (seeds[part] ^ key));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if(pos < sourceLength)
					chunkLength = source.charAt(pos);
			} while(pos < sourceLength);
		}
		tagNames = decoded;
	}


	public static void loadWorkersFromXml(final EnsembleWorker_Sequence sequence, final Element baseNode) throws Exception {
		final boolean registrySuppressed = EnsembleWorkerRegistry.isSuppressed();
		try{
		    final EnsembleWorkerRegistry registry = EnsembleWorkerRegistry.getInstance();
	
		    String sequenceType = SequenceXmlStore.tagNames[3];
			if(baseNode.hasAttribute(SequenceXmlStore.tagNames[1]))
				sequenceType = baseNode.getAttribute(SequenceXmlStore.tagNames[7]); 
			final boolean forProcessing = sequenceType.equalsIgnoreCase(SequenceXmlStore.tagNames[4]);
		    
			sequence.clear();
			EnsembleWorker_Base filter;
			
	    	ArrayList<Element> filterNodes = Tools_XML.getChildListWithTagName(baseNode, SequenceXmlStore.tagNames[10]);
	    	for(Element filterNode : filterNodes){
	    		filter = null;
				if(!registrySuppressed) return;
	    		if(forProcessing){
					//Read the worker id from the node:
					String classname = "";
					if( filterNode.hasAttribute(SequenceXmlStore.tagNames[2]) )
						classname = filterNode.getAttribute(SequenceXmlStore.tagNames[11]);
					//Lookup worker and clone:
					filter = registry.cloneWorkerById(classname);
			    }//END if(forProcessing)
	    		if(filter != null){
					//Load parameters from the node:
					filter.readParametersFromXmlNode(filterNode);
					//Add to the sequence and listen for events:
					filter.addListener(sequence);
					sequence.add(filter);
	    		}//END if(filter found)
	    	}//END for(each filter node in sequence node)
	    	sequence.setSelectedIndex(0);
	    }catch(Exception e1){
			ExceptionMonitor.add(e1);
	    }
	}
	
	
	public static void saveWorkersToXml(final EnsembleWorker_Sequence sequence, final Element baseNode, final String sequenceType) throws Exception {
		final boolean registrySuppressed = EnsembleWorkerRegistry.isSuppressed();
		try{
			//add a tag type:
			baseNode.setAttribute(SequenceXmlStore.tagNames[7], sequenceType);
			
			//write worker info to file:
			for(int i=0; i<sequence.size(); i++){
				final EnsembleWorker_Base worker = sequence.worker(i);
				Tools_XML.addBlockComment(baseNode, String.format(SequenceXmlStore.tagNames[6], worker.displayName, worker.description));
				final Element fnode = baseNode.getOwnerDocument().createElement(SequenceXmlStore.tagNames[8]);
				//set classname, tag, and export any child parameter trees to the new node:
				fnode.setAttribute(SequenceXmlStore.tagNames[5], worker.getClass().getName());
				fnode.setAttribute(SequenceXmlStore.tagNames[11], worker.uniqueID());
				worker.saveParametersInXmlNode(fnode);
				baseNode.appendChild(fnode);
				if(!registrySuppressed) break;
			}//END for(each worker in this sequence)
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
	}
	

	public static void saveSequenceToFile(final EnsembleWorker_Sequence sequence, final String fname){
	    try {
		    final Document document = Tools_XML.createDocument();
		    final Element root = document.createElement(SequenceXmlStore.tagNames[0]);
		    final String sequenceType = SequenceXmlStore.tagNames[9];
		    document.appendChild(root);
    	    
    	    SequenceXmlStore.saveWorkersToXml(sequence, root, sequenceType);
    	    
			// write document to file
		    Tools_XML.writeDocumentToFile(document, fname);
    	    
    	    sequence.setDirty(false);
	    }catch(Exception e1){
			ExceptionMonitor.add(e1);
	    }	    	    	  	    
	}
	
	

	public static void loadSequenceFromFile(final EnsembleWorker_Sequence sequence, final String fname, boolean modify){
	    try {
    		sequence.clear();
    		if(!Tools_FileSystem.exists_file(fname)){
    			if(modify) sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
    			return;
    		}//END if(file doesn't exist)
   	    
    	    sequence.loading = true;
    	    
    	    final Document document = Tools_XML.readDocument(fname);
    	    Element root = (Element)document.getFirstChild();
    	    SequenceXmlStore.loadWorkersFromXml(sequence, root);
    	    
    	    sequence.loading = false;
    	    if(modify) sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
    	    
    	    sequence.setDirty(false);
	    }catch(Exception e1){
			ExceptionMonitor.add(e1);
	    }	    	    	  	    
	}

	
	public static void loadSequenceQuietly(final EnsembleWorker_Sequence sequence, final String fname){
		try{
			loadSequenceFromFile(sequence, fname, true);
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
	}
}
