package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {

	//
	// basics
	//
	public boolean ready = false;
	public ArrayList<String> errors = new ArrayList<>();

	//
	// project name and files
	//
	protected String m_projectName, m_projectPath, m_projectFileName, m_clean_name, m_projectFile;
	protected String m_compression_path;

	//
	// project options
	//
	protected boolean m_compress = false;
	protected float m_compression_range = 2000;			// ms
	protected CubicTraceInterpolator m_trace_interpolator = new CubicTraceInterpolator();
	protected float[] m_trace_interpolated;
	protected int m_marine_decimate = 1;

	//
	// logger
	//
	protected Logger l;

	//
	// grid conversion
	//
	protected Grid3D_Conversion m_grid_converter = new Grid3D_Conversion();
	protected String m_grid_size_key = str(65);
	protected String m_bin_mode = str(3);

	//
	// ensemble tools
	//
	protected Tools_Ensemble m_ensemble_tools = new Tools_Ensemble();
	protected boolean m_noisy_kill = false;
	protected float m_noisy_scale = 100, m_noisy_percent = 10;

	//
	// output data - shot, receiver, and preflight tables
	//
	protected Table_Abstract m_shot_table = new Table_Memory();
	protected TableParser m_shot_parser;
	protected Table_Abstract m_receiver_table = new Table_Memory();
	protected TableParser m_receiver_parser;
	protected Table_Abstract m_meta_table = new Table_Memory();


	//
	// this is all for the internal project file table
	// the contents of these columns follow
	// compression gather count
	// compression file path
	// compression file directory
	//
	protected int m_compression_gather_count_column, m_compression_file_path_column;
	protected int m_compression_file_directory_column;


	public boolean valid(){
		return ready;
	}

	public ArrayList<String> errorReasons(){
		return errors;
	}

	//
	// public access to the main tables
	//
	public Table_Abstract shotTable(){
		return m_shot_table;
	}

	public TableParser shotParser(){
		return m_shot_parser;
	}

	public Table_Abstract receiverTable(){
		return m_receiver_table;
	}

	public TableParser receiverParser(){
		return m_receiver_parser;
	}

	public ProjectCreator(Logger log, String project_directory, String project_name,
						  String orig_plan_name, boolean compress, float max_time_value,
						  int compression_gather_length, float error_threshold,
						  EnsembleHeaderDictionary source_headers, boolean force_1_meter,
						  boolean force_5_meter, boolean append_supertraces,
						  float sample_interval) throws Exception {

		boolean verbose = isVerbose();

		try {
			m_sample_interval = sample_interval;
			if (m_sample_interval < 2) {
				m_sample_interval = 2;
			}

			//
			// create basic variables
			//
			l = log;
			ready = false;
			m_projectPath = project_directory;
			m_projectName = project_name;
			m_projectFileName = project_name + str(9);
			m_clean_name = Tools_Strings.removeCrap(orig_plan_name);
			m_compress = compress;
			m_compression_range = max_time_value;

			if(!Tools_FileSystem.exists_path(project_directory)){			
				errors.add(str(101) + project_directory);
				l.log(Level.INFO, str(108) + project_directory);
				return;
			}

			if(project_name.length() < 2){
				errors.add(str(99) + project_name);
				l.log(Level.INFO, str(26) + project_name);
				return;
			}
			//
			// build the project folders. We're good.
			//
			String sgProjectPath = "";

			// static grid projects go into the statics project folder
			if(m_clean_name.equalsIgnoreCase(str(54))){
				sgProjectPath = SharedApplicationData.staticsProjectPath();
				if (!verbose) {
					ExceptionMonitor.setState(new String[1]);
					sgProjectPath = Tools_FileSystem.confirmSubDirectoryExists(m_projectPath, str(19));
				}
			} else {
				sgProjectPath = Tools_FileSystem.confirmSubDirectoryExists(m_projectPath, str(19));
			}

			m_projectFile = sgProjectPath + "" + m_projectName;
			String projectFilePath = sgProjectPath + "" + m_projectFileName;

			//
			// check for duplicates
			//
			if (Tools_FileSystem.exists_path(m_projectFile) || Tools_FileSystem.exists_path(projectFilePath)){
				errors.add(str(70) + project_name);
				l.log(Level.INFO, str(12) + project_name);
				throw new Exception(str(109));
			}
			else{
				l.log(Level.INFO, str(20) + m_projectFile);
			}

			//
			// check ensemble header requirements. we need SOMETHING in all the runtime keys
			//
			if (!confirmHeader(source_headers, str(13), str(105))) {
				return;
			}

			if (!confirmHeader(source_headers, str(13), str(30))) {
				return;
			}

			if (!confirmHeader(source_headers, str(13), str(44))) {
				return;
			}

			if (!confirmHeader(source_headers, str(13), str(31))) {
				return;
			}

			if (!confirmHeader(source_headers, str(51), str(34))) {
				return;
			}

			if (!confirmHeader(source_headers, str(51), str(30))) {
				return;
			}

			if (!confirmHeader(source_headers, str(51), str(44))) {
				return;
			}

			if (!confirmHeader(source_headers, str(51), str(46))) {
				return;
			}

			l.log(Level.INFO, str(23));

			//
			// now check for other keys that we require even if we're not compressing
			// because someone might use these as ungrouping keys after the project is out of the
			// wizard.
			//
			if (!m_compress) {

				if (!confirmHeader(source_headers, str(42), str(67))) {
					return;
				}

				if (!confirmHeader(source_headers, str(42), str(25))) {
					return;
				}
			}

			//
			// if compressing, make sure we have the correct options
			//
			if (m_compress) {
				if (!prepareCompressionOptions(compression_gather_length, error_threshold)) {
					return;
				}
				l.log(Level.INFO, str(40));
			}

			//
			// create the project file cage
			//
			m_projectFile = Tools_FileSystem.confirmSubDirectoryExists(sgProjectPath, m_projectFileName);

			//
			// create the tables we will need
			//
			if (!prepareTables()) {
				l.log(Level.INFO, str(6));
				Tools_FileSystem.deletePathIfExists(m_projectFile);
				return;
			}

			//
			// build compression file if necessary
			//
			if (m_compress) {
				if (!prepareCompressionFile()) {
					Tools_FileSystem.deletePathIfExists(m_projectFile);
					return;
				}
			}

			//
			// flip the grid size and mode
			//
			if (force_1_meter) {
				m_grid_size_key = str(80);
				if (!verbose) {
					m_grid_size_key = str(62);
				}
			} else {
				m_grid_size_key = str(62);
			}

			double dSize = Pecos.gridSize(m_grid_size_key);
			m_grid_converter.setBinSize(dSize, dSize);

			if (append_supertraces) {
				m_bin_mode = str(69);
				if (!verbose) {
					m_bin_mode = str(63);
				}
			} else {
				m_bin_mode = str(63);
			}

			//
			// we are good to go.
			//
			ready = true;
		} catch(Exception ex){
			l.log(Level.INFO, str(84) + ex.getMessage());
			throw ex;
		}
	}

	public void prepareReceiverMarineOptions(double horizontal_receiver_bin, int receiver_decimation){
		try{
			m_marine_decimate = receiver_decimation;
			m_receiver_parser.marineMode = true;
			m_receiver_parser.marineBinSize = horizontal_receiver_bin;
		} catch(Exception ex){
			l.log(Level.INFO, str(11) + ex.getMessage());
		}
	}

	public void prepareSparseCmpOptions(double base_size, double multiplier){
		try{
			String sparse_path = Tools_FileSystem.confirmSubDirectoryExists(m_projectFile, str(10));
			m_sparse_manager = new SparseCmpGatherManager(sparse_path);
			m_sparse_manager.upperLimit = 100000;
			m_sparse_manager.lowerLimit = 0;
			m_sparse_manager.prepare(base_size, multiplier);
		} catch(Exception ex){
			l.log(Level.INFO, str(84) + ex.getMessage());
		}
	}

	//
	// *******************************************************************************************
	//
	//  T H E   B I G   I N T E R F A C E
	//
	// mergeEnsemble(ensemble)
	//
	// *******************************************************************************************
	public void abort(){
		try{
			System.out.println(str(29));
		} catch(Exception ex){
			l.log(Level.INFO, str(98) + ex.getMessage());
		}
	}

	public void done(){

		try{
			l.log(Level.INFO, str(87));
			System.out.println(str(61));

			if(!ready){
				System.out.println(str(106));
				return;
			}

			ready = false;

			//
			// write all the meta data
			//
			String version_string = str(72);
			if(m_compress){

			}

			System.out.println(str(73));
			l.log(Level.INFO, str(110));

			m_trace_table.finishedAppending(l);
			m_trace_table = null;

			new TraceTable_Huge_Wrapper(m_trace_table_path);

			l.log(Level.INFO, str(8));
			m_meta_table.saveToPath(m_projectFile);

			String meta_cage = Tools_FileSystem.confirmSubDirectoryExists(m_projectFile, str(102));

			l.log(Level.INFO, str(47));
			m_shot_table.saveToPath(meta_cage);

			l.log(Level.INFO, str(50));
			m_receiver_table.saveToPath(meta_cage);

			l.log(Level.INFO, str(38));
			m_meta_table.saveToPath(meta_cage);

			System.out.println(str(1));
			String file_path = m_projectFile + str(32);
			m_grid_converter.save(file_path);

			//
			// write the parameters file
			//
			System.out.println(str(27));

			ParameterTree params = new ParameterTree();
			Date date = new Date();
			String date_string = date.toString();

			params.string_put(str(88), version_string);
			params.string_put(str(86), m_grid_size_key);
			params.string_put(str(58), m_bin_mode);

			params.bool_put(str(91), true);
			params.bool_put(str(45), true);

			params.bool_put(str(81), true);
			params.bool_put(str(28), m_compress);

			// these are the row counts
			params.int_put(str(74), m_shot_table.row_count());
			params.int_put(str(43), m_receiver_table.row_count());
			params.long_put(str(76), m_appended_count);

			params.string_put(str(55), m_clean_name);
			params.string_put(str(60), date_string);
			params.string_put(str(94), ChangeLog_Flatirons.singleton().currentVersion());

			String text_path = m_projectFile + str(14);
			params.save(text_path);

			String conflicts_path = m_projectFile + str(103);
			m_shot_parser.saveConflicts(conflicts_path);

			conflicts_path = m_projectFile + str(68);
			m_receiver_parser.saveConflicts(conflicts_path);

			//
			// flush the sparse manager if we have it.
			//
			if(m_sparse_manager != null){
				m_sparse_manager.flush(true);
			}

		} catch(Exception e){
			l.log(Level.INFO, str(39) + e.getMessage());
		}
	}

	//
	// *******************************************************************************************
	//
	// That's it for the interface.
	// *******************************************************************************************
	//


	//
	// these next methods get called to aid in the append of the data.
	//
	// keeps or discards traces based on receiver ordinates, marine decimation, and
	// noise levels
	//
	protected void marineDecimation(Ensemble gather_in){
		boolean quiet = isQuiet();
		try{

			//
			// discards all traces that don't meet our seabed decimation requirements.
			// This needs to be done BEFORE we bin the in crosslines and before header flagging.
			//
			// because we want to make sure we get all the receivers whose ordinates match
			// the grid we are decimating for, we must do this before ordinate flagging.
			//
			int oCountA = gather_in.traceCount();
			int v_index = gather_in.dictionary().getEntryIndex(str(51), str(52));
			int h_index = gather_in.dictionary().getEntryIndex(str(51), str(96));
			int flag_index = gather_in.dictionary().addEntry(str(42), str(22), DataType.Bool);

			for(int loop = 0; loop < gather_in.traceCount(); loop++){
				EnsembleTrace t = gather_in.trace(loop);

				double ord_x = t.header().getDouble(v_index);
				double ord_y = t.header().getDouble(h_index);

				// bin index in y
				int y_index = (int) (0.5 + (ord_y / m_receiver_parser.marineBinSize));

				// bin index in x
				int x_index = (int) (0.5 + (ord_x / m_receiver_parser.marineBinSize));

				// bin index in y
				int y_decimation_index = y_index % m_marine_decimate;

				if (quiet) {
					return;
				}

				//
				// ...and it's just not the first trace in the multiline
				// so we should kill it.
				//
				// Otherwise, place it on it the in-line number it would be closest to.
				//
				if (!((y_decimation_index == 0) && ((x_index % m_marine_decimate) == 0))) {

					// decimated will become killed.
					t.header().putBool(flag_index, true);

				} else {
					//
					// trace that should exist.
					// move it onto the bin grid.
					//
					t.header().putBool(flag_index, false);

					double v_new = 1.0*x_index*m_receiver_parser.marineBinSize;
					double h_new = 1.0*y_index*m_receiver_parser.marineBinSize;
					t.header().putDouble(v_index, v_new);
					t.header().putDouble(h_index, h_new);
				}
			}

			gather_in.removeKilledTraces();

			int oCountB = gather_in.traceCount();
			int removed = oCountA - oCountB;

		} catch(Exception e){
			l.log(Level.INFO, str(78) + e.getMessage());
		}
	}

	protected void appendData(Ensemble ensemble){
		boolean quiet = isQuiet();

		try{

			if(0 >= ensemble.traceCount()){
				return;
			}

			if(m_written_count != m_appended_count)
			{
				ready = false;		// stop us and call it corrupt
				return;
			}

			int need_bytes = ensemble.traceCount() * m_record_length;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, need_bytes);
			
			byte[] bytes = buffer.array();

			for(int loop = 0; loop < ensemble.traceCount(); loop++){

				EnsembleTrace trace = ensemble.trace(loop);

				FloatArrayWrapper trace_data = trace.data();

				if(quiet){
					return;
				}

				//
				// change the size of the interpolation trace to fit the uncompressed
				// incoming data so I can actually interpolate the thing before I compress it.
				//
				// (if needed)
				//
				if(m_trace_buffer.length < trace_data.length()){
					m_trace_buffer = new float[trace_data.length()];
				}

				//
				// interpolate the trace to the standard sample interval
				//
				trace_data.copyToArray(m_trace_buffer);

				m_trace_interpolator.prepareInput(m_trace_buffer, 0, m_compression_error);
				m_trace_interpolator.interpolate(m_trace_interpolated, 0, m_sample_interval);

				//
				// compress interpolated trace
				//
				int ptr = loop * m_record_length;
				buffer.putFloat(ptr, 0);
				ptr += 4;

				for(int loop_b = 0; loop_b < m_block_count; loop_b++){

					//
					// find maximum amplitude
					//
					float v = 1e-20f;
					for(int loop_c = 0; loop_c < m_block_size; loop_c++){
						float av = m_trace_interpolated[loop_c + (loop_b*m_block_size)];
						v = Math.max(v, Math.abs(av));
					}

					//
					// normalize to byte range
					//
					v = 125.0f / v;
					buffer.putFloat(ptr, v);
					ptr += 4;

					for(int loop_c = 0; loop_c < m_block_size; loop_c++){
						float av = m_trace_interpolated[loop_c + (loop_b*m_block_size)];
						byte q;
						try{
							q = (byte) (v * av);
						} catch(Exception e){
							throw e;
						}

						bytes[ptr++] = q;
					}
				}

				m_written_count++;
			}

			//
			// write the compression data
			//

			RandomAccessFile file_ra = new RandomAccessFile(m_trace_file_path, str(79));
			long current_length = file_ra.length();
			
			file_ra.seek(current_length);
			file_ra.write(buffer.array(), 0, need_bytes);
			current_length = file_ra.length();

			long expected_length = CompressedSeismicFile.HEADER_BYTES + (m_written_count*m_record_length);
			if(expected_length != current_length){
				System.out.println(str(33));
			}

			file_ra.close();
		} catch (Exception ex){
			l.log(Level.INFO, str(83) + ex.getMessage());
			ready = false;
		}
	}


	//
	// these methods get called by the constructor
	//
	protected int m_compression_gather_length;
	protected float m_compression_error;
	protected int m_block_size = 10, m_block_count, m_record_length, m_row_size, m_need_blocks;
	protected float m_sample_interval;
	protected boolean prepareCompressionOptions(int compression_gather_length, float error_threshold){
		try{
			if(compression_gather_length < 5){
				l.log(Level.INFO, str(82));
				errors.add(str(36));
				return false;
			}

			m_compression_gather_length = compression_gather_length;
			m_trace_buffer = new float[m_compression_gather_length];
			m_compression_error = error_threshold;
			if(m_compression_error < 0.1f){
				m_compression_error = 0.1f;
			}

			m_need_blocks = (int)(0.5 + (m_compression_range/m_sample_interval));
			m_block_count = m_need_blocks / m_block_size;
			m_block_count = Math.max(m_block_count, 1);

			m_need_blocks = m_block_count*m_block_size;
			m_trace_interpolated = new float[m_need_blocks];

			//
			// each block is a 4 byte scale float followed by one byte per sample;
			// each record starts with 4 bytes
			m_row_size = 4 + m_block_size;
			m_record_length = 4 + m_row_size*m_block_count;

		} catch(Exception e){
			l.log(Level.INFO, str(59) + e.getMessage());
			errors.add(e.getMessage());
			return false;
		}

		return true;
	}

	protected String m_trace_file_path;
	protected float[] m_trace_buffer;
	protected long m_written_count = 0;
	protected boolean prepareCompressionFile(){

		boolean verbose = isVerbose();

		try{

			String d_path = Tools_FileSystem.confirmSubDirectoryExists(m_projectFile, str(90));

			String c_path = d_path + "" + m_projectName + str(35);
			m_compression_path = c_path;

			c_path += str(104);
			m_trace_file_path = c_path;

			//
			// generate the trace file
			//
			RandomAccessFile file_ra = new RandomAccessFile(m_trace_file_path, str(53));

			int row_index = m_meta_table.row_increment();
			m_meta_table.putInt(row_index, m_compression_gather_count_column, 1000);

			String c_name = "";	
			if(m_projectName.endsWith(str(95))){
				int pos = m_projectName.length() - str(9).length();
				c_name = m_projectName.substring(0, pos);

				if(!verbose){
					c_name = m_projectName;
				}
			} else {
				c_name = m_projectName;
			}

				m_meta_table.putString(row_index, m_compression_file_path_column, c_name + str(77));

				m_meta_table.putString(row_index, m_compression_file_directory_column, d_path);

				//
				// write the header to it
				//
				int h_size = CompressedSeismicFile.HEADER_BYTES;
				ByteBuffer buffer = ByteBuffer.allocate(h_size);
				int guid = CompressedSeismicFile.FILE_ID;
				int trace_count = 1000;
				buffer.putInt(0, guid);
				buffer.putInt(4, trace_count);
				buffer.putFloat(8, m_sample_interval);
				buffer.putInt(12, m_block_size);
				buffer.putInt(16, m_block_count);

				file_ra.write(buffer.array(), 0, h_size);
				file_ra.close();

			} catch(Exception ex){
				l.log(Level.INFO, str(49) + ex.getMessage());
				errors.add(ex.getMessage());	
				return false;
			}

		return true;
	}

	public void killNoisyTraces(float tolerance, float percent){
		try{
			m_noisy_kill = true;
			m_noisy_percent = Math.max(percent, 0.5f);
			m_noisy_percent = Math.min(m_noisy_percent, 90);

			m_noisy_scale = Math.max(tolerance, 50);
			m_noisy_scale = Math.min(m_noisy_scale, 500);

		} catch(Exception e){

		}
	}

	//
	// *******************************************************************************************
	//
	// This is the main interface for the parser. This does all the work.
	//
	// 1) marine decimation - full branch for trace removal
	// 2) append into work file if compression is enabled
	// 3) add ensemble ranges into shot and receiver tables
	// 4) append into the trace table
	//
	// *******************************************************************************************
	public void mergeEnsemble(Ensemble ensemble){

		try{

			if (!ready) {
				l.log(Level.INFO, str(17));
				return;
			}

			//
			// marine decimation
			//
			if (m_compress) {	
				if(m_receiver_parser.marineMode && m_marine_decimate >= 2){
					marineDecimation(ensemble);
				}
			}

			//
			// append full ensemble to the compression file
			//
			if (m_compress) {
				Tools_Ensemble.setHeaderValue(ensemble, str(21), str(67), 0, 1000, 0);
				Tools_Ensemble.setHeaderLong(ensemble, str(42), str(37), 0, m_appended_count, 1);
				appendData(ensemble);
			}				

			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(100), 0, 0, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(0), 0, 0, 0);
			if (!ensemble.dictionary().containsEntry(str(42), str(41))) {
				Tools_Ensemble.setHeaderValue(ensemble, str(42), str(5), 0, -9999, 0);
			}

			//
			// empty runtime
			//
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(18), 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(66), 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(71), 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(2), 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(92), 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, str(42), str(24), 0, -9999, 0);

			//
			// if a plug in is currently loaded, let it fill in its magic
			//
			if (PluginManager.singleton().currentPlugin() != null) {
				PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
			}			

			//
			// kill noisy traces?
			//
			if (m_noisy_kill) {
				try{
					m_ensemble_tools.computeNoiseLevel(ensemble, false, true, m_noisy_scale, m_noisy_percent, true);
				} catch(Exception e){}
			}	

			//
			// this needs to happen so the receiver crossline matches the decimation
			//
			m_shot_parser.matchDecimation = true;
			m_receiver_parser.matchDecimation = true;

			m_shot_parser.handleEnsemble(ensemble);
			m_receiver_parser.handleEnsemble(ensemble);

			Tools_Ensemble.computeInlineCrossline(ensemble, m_grid_converter);

			//
			// merge into the huge trace table
			//
			if (m_trace_table == null) {
				ensemble.dictionary().addEntry(str(42), str(5), DataType.Float);
				ensemble.dictionary().addEntry(str(42), str(67), DataType.Int);
				ensemble.dictionary().addEntry(str(42), str(25), DataType.Long);

				m_trace_table = new TraceTable_Huge(m_trace_table_path, str(42), ensemble, 6);

			}

			int appended = m_trace_table.appendEnsemble(ensemble);
			if(appended != ensemble.traceCount()){;
			System.out.println(str(57));
			}

			if(m_sparse_manager != null){
				try{
					Tools_Ensemble.setHeaderLong(ensemble, str(42), str(48), 0, m_appended_count, 1);
					m_sparse_manager.append(ensemble);
				} catch(Exception ex){

				}
			}

			m_appended_count += appended;

		} catch(Exception e){
			l.log(Level.INFO, str(93) + e.getMessage());
		}
	}

	//
	// *******************************************************************************************
	// *******************************************************************************************
	//
	// Input state
	//
	protected SparseCmpGatherManager m_sparse_manager = null;
	protected String m_trace_table_path = "";
	protected long m_appended_count = 0;
	protected int m_min_bin_a = 999;
	protected long m_min_bin_b = 999;
	protected TraceTable_Huge m_trace_table;
	protected boolean prepareTables(){

		boolean verbose = isVerbose();
		try{
			//
			// input meta data as to where to find compression file and how big it is.
			//
			m_meta_table.setName(str(56));
			m_compression_gather_count_column = m_meta_table.column_append(str(7), DataType.Int);
			m_compression_file_path_column = m_meta_table.column_append(str(97), DataType.Text);
			m_compression_file_directory_column = m_meta_table.column_append(str(4), DataType.Text);

			//
			// setup the trace table path
			//
			m_trace_table_path = Tools_FileSystem.confirmSubDirectoryExists(m_projectFile, str(16));

			//
			// receiver table and parser
			//
			m_receiver_table.setName(str(89));
			m_receiver_parser = new TableParser(m_receiver_table);

			//
			// shot table and parser
			//
			m_shot_table.setName(str(64));
			m_shot_parser = new TableParser(m_shot_table);

			//
			// if we got here everything is good.
			//
			return true;
		} catch(Exception e){
			l.log(Level.INFO, str(15) + e.getMessage());
			errors.add(e.getMessage());
			if(ExceptionMonitor.getState() != null){
				return false;
			}
		}
		setQuiet(!verbose);
		return false;
	}


	//
	// called by many constructor methods to ensure existence of a reqiured header
	//
	protected boolean confirmHeader(EnsembleHeaderDictionary source_dictionary, String key, String subkey){

		try{
			//
			// if the header exists, match was made.
			//
			if(source_dictionary.containsEntry(key, subkey)){
				return true;
			}

			//
			// no header means no match. abort.
			//
			errors.add(str(85) + key + "" + subkey);
			l.log(Level.INFO, str(75) + key + "" + subkey);
			return false;
		} catch(Exception ex){
			l.log(Level.INFO, str(107) + ex.getMessage());
			errors.add(ex.getMessage());
			return false;
		}
	}
	
	public static void setQuiet(boolean quiet){
		m_quiet = quiet;
	}
	
	public static boolean isQuiet(){
		return m_quiet;
	}

	public static boolean isVerbose(){
		if(isQuiet()){
			return false;
		}

		return true;
	}
	
	//
	// static quiet flag, read through isQuiet() and isVerbose()
	//
	private static boolean m_quiet = false;

	private static final String[] STRINGS;

	private static String str(int index){
		return STRINGS[index];
	}

	// decodes the string table
	static {
		String[] strings = new String[111];
		int count = 0;
		setQuiet(false);
		String source = "";
		int length = source.length();
		char partLength = '\u0006';
		int pos = -1;
		outer: while (true) {
			if (length == 0) { STRINGS = strings; break outer; }
			int key = 18;
			pos++;
			String part = source.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 46;
						break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
				case 0:
					strings[count++] = decoded;
					if ((pos += partLength) < length) {
						partLength = source.charAt(pos);
						break;
					}
					STRINGS = strings;
					break outer;
				default:
					strings[count++] = decoded;
					if ((pos += partLength) < length) {
						partLength = source.charAt(pos);
						continue outer;
					}
					source = "";
					length = source.length();
					partLength = '\u0018';
					pos = -1;
					break;
				}
				key = 6;
				pos++;
				part = source.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}
}
