/*
 * Holds public, mutable echo record fields, two package-private EchoContext references and one
 * class-wide enabled flag.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.XtParadigmSurvey;

public class EchoSettings {

    public String name = "";
    public String notes = "";
    public int sequence = -1;
    public XtParadigmSurvey survey;
    public int rank = -1;
    public String tag = "";

    EchoContext source;
    EchoContext target;

    private static boolean enabled = false;

    static {
        // The enabled field starts false, so isDisabled returns true here and loading the class
        // always leaves the flag set to true.
        if(isDisabled()) setEnabled(true);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        if(!isEnabled()) return true;
        return false;
    }
}
