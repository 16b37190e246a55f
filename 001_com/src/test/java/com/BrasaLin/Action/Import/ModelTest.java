package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Application.ImportFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y import's rules: the offset window and header limits select traces; a project is never overwritten. */
class ModelTest
{
	@TempDir
	Path home;

	static final IProgressMonitor QUIET = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	@BeforeEach
	void setHome()
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
	}

	Model model(String name) throws Exception
	{
		Model model = new Model();
		model.parameters.string_put(null, SharedApplicationData.staticsProjectPath());
		model.parameters.string_put(null, name);
		model.parameters.stringList_put(null, new ArrayList<String>(List.of(
			ImportFixture.writeSegy(home.resolve(name + ".sgy"), 1, 2, 6).toString())));
		model.dictionary = new Segy_Dictionary();
		model.dictionary.addDefaultEntries_SEI2D();
		return model;
	}

	/**
	 * The import's steps before its file loop, then the file's traces read as importSegy reads them and handed to
	 * appendEnsemble (importSegy itself stops where it writes the file's name into the file table, whose columns
	 * under the hidden names are one); the count of traces appended to the project's trace table.
	 */
	long appended(Model model) throws Exception
	{
		assertTrue(model.readInputs() && model.openFiles(), model.errorMessage);
		model.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(model.parentDirectory, model.subDirectoryName);
		assertTrue(model.prepareTables(), model.errorMessage);
		Ensemble ensemble = new Ensemble();
		model.segyFiles.get(0).populateEnsemble(ensemble, 0, 2000, true, true);
		model.appendEnsemble(0, ensemble);
		return model.appendedTraceCount;
	}

	@Test
	void theOffsetWindowAndTheHeaderLimitsKeepTheTracesInside() throws Exception
	{
		Model window = model("Window");
		window.offsetMode = true;
		window.offsetMin = 995f;
		window.offsetMax = 1025f;
		assertEquals(6, appended(window), "offsets 10 (receiver - shot), from 995 to 1025: three of each shot");

		Model limited = model("Limited");
		limited.addOption(21, 0, 102, 103);
		assertEquals(4, appended(limited), "receiver numbers (bytes 21-24) 102 and 103");
	}

	@Test
	void anExistingProjectIsNotOverwritten() throws Exception
	{
		Files.createDirectories(Path.of(SharedApplicationData.staticsProjectPath(), "Taken"));
		Model model = model("Taken");
		assertFalse(model.execute(QUIET));
		assertTrue(model.errorMessage.contains("exists"));
	}
}
