package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
	@TempDir Path dir;

	@Test
	void valuesListsAndSubTreesSurviveSaveAndRead()
	{
		ParameterTree p = new ParameterTree();
		p.double_put(null, 2.5);
		p.int_put("count", 7);
		p.bool_put("flag", true);
		p.string_put("text", "a \"b\" <c>");
		p.stringList_put("files", new ArrayList<String>(Arrays.asList("x", "y")));
		p.ParameterTree_get("sub").long_put(null, 1L << 40);

		String file = new File(dir.toFile(), "p.xml").getPath();
		p.save(file);
		ParameterTree r = new ParameterTree();
		r.string_put("stale", "gone");
		r.read(file);

		assertEquals(2.5, r.double_get(null, 0.0));
		assertEquals(7, r.int_get("count", 0));
		assertTrue(r.bool_get("flag", false));
		assertEquals("a \"b\" <c>", r.string_get("text"));
		assertEquals(Arrays.asList("x", "y"), r.stringList_get("files"));
		assertEquals(1L << 40, r.ParameterTree_get("sub").long_get(null));
		assertFalse(r.string_exists("stale"), "read replaces the content");
	}

	@Test
	void missingOrUnreadableValuesGiveTheDefault()
	{
		ParameterTree p = new ParameterTree();
		p.string_put("v", "abc");
		assertEquals(4.0, p.double_get("v", 4.0));
		assertEquals(3, p.int_get("none", 3));
		assertTrue(p.bool_get("v", true));
		p.double_put("v", 5000.0);
		assertEquals(2000.0, p.double_get_range("v", 1.0, 0.0, 2000.0));
		assertFalse(p.stringList_exists("v"));
		assertTrue(p.stringList_get("v").isEmpty());
	}
}
