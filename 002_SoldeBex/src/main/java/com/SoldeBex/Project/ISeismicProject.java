package com.SoldeBex.Project;

/** A seismic project that a plug-in hands to the program. */
public interface ISeismicProject
{
}
