/*
 * Declares what the application object must supply: applying a ProgressState, resolving an
 * app-data override into SharedApplicationData, debug and argument setup, initialization, a
 * readiness check, a license key and a default project name.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Refraction.ProgressState;

public interface ApplicationCallbacks {

     void applyState(ProgressState progressState_val) ;

    IAppDataOverride getAppDataOverride();

    SharedApplicationData resolveAppData(IAppDataOverride appDataOverride_val);

    void setDebug(boolean debug_val) ;

    void configure(String applicationName_val, String[] args_val) ;

    void initialize();

    String getLicenseKey();

    boolean isReady();

    String getDefaultProjectName();

}
