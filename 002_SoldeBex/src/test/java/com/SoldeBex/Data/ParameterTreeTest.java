/*
 * Checks that ParameterTree returns the caller's default for a missing key or unreadable text,
 * that double_get_range gives 2000.0 for a stored 5000, and that a double key is no string list.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParameterTreeTest
{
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
