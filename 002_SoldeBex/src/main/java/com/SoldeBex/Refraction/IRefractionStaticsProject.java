package com.SoldeBex.Refraction;

/** The refraction statics project a plugin works for (handed to PluginManager.setProject). */
public interface IRefractionStaticsProject
{
}
