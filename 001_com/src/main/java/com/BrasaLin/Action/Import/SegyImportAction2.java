package com.BrasaLin.Action.Import;

/**
 * Creates a project from marine 2-D SEG-Y files; takes the same parameters as Model.
 */
public class SegyImportAction2 extends Model
{
}
