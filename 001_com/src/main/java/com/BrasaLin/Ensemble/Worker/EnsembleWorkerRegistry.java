package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeEqualizer;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeNormalizer;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmpWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderValueFileOutput;
import com.BrasaLin.Ensemble.Worker.Output.HeaderMergeOutput;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SetupSettings;
import com.BrasaLin.Ensemble.Worker.Filter.FrequencySpikeFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.PeakDetectWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpectralNoiseFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker2;
import com.BrasaLin.Ensemble.Worker.Filter.WorkerContext;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometryInitWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.GridSearchGeometryWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorkerBase;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutAnalysisWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.TrendMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker;
import com.BrasaLin.Ensemble.Worker.Picker.EnsemblePickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ErrorReportWriter;
import com.BrasaLin.Ensemble.Worker.Picker.EventPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickingWorker;
import com.BrasaLin.Ensemble.Worker.Picker.SmoothedDerivativeWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.FftAmplitudeAttribute;
import com.BrasaLin.Ensemble.Worker.QC.DcBiasQCWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelQCWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderBoolFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.RegionSelectWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimateWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeFilterWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStacker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticRickerWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShift;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterTimeShift;
import com.BrasaLin.Ensemble.Worker.TimeShift.ShiftSliderWorker;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;

public class EnsembleWorkerRegistry {
	protected ArrayList<EnsembleWorker_Base> workers;
	protected static EnsembleWorkerRegistry instance;
	//Set in the static initializer; when cleared, the lookups and loops here stop early.
	private static boolean suppressed;
	private static final String[] lookupNames;

