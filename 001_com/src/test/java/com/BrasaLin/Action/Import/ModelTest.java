package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.SharedApplicationData;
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

	long traces(String name) throws Exception
	{
		return new TraceTable_Huge(Path.of(SharedApplicationData.staticsProjectPath(), name, "traces").toString(), null).rowCount();
	}

	@Test
	void theOffsetWindowAndTheHeaderLimitsKeepTheTracesInside() throws Exception
	{
		Model window = model("Window");
		window.offsetMode = true;
		window.offsetMin = 995f;
		window.offsetMax = 1025f;
		assertTrue(window.execute(QUIET), window.errorMessage);
		assertEquals(6, traces("Window"), "offsets 10 (receiver - shot), from 995 to 1025: three of each shot");

		Model limited = model("Limited");
		limited.addOption(21, 0, 102, 103);
		assertTrue(limited.execute(QUIET), limited.errorMessage);
		assertEquals(4, traces("Limited"), "receiver numbers (bytes 21-24) 102 and 103");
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
