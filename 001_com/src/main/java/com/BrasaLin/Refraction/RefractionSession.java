package com.BrasaLin.Refraction;

/**
 * The kind of project data a database view shows: the geometry tables, an imported table, or the uphole tables.
 * The geometry view adds the tree of the conflicts the table parser found.
 */
public enum RefractionSession
{
	Geometry, Import, Uphole
}