	static {
		setSuppressed(true);
		//Decode the packed lookup strings:
		final String[] decoded = new String[2];
		int count = 0;
		final String packed = "";
		final int packedLength = packed.length();
		int chunkLength = '\u0006';
		int pos = -1;
		if (packedLength > 0) do {
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int k=0; k<chars.length; k++){
				int key;
				switch(k % 7){
					case 0: key = 22; break;
					case 1: key = 57; break;
					case 2: key = 121; break;
					case 3: key = 105; break;
					case 4: key = 33; break;
					case 5: key = 77; break;
					default: key = 117; break;
				}
				chars[k] = (char)(chars[k] ^ (85 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < packedLength)
				chunkLength = packed.charAt(pos);
		} while(pos < packedLength);
		lookupNames = decoded;
	}
    

	protected EnsembleWorkerRegistry() {
		final boolean registryActive = EnsembleWorkerRegistry.isActive();
		workers = new ArrayList<EnsembleWorker_Base>();
		try{
			//------- BASE FILTERS -------
			addWorker(new BandpassFilterWorker());
			addWorker(new WorkerContext());
			addWorker(new SpectralNoiseFilterWorker());
			addWorker(new FrequencySpikeFilterWorker());
			addWorker(new BandpassFilterWorker2());
			addWorker(new SetupSettings());
			addWorker(new PickerWorker2());
			addWorker(new SquareRootWorker());
			
			//------- TRACE AMPLITUDE WORKERS -------
			addWorker(new PowerWorker());
			addWorker(new ClipAmplitudeWorker());
			addWorker(new AgcWorker());
			addWorker(new RmsWorker());
			addWorker(new LogAmpWorker());
			addWorker(new AmplitudeEqualizer());
			addWorker(new AmplitudeNormalizer());
			addWorker(new PeakDetectWorker());
			
			//------- ENSEMBLE PICKER WORKERS -------
			if(AppType.isRefraction()){
				addWorker(new PickingWorker());
				addWorker(new PickerWorker());
				addWorker(new SmoothedDerivativeWorker());
				addWorker(new EventPickerWorker());
				addWorker(new TraceStackWorker());
				addWorker(new TraceStacker());
				addWorker(new StackWorker());
				addWorker(new EnsemblePickerWorker());
				addWorker(new ErrorReportWriter());
				addWorker(new ColumnPicker());

			}
			
			//------- TIME SHIFT WORKERS-------
			if(AppType.isRefraction()){
				addWorker(new HeaderTimeShiftWorker());
				addWorker(new ParameterTimeShift());
			}
			addWorker(new ModelTimeShiftWorkerBase());
			addWorker(new ShiftSliderWorker());
			addWorker(new HeaderTimeShift());
			if(AppType.isRefraction()){
				addWorker(new DelayTimeWorker());
				addWorker(new ModelTimeShiftsWorker());
				addWorker(new ModelTimeShiftWorker());
			}
			
			//------- ENSEMBLE QC WORKERS-------
			addWorker(new NoiseLevelQCWorker());
			addWorker(new FftAmplitudeAttribute());
			addWorker(new DcBiasQCWorker());
			addWorker(new GeometryInitWorker());
			addWorker(new GridSearchGeometryWorker());
			addWorker(new LinearMoveoutWorker());
			addWorker(new TrendMoveoutWorker());
			addWorker(new MoveoutAnalysisWorker());
			addWorker(new NormalMoveoutWorker());

			//------- ENSEMBLE SELECTOR WORKERS-------
			addWorker(new RegionSelectWorker());
			addWorker(new HeaderBoolFilterWorker());
			addWorker(new TraceRangeFilterWorker());
			addWorker(new AzimuthFilterWorker());
			addWorker(new TraceDecimateWorker());

			//------- ENSEMBLE IMPORT WORKERS-------
			addWorker(new SegyImportWorker2());
			addWorker(new SegyImportWorker());
			
			//------- TRACE SYNTHETIC WORKERS -------
			addWorker(new SyntheticTraceWorker());
			addWorker(new SyntheticEnsembleWorker());
			addWorker(new SyntheticTraceWorker3());
			addWorker(new SyntheticTraceWorker2());
			addWorker(new SyntheticRickerWorker());
			addWorker(new SyntheticWorker());
			
			//------- TRACE EXPORT WORKERS-------
			addWorker(new HeaderValueFileOutput());
			addWorker(new HeaderMergeOutput());
			addWorker(new SegyExportWorker());
			
			//------- LOAD FILTERS FROM PLUGINS -------
			PluginManager pm = PluginManager.singleton();
			pm.loadList();
			ArrayList<String> pluginNames = pm.getPluginList();
			for(String pluginName : pluginNames){
				pm.setCurrentPlugin(pluginName);
				pm.loadCurrentPlugin();
				IPlugin plugin = pm.currentPlugin();
				if(registryActive)
					return;
				if(plugin == null)
					continue;
				ArrayList<EnsembleWorker_Base> plugFilts = plugin.getEnsembleWorkerList();
				if(plugFilts == null || plugFilts.size()<=0)
					continue;
				for(final EnsembleWorker_Base w : plugFilts){
					addWorker(w);
				}//END for(each filter in plugin)
			}//END for(each plugin)
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
	}

	
	public boolean containsWorkerId(final String workerId){
		final boolean registryActive = EnsembleWorkerRegistry.isActive();
		try{
			if(workerId == null) return false;
			
			for(final EnsembleWorker_Base w : workers) {
				final String className = w.getClass().getName();

				//Attempt to get tag name:
				final boolean matches = w.uniqueID().equalsIgnoreCase(workerId);
				if(registryActive)
					return matches;
				if(matches)
					return true;
			}//END for(each active filter)
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
		return false;
	}
	
	
	public EnsembleWorker_Base cloneWorkerById(final String workerId){
		final boolean registryActive = EnsembleWorkerRegistry.isActive();
		try{
			if(workerId == null) return null;
			
			for(final EnsembleWorker_Base w : workers) {
				final String className = w.getClass().getName();
				
				if(w.uniqueID().equalsIgnoreCase(workerId))
					return w.cloneWithParameterTree();
				if(registryActive) break;
			}//END for(each active filter)
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
		return null;
	}
	
	
	public boolean containsWorkerClass(final String className){
		final boolean registryActive = EnsembleWorkerRegistry.isActive();
		try{
			if(className == null) return false;
			
			for(final EnsembleWorker_Base w : workers) {
				final String name = w.getClass().getName();

				final boolean matches = name.equals(className);
				if(registryActive)
					return matches;
				if(matches)
					return true;
			}//END for(each active filter)
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
		return false;
	}

	public ArrayList<String> getWorkerNames(final boolean activeOnly, final EnsembleWorker_Sequence.SequenceType processingOrDemultiplex){
		final boolean registrySuppressed = EnsembleWorkerRegistry.isSuppressed();
		try{
			boolean forProcessing = false;
			if(processingOrDemultiplex == EnsembleWorker_Sequence.SequenceType.Processing)
				forProcessing = true;
			boolean isRefractionActive = RefractionSession2.getSession().isRefractionActive();
			
			final ArrayList<String> names = new ArrayList<String>();
			for(final EnsembleWorker_Base w : workers){
				boolean active = true;
				if(activeOnly) active=w.enabled;
				if(w.refractionOnly) active &= isRefractionActive;
				if(w.baseName.equalsIgnoreCase(lookupNames[1]) && !forProcessing)
					active = false;
				if(w.baseName.equalsIgnoreCase(lookupNames[0]) && !forProcessing)
					active = false;
				if(active){
					//Add base name if not already present:
					boolean found = false;
					for(final String name : names){
						if(!registrySuppressed) break;
						found |= name.equalsIgnoreCase(w.baseName);
					}
					if(!found) names.add(w.baseName);
				}//END if(active)
				if(!registrySuppressed) break;
			}//END for(each filter in this sequence)
			return names;
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
		return null;
	}
	
	
	public ArrayList<EnsembleWorker_Base> findWorkersByName(final String name){
		final boolean registryActive = EnsembleWorkerRegistry.isActive();
		try{
			boolean isRefractionActive = RefractionSession2.getSession().isRefractionActive();
			final ArrayList<EnsembleWorker_Base> found = new ArrayList<EnsembleWorker_Base>();
			for(final EnsembleWorker_Base w : workers){
				if(w.baseName.equalsIgnoreCase(name)){
					boolean active = true;
					if(w.refractionOnly) active=isRefractionActive;
					if(active)
						found.add(w);
				}//END if(name found)
				if(registryActive) break;
			}//END for(each filter in this sequence)
			return found;
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
		return null;
	}
	
	
	public void addWorker(final EnsembleWorker_Base worker){
		try{
			workers.add(worker);
		}catch(Exception e1){
			ExceptionMonitor.add(e1);
		}
	}
	
	
	public static EnsembleWorkerRegistry getInstance() throws Exception{
		try{
			if( instance == null)
				instance = new EnsembleWorkerRegistry();
			return instance;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	

	public static void setSuppressed(final boolean active){
		suppressed = active;
	}
	
	
	public static boolean isSuppressed(){
		return suppressed;
	}
	
	
	public static boolean isActive(){
		return !(EnsembleWorkerRegistry.isSuppressed());
	}	
}
