package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class SharedApplicationDataTest
{
	@Test
	void aFreshUserGetsAHomeFolderAndProjectFolders()
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		String home = data.homeDirectory();
		assertNotNull(home);
		assertTrue(new File(home).isDirectory());
		assertTrue(new File(home).getAbsolutePath().startsWith(new File(System.getProperty("user.home")).getAbsolutePath()));
		assertTrue(new File(SharedApplicationData.staticsProjectPath()).isDirectory());
		assertNotNull(data.getParameterTree());
	}
}
