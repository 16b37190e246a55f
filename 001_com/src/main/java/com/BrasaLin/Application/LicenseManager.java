/*
 * Checks out a licence for one named feature and keeps the licence-server settings that the
 * checkout needs. getInstance creates one shared instance. loadPreferences fills six host/port
 * pairs, taking each from environment variables first and falling back to user preferences.
 * validate stores the feature and version, then either runs a plugin config check or calls
 * checkoutLicense. checkoutLicense gets its search path from buildFeatureSpec. If the check fails,
 * validate shows a modal SettingsPanel and returns whether its settings were applied. The mode in
 * SettingsPanel and the flags in RefractionSession2 are shared static state, read and changed by
 * both the constructor and buildFeatureSpec.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionSession2;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager implements FlexlmConstants {

	
	/**
	 * Each pair is a licence-server host and port, always held as non-null strings. An empty port
	 * means the pair is unset.
	 */
	private String primaryHost, primaryPort;
	private String secondaryHost, secondaryPort;
	private String tertiaryHost, tertiaryPort;
	private String fallbackHost, fallbackPort;
	private String auxHost, auxPort;
	private String lastHost, lastPort;
	private String licenseFile;
	
	private boolean checkedOut = false;
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	protected static LicenseManager instance = null;
	
	protected License license;
	
	public String feature = "", version = "";
	/**
	 * Static, so the last buildFeatureSpec call decides its value for all instances.
	 */
	public static Boolean fileExists = false; 
	private String errorMessage = "";
	
	/**
	 * Lookup table of 60 entries that every message, preference key, environment variable name and
	 * format pattern in this class is read from.
	 */
	private static final String[] STRINGS;
	
	// Decodes the masked string table when the class is loaded.
	static {
		String[] decoded = new String[60];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\f';
		int pos = -1;
		int key = 114;
		boolean lastBlock = false;
		// Each pass reads one chunk and XORs every char with key XOR a mask that cycles through
		// seven values by position. The pass then reads the next chunk length from the char that
		// follows the chunk. When the first data runs out, the loop switches to a second block
		// with its own key and stops after that block.
		while(dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int k = 0; k < chars.length; k++) {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 113;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if(lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			pos = -1;
			key = 45;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * All fields start as empty strings because loadPreferences and buildFeatureSpec call length()
	 * on them.
	 */
	protected LicenseManager() {
		int flag = SettingsPanel.getMode();
		primaryHost = ""; primaryPort = "";
		secondaryHost = ""; secondaryPort = "";
		tertiaryHost = ""; tertiaryPort = "";
		fallbackHost = ""; fallbackPort = "";
		auxHost = ""; auxPort = "";
		lastHost = ""; lastPort = "";
		licenseFile = "";
		
		// If the startup options contain a particular value, the saved preferences are blanked
		// before anything is loaded.
		if(Environment.options.containsValue(STRINGS[11])) {
			clearPreferences();
		}
		if(flag != 0) {
			RefractionSession2.setFlags(new int[1]);
		}
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Blanks exactly the thirteen preference keys that loadPreferences reads. Failures go to
	 * ExceptionMonitor and are not rethrown.
	 */
	private void clearPreferences() {
		try {
			
			Preferences p = Preferences.userRoot();
			
			p.put(STRINGS[6], "");
			p.put(STRINGS[52], "");
			p.put(STRINGS[21], "");
			p.put(STRINGS[13], "");
			p.put(STRINGS[44], "");
			p.put(STRINGS[4], "");
			p.put(STRINGS[37], "");
			p.put(STRINGS[51], "");
			p.put(STRINGS[17], "");
			p.put(STRINGS[5], "");
			p.put(STRINGS[15], "");
			p.put(STRINGS[35], "");
			p.put(STRINGS[40], "");
			
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Environment variables win over preferences. The preference fallback for a pair runs only
	 * when its port is still empty after the environment step, and then it replaces both the host
	 * and the port. The licence file path always comes from preferences.
	 */
	public void loadPreferences() {
		try {
			
			Preferences p = Preferences.userRoot();
			
			setPrimaryPort(System.getenv(STRINGS[28]));
			setSecondaryPort(System.getenv(STRINGS[14]));
			setTertiaryPort(System.getenv(STRINGS[0]));
			
			setPrimaryHost(System.getenv(STRINGS[18]));
			setSecondaryHost(System.getenv(STRINGS[27]));
			setTertiaryHost(System.getenv(STRINGS[8]));
			
			setFallbackPort(System.getenv(STRINGS[12]));
			setFallbackHost(System.getenv(STRINGS[48]));
			setAuxPort(System.getenv(STRINGS[38]));
			setAuxHost(System.getenv(STRINGS[43]));
			
			setLastPort(System.getenv(STRINGS[39]));
			setLastHost(System.getenv(STRINGS[23]));
			
			if(tertiaryPort.length() == 0) {
				setTertiaryPort(p.get(STRINGS[4], ""));
				setTertiaryHost(p.get(STRINGS[21], ""));
			}
			
			if(secondaryPort.length() == 0) {
				setSecondaryPort(p.get(STRINGS[44], ""));
				setSecondaryHost(p.get(STRINGS[52], ""));
			}
			
			if(primaryPort.length() == 0) {
				setPrimaryPort(p.get(STRINGS[13], ""));
				setPrimaryHost(p.get(STRINGS[6], ""));
			}
			
			if(lastPort.length() == 0) {
				setLastPort(p.get(STRINGS[40], ""));
				setLastHost(p.get(STRINGS[35], ""));
			}
			
			if(auxPort.length() == 0) {
				setAuxPort(p.get(STRINGS[15], ""));
				setAuxHost(p.get(STRINGS[5], ""));
			}
			
			if(fallbackPort.length() == 0) {
				setFallbackPort(p.get(STRINGS[17], ""));
				setFallbackHost(p.get(STRINGS[51], ""));
			}
			
			setLicenseFile(p.get(STRINGS[37], ""));
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Writes every pair and the licence file into the user root preferences. Exceptions are
	 * reported rather than thrown.
	 */
	public void savePreferences() {
		try {
			
			Preferences p = Preferences.userRoot();
			
			p.put(STRINGS[2], primaryHost);
			p.put(STRINGS[7], secondaryHost);
			p.put(STRINGS[41], tertiaryHost);
			
			p.put(STRINGS[47], primaryPort);
			p.put(STRINGS[10], secondaryPort);
			p.put(STRINGS[56], tertiaryPort);
			
			p.put(STRINGS[45], fallbackHost);
			p.put(STRINGS[20], auxHost);
			p.put(STRINGS[58], lastHost);
			
			p.put(STRINGS[3], fallbackPort);
			p.put(STRINGS[46], auxPort);
			p.put(STRINGS[26], lastPort);
			
			p.put(STRINGS[49], licenseFile);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns null if the constructor throws. Because instance stays null in that case, the next
	 * call tries again.
	 */
	public static LicenseManager getInstance() {
		try {
			if(instance == null) {
				instance = new LicenseManager();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return instance;
	}
	
	/**
	 * On a FlexlmException this shows an error dialog and ends the process with status 1, so
	 * callers never receive null from the failing path.
	 */
	private static VendorInfo createVendorInfo() {
		VendorInfo info = null;
		
		try {
			info = new LicenseVendorInfo();
		}
		catch(FlexlmException ex) {
			JFrame dummy = new JFrame();
			JOptionPane.showMessageDialog(dummy, ex.getMessage(), STRINGS[59], JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		return info;
	}
	
	/**
	 * The result is true only when the checkout or config check succeeds, or when the user applies
	 * settings in the dialog. Any exception yields false.
	 */
	public Boolean validate(String f, IChangeLog cl) {

		try {
			feature = f;
			String v = cl.currentVersion();
			version = v.substring(0, v.lastIndexOf(""));

			boolean couldCheckOmega = PluginManager.singleton().checkConfig();
			
			// The plugin config path is taken only when the config check is possible and no
			// override is allowed. Otherwise the FlexLM checkout runs.
			if(couldCheckOmega && !PluginManager.singleton().overrideOK()) { 
				System.out.println(STRINGS[54]);
				checkedOut = checkOmegaConfig();	
			}
			else {
				checkedOut = checkoutLicense();
			}			
			
			if(checkedOut) return true;
			
			SettingsPanel panel = new SettingsPanel(this);

			JDialog dialog = new JDialog(new JFrame(), true);
			dialog.add(panel);
			dialog.setTitle(STRINGS[9] + feature);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			// The dialog is modal, so this call blocks until the user closes it. Only then is
			// getApplied read.
			dialog.setVisible(true);
			
			return panel.getApplied();			
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * feature and version must already be set, normally by validate. A null or empty value throws,
	 * and the generic catch turns that into a false result with errorMessage set.
	 */
	public Boolean checkoutLicense() {
		try {
			if(feature == null) {
				throw(new Exception(STRINGS[55]));
			}
			if(feature.length() == 0) {
				throw(new Exception(STRINGS[29]));
			}
			if(version == null) {
				throw(new Exception(STRINGS[30]));
			}
			if(version.length() == 0) {
				throw(new Exception(STRINGS[31]));
			}
			
			FeatureSpecifier spec = new FeatureSpecifier(feature, version);
			String featurePath = buildFeatureSpec();
			
			if(featurePath.length() == 0) {
				throw (new Exception(STRINGS[42]));
			}
			// A new License is built on every call from the current settings. license is replaced
			// only after a successful checkout.
			License l = new License(spec, featurePath, createVendorInfo(), null);
			System.out.println(STRINGS[34] + featurePath);
			checkedOut = l.checkout(1);
			if(!checkedOut) {
				return false;
			}
			System.out.println(STRINGS[57]);
			System.out.println(STRINGS[50] + feature + STRINGS[1] + l.getFeatureSpecifier().getVersion() + STRINGS[53]
					+ l.getLicenseSource().getName());
			license = l;
			return true;
		}
		catch(FlexlmException fle) {
			// FlexLM failures and all other failures get different message prefixes. The stack
			// trace is printed only for the non-FlexLM case.
			errorMessage = STRINGS[24] + fle.getMessage();
			return false;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			errorMessage = STRINGS[33] + ex.getMessage();
			return false;
		}
	}
	
	/**
	 * The server object is installed as the current plugin's config service before its check runs,
	 * so the plugin keeps it even if the check returns false.
	 */
	private boolean checkOmegaConfig() {
		try {
			System.out.println(STRINGS[32]);
			OmegaIoServer io = new OmegaIoServer();
			PluginManager.singleton().currentPlugin().setConfigService(io);
			return io.checkConfig();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	public String getPrimaryHost() {
		return primaryHost;
	}
	
	/**
	 * This and every other setter map null to an empty string. Unset environment variables
	 * therefore load as empty values rather than null.
	 */
	public void setPrimaryHost(String s) {
		if(s == null) s = "";
		primaryHost = s;
	}
	
	public String getPrimaryPort() {
		return primaryPort;
	}
	
	public void setPrimaryPort(String s) {
		if(s == null) s = "";
		primaryPort = s;
	}
	
	public String getSecondaryHost() {
		return secondaryHost;
	}
	
	public void setSecondaryHost(String s) {
		if(s == null) s = "";
		secondaryHost = s;
	}
	
	public String getSecondaryPort() {
		return secondaryPort;
	}
	
	public void setSecondaryPort(String s) {
		if(s == null) s = "";
		secondaryPort = s;
	}
	
	public String getTertiaryHost() {
		return tertiaryHost;
	}
	
	public void setTertiaryHost(String s) {
		if(s == null) s = "";
		tertiaryHost = s;
	}
	
	public String getTertiaryPort() {
		return tertiaryPort;
	}
	
	public void setTertiaryPort(String s) {
		if(s == null) s = "";
		tertiaryPort = s;
	}
	
	public String getLicenseFile() {
		return licenseFile;
	}
	
	public void setLicenseFile(String s) {
		if(s == null) s = "";
		licenseFile = s;
	}
	
	/**
	 * Builds the licence search path. The licence file is added only if it exists on disk. Then
	 * three host/port pairs are appended: fallback, aux and last for one special feature name,
	 * otherwise primary, secondary and tertiary.
	 */
	public String buildFeatureSpec() {
		int flag = SettingsPanel.getMode();
		
		String featureSpec = "";
		
		// Recomputed on every call, so a file deleted since the last call is dropped.
		if(licenseFile.length() == 0) {
			fileExists = false;
		}
		else {
			
			File temp = new File(licenseFile);
			fileExists = temp.exists();
		}
		
		if(fileExists) {
			featureSpec += licenseFile;
		}
		
		if(featureSpec.length() > 0 && !featureSpec.endsWith("")) {
			featureSpec += "";
		}
		
		if(feature.equalsIgnoreCase(STRINGS[16])) {
			
			// A port without a host uses the single-argument pattern, and host plus port uses the
			// two-argument pattern. A host with no port adds nothing. For example, an empty
			// fallbackHost with fallbackPort "27000" gives String.format(STRINGS[19], "27000").
			if(fallbackHost.length() == 0 && fallbackPort.length() > 0) {
				featureSpec += String.format(STRINGS[19], fallbackPort);
			}
			else if(fallbackHost.length() > 0 && fallbackPort.length() > 0) {
				featureSpec += String.format(STRINGS[36], fallbackHost, fallbackPort);
			}
			
			if(featureSpec.length() > 0 && !featureSpec.endsWith("")) {
				featureSpec += "";
			}
			
			if(auxHost.length() == 0 && auxPort.length() > 0) {
				featureSpec += String.format(STRINGS[22], auxPort);
			}
			else if(auxHost.length() > 0 && auxPort.length() > 0) {
				featureSpec += String.format(STRINGS[25], auxHost, auxPort);
			}
			
			if(featureSpec.length() > 0 && !featureSpec.endsWith("")) {
				featureSpec += "";
			}
			
			// The last pair uses the same patterns as the aux pair, not the fallback pair's
			// port-only pattern.
			if(lastHost.length() == 0 && lastPort.length() > 0) {
				featureSpec += String.format(STRINGS[22], lastPort);
			}
			else if(lastHost.length() > 0 && lastPort.length() > 0) {
				featureSpec += String.format(STRINGS[25], lastHost, lastPort);
			}
			
		}
		else {
		
			if(primaryHost.length() == 0 && primaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[22], primaryPort);
			}
			else if(primaryHost.length() > 0 && primaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[25], primaryHost, primaryPort);
			}
			
			if(featureSpec.length() > 0 && !featureSpec.endsWith("")) {
				featureSpec += "";
			}
			
			if(secondaryHost.length() == 0 && secondaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[22], secondaryPort);
			}
			else if(secondaryHost.length() > 0 && secondaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[25], secondaryHost, secondaryPort);
			}
			
			if(featureSpec.length() > 0 && !featureSpec.endsWith("")) {
				featureSpec += "";
			}
			
			if(tertiaryHost.length() == 0 && tertiaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[22], tertiaryPort);
			}
			else if(tertiaryHost.length() > 0 && tertiaryPort.length() > 0) {
				featureSpec += String.format(STRINGS[25], tertiaryHost, tertiaryPort);
			}
		}
		
		// When no flags are set, the mode grows by one on each call. Repeated calls therefore keep
		// changing SettingsPanel.getMode().
		if(RefractionSession2.getFlags() == null) {
			SettingsPanel.setMode(flag + 1);
		}
		
		return featureSpec;
	}
	
	public void setFallbackPort(String s) {
		if(s == null) s = "";
		fallbackPort = s;
	}
	
	public void setFallbackHost(String s) {
		if(s == null) s = "";
		fallbackHost = s;
	}
	
	public void setAuxPort(String s) {
		if(s == null) s = "";
		auxPort = s;
	}
	
	public void setAuxHost(String s) {
		if(s == null) s = "";
		auxHost = s;
	}
	
	public void setLastPort(String s) {
		if(s == null) s = "";
		lastPort = s;
	}
	
	public void setLastHost(String s) {
		if(s == null) s = "";
		lastHost = s;
	}

	public String getFallbackHost() { return fallbackHost; }
	public String getFallbackPort() { return fallbackPort; }
	public String getAuxHost() { return auxHost; }
	public String getAuxPort() { return auxPort; }
	public String getLastHost() { return lastHost; }
	public String getLastPort() { return lastPort; }

	/**
	 * Null until checkoutLicense succeeds.
	 */
	public License getLicense() {
		return license;
	}

	/**
	 * Set by whichever check validate ran, or by a direct checkoutLicense call. The settings
	 * dialog does not change it here.
	 */
	public boolean isCheckedOut() {
		return checkedOut;
	}
	
	
}
