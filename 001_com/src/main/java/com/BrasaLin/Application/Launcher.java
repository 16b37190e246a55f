/*
 * Starts the desktop application and routes the user into either an existing project or one of
 * several import workflows. The three-argument launch initialises the environment, checks the
 * licence, picks a look and feel, and prepares the shared application data. Without callbacks it
 * then shows a startup dialog and dispatches on the choice; with callbacks it hands control to
 * them. Each import method gathers settings through a dialog or a wizard whose pages share one
 * settings object. It queues the resulting actions on an ActionManager, runs them under a
 * ProgressDialog, then opens the main ProgressState frame through the two-argument launch. That
 * frame is registered with the SharedApplicationData and RefractionSession2 singletons, which all
 * paths share.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.EchoImportAction;
import com.BrasaLin.Action.Import.Model;
import com.BrasaLin.Action.Import.PluginImportAction;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;
import com.BrasaLin.Windows.Refraction.Import.FileImportPage;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportStaticsDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoChannelPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoConfirmPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoDictionaryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoFilePage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportState;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.FileSelectPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyLimitsPage;
import com.BrasaLin.Windows.Refraction.ImportOptionsDialog;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Synthetic.SyntheticMainFrame;
import com.BrasaLin.Windows.Wizard.Wizard;
import com.BrasaLin.Windows.Wizard.WizardFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Every member is static, so all entry points share one string table and one launch argument for
 * the whole JVM.
 */
public class Launcher
{
    /**
     * main sets this to the working directory before launching; it is read and written only
     * through the accessors below.
     */
    static String launchArgument;
    private static final boolean debugEnabled = false;
    /**
     * Fixed-position lookup table used for every dialog text, option value, parameter key and
     * message in this class. Code elsewhere indexes it by number, so the order in which the static
     * initializer fills it must not change.
     */
    public static final String[] strings;

    /**
     * Static string table.
     */
    static
    {
        // Sized for 96 entries, which matches the highest index used here (95); adding entries
        // means growing this array.
        String[] table = new String[96];
        // The first call returns how many entries it wrote, and that count is the start index for
        // the second call, so the two decoded runs sit back to back in the table.
        int count = decodeSegments( "", 25, 93, table, 0 );
        decodeSegments( "", 7, 125, table, count );
        // The table is published only after both runs are written, so no reader sees a half-filled
        // array through this field.
        strings = table;
        launchArgument = "";
    }

    public Launcher()
    {
    }

    public static void main( String[] args )
    {
        // The working directory is recorded before launch because the launch path may read it.
        setLaunchArgument( System.getProperty( "user.dir" ) );
        launch( "Refraction Statics", args, null );
    }

    // Each segment is preceded by its length character, except the first one.
    private static int decodeSegments( String blob, int firstLength, int key, String[] table, int count )
    {
        // Decodes consecutive segments from the blob into the table starting at count, and returns
        // the next free index. Only the first segment's length comes from the caller; each later
        // length is the code value of the character that follows the previous segment. On an empty
        // blob, nothing is written and count is returned unchanged.
        int segmentLength = firstLength;
        // Starting at -1 lets the increment at the top of the loop land on index 0 for the first
        // segment, and skip the length character before each later one.
        int position = -1;
        if ( blob.length() == 0 ) return count;
        while ( true )
        {
            position++;
            char[] chars = blob.substring( position, position + segmentLength ).toCharArray();
            for ( int index = 0; index < chars.length; index++ )
            {
                // Each character is XORed with key combined with a mask that cycles every 7
                // positions within the segment. For example, with key 93 the character at index 0
                // is XORed with 93 ^ 62 = 99, and the character at index 7 uses the same value
                // again.
                chars[index] = (char) ( chars[index] ^ ( key ^ mask( index % 7 ) ) );
            }
            // Interning makes equal decoded texts share one instance.
            table[count++] = new String( chars ).intern();
            position += segmentLength;
            if ( position >= blob.length() )
            {
                return count;
            }
            // The character just past a segment is read as the next segment's length, so the blob
            // must alternate length characters and segment bodies to the end.
            segmentLength = blob.charAt( position );
        }
    }

    /**
     * Returns the per-position mask for index 0 to 6; any other index, including 6, falls to the
     * default. Callers pass index % 7, so the sequence repeats with period 7.
     */
    private static int mask( int index )
    {
        switch ( index )
        {
            case 0:
                return 62;
            case 1:
                return 93;
            case 2:
                return 106;
            case 3:
                return 77;
            case 4:
                return 83;
            case 5:
                return 101;
            default:
                return 2;
        }
    }

    public static String getLaunchArgument()
    {
        return launchArgument;
    }

    public static void setLaunchArgument(String value)
    {
        launchArgument = value;
    }

    /**
     * Full start-up sequence. The order matters: the environment is parsed first, because the
     * option checks and the title read it. The licence is checked before any UI is built. The
     * shared data is resolved before the project folders are used, and plugins are listed before
     * the startup dialog can offer a plugin import. Any exception is printed, and the method
     * returns null.
     */
    public static JFrame launch( String launchInfo, String[] arguments, ApplicationCallbacks callbacks )
    {
        try
        {
            // Parses the command-line arguments into Environment.options and
            // Environment.arguments, which the next lines and the title format read.
            Environment.init( arguments );

            // Each diagnostic dump is triggered by a specific value among the parsed options, not
            // by an option key.
            if ( Environment.options.containsValue( strings[50] ) ) Environment.print();
            if ( Environment.options.containsValue( strings[7] ) ) AppFlags.print();

            // Preferences are loaded before validation, so the check runs against the stored
            // licence settings.
            LicenseManager licenseManager = LicenseManager.getInstance();
            licenseManager.loadPreferences();
            boolean licenseOk = licenseManager.validate( strings[27], ChangeLog_Flatirons.singleton() );

            // The override notice is printed before the licence result is acted on, so it appears
            // even when start-up is about to stop.
            if ( PluginManager.singleton().overrideOK() )
            {
                System.err.println( strings[93] );
            }

            // A failed licence ends the JVM with exit status 2, before any window is created.
            if ( licenseOk == false )
            {
                System.exit( 2 );
            }

            try
            {
                // Prints every installed look and feel, and switches to the first one whose name
                // equals the configured entry. If none matches, the default stays. A failure here
                // is printed and start-up continues.
                UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();

                for ( UIManager.LookAndFeelInfo info : infos )
                {
                    System.out.println( "" + info.getName() );

                    if ( strings[8].equals( info.getName() ) )
                    {
                        UIManager.setLookAndFeel( info.getClassName() );
                        break;
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            SharedApplicationData sharedApplicationData;
            // Callbacks can replace the shared data object. They are first asked for an override,
            // and that override is then resolved into the instance to use.
            if ( callbacks == null )
            {
                sharedApplicationData = SharedApplicationData.singleton();
            }
            else
            {
                sharedApplicationData = callbacks.resolveAppData( callbacks.getAppDataOverride() );
            }

            // Called for its effect on the resolved instance; the returned value is not used.
            sharedApplicationData.homeDirectory();

            try
            {
                // determine number of virtual processors
                SharedApplicationData.processorCount = Runtime.getRuntime().availableProcessors();
                System.out.println( strings[40] + SharedApplicationData.processorCount );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Whatever the query above left (including a value untouched because it threw), the
            // count used later is at least 1.
            SharedApplicationData.processorCount = java.lang.Math.max( SharedApplicationData.processorCount, 1 );

            // A fresh map is installed on the singleton itself, even when callbacks supplied a
            // different instance. The two-argument launch later reads the project name from this
            // map.
            SharedApplicationData.singleton().settingsMap = new HashMap<String, String>();

            // construct title string
            String args = String.format( strings[16], Environment.arguments );
            launchInfo += args;

            PluginManager pluginManager = PluginManager.singleton();
            // The plugin list is loaded here so that the plugin import path finds it already
            // populated.
            pluginManager.loadList();

            StartupDialog startupDialog;

            // Interactive path. The dialog's selection is read right after construction, so the
            // constructor must return only once the user has chosen.
            if ( callbacks == null )
            {
                startupDialog = new StartupDialog( launchInfo );
                // Cancel ends the JVM with status 0; a cancel does not return null.
                if ( startupDialog.selection == StartupDialog.Choice.Cancel )
                {
                    System.exit( 0 );
                }

                // callbacks is always null in this branch, so every route below ends in the
                // no-callback behaviour of the two-argument launch. OpenProject passes a null
                // project name, which makes that launch ask for one.
                if ( startupDialog.selection == StartupDialog.Choice.ImportMultiple ) return importMultiple( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.OpenProject ) return launch( null, callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.Synthetic2D ) return openSynthetic2D();
                else if ( startupDialog.selection == StartupDialog.Choice.Merge ) return importSession( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportMarine2D ) return importMarine2D( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportSegyExp ) return importSegyExp( true, callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportECHOS ) return importEchos( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportGLI ) return importGli( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportBinaryPickFiles ) return importBinaryPickFiles( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportSei2D ) return importSei2D( callbacks );
                else if ( startupDialog.selection == StartupDialog.Choice.ImportPlugin ) return importPlugin( callbacks );

                // A selection that matches none of the handled choices opens nothing.
                return null;
            }

            // With callbacks, no startup dialog is shown; the callbacks receive the built title
            // and the raw arguments. null is returned because no frame is created here.
            callbacks.configure( launchInfo, arguments );
            return null;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prints a fixed sequence of bit operations. Traced: flags go 0 to 1 to 3, masking gives 1 and
     * 2, the first toggle clears bit 0 to give 2, and the second sets it again to give 3.
     */
    protected static void testFlagBits()
    {
        try
        {
            boolean modeTest = false;

            int appFlags = 0x00;

            appFlags = appFlags | 1;
            System.err.println( strings[94] + appFlags );
            appFlags = appFlags | 2;
            System.err.println( strings[62] + appFlags );

            int value = appFlags & 1;
            System.err.println( strings[88] + value );

            value = appFlags & 2;
            System.err.println( strings[32] + value );

            // Toggles bit 0: it is set if clear and cleared if set. With flags 3, bit 0 is set, so
            // the else branch yields 2.
            if ( ( appFlags & 1 ) == 0 )
            {
                appFlags |= 1;
                if ( modeTest == true ) appFlags &= ~1;
            }
            else
            {
                appFlags &= ~1;
            }
            System.err.println( strings[48] + appFlags + " " + ( appFlags & 1 ) );

            // Same toggle on the result: with flags 2, bit 0 is clear, so it is set again and the
            // flags return to 3.
            if ( ( appFlags & 1 ) == 0 )
            {
                appFlags |= 1;
                if ( modeTest == true ) appFlags &= ~1;
            }
            else
            {
                appFlags &= ~1;
            }
            System.err.println( strings[82] + appFlags + " " + ( appFlags & 1 ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Merges an existing session through ImportDialog. A null action means the dialog produced
     * nothing to run, and no project is opened.
     */
    protected static JFrame importSession( ApplicationCallbacks callbacks )
    {
        try
        {
            ImportDialog importDialog = new ImportDialog();
            ActionManager importAction = importDialog.getImportAction();
            if ( importAction == null ) { return null; }

            // The progress dialog receives the action before the project is opened. The other
            // import methods mark this construction as blocking, so the project folder is read
            // only after the import has run.
            ProgressDialog progress = new ProgressDialog( importAction );

            // The dialog's project path becomes the project name that the two-argument launch
            // stores in the session.
            JFrame mainFrame = launch( importDialog.getProjectPath(), callbacks );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the synthetic 2D frame directly, with no licence-checked project and no session. It
     * registers the frame as the application frame before showing it.
     */
    protected static JFrame openSynthetic2D()
    {
        try
        {
            JFrame mainFrame = new SyntheticMainFrame();
            SharedApplicationData.singleton().setAppFrame( mainFrame );
            mainFrame.setVisible( true );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Imports binary pick files. The dialog's single action is wrapped in a new ActionManager and
     * run, then the project at the dialog's statics path is opened.
     */
    protected static JFrame importBinaryPickFiles( ApplicationCallbacks callbacks )
    {
        try
        {
            ImportProjectDialog importDialog = new ImportProjectDialog();
            if ( importDialog.importAction == null )
            {
                return null;
            }
            // A fresh manager holds only this one action, so nothing queued elsewhere runs with
            // it.
            ActionManager importManager = new ActionManager();
            importManager.addAction( importDialog.importAction );
            ProgressDialog progress = new ProgressDialog( importManager ); // blocking
            // Prevent a second run of the previous action.
            importDialog.importAction = null;
            System.gc();

            // Uses the dialog's statics path, not a project path, as the project name for the
            // opened frame.
            JFrame mainFrame = launch( importDialog.getStaticsPath(), callbacks );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as importBinaryPickFiles, but with ImportStaticsDialog, and it opens the dialog's
     * project path.
     */
    protected static JFrame importGli( ApplicationCallbacks callbacks )
    {
        try
        {
            ImportStaticsDialog importDialog = new ImportStaticsDialog();
            if ( importDialog.importAction == null ) { return null; }
            ActionManager importManager = new ActionManager();
            importManager.addAction( importDialog.importAction );
            ProgressDialog progress = new ProgressDialog( importManager ); // blocking
            // Prevent a second run of the previous action.
            importDialog.importAction = null;
            System.gc();

            JFrame mainFrame = launch( importDialog.getProjectPath(), callbacks );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Imports one SEG-Y file as a new SEI 2D project. It picks a file, checks it, finds an unused
     * project name, runs a Model import with SEI 2D dictionary defaults, and then opens the frame
     * itself instead of going through the two-argument launch.
     */
    protected static JFrame importSei2D( ApplicationCallbacks callbacks )
    {
        boolean modeTest = false;

        try
        {
            JFileChooser fileChooser = new JFileChooser();
            Tools_Chooser.prepareCurrentPath( fileChooser );
            fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

            // Any answer other than approve (cancel or error) returns null, and the chooser's
            // current path is not saved.
            if ( fileChooser.showOpenDialog( null ) != JFileChooser.APPROVE_OPTION )
            {
                return null;
            }
            Tools_Chooser.saveCurrentPath( fileChooser );

            String dataSetName;

            dataSetName = fileChooser.getSelectedFile().getName();

            String pathName = fileChooser.getSelectedFile().getAbsolutePath();

            Segy aFile = new Segy();
            aFile.setFileName( pathName );
            // The file is checked before any project folder is chosen, so a file that fails the
            // check creates nothing and only shows the error.
            boolean fileIsOk = aFile.isFileOK();

            if ( !fileIsOk )
            {
                JOptionPane.showMessageDialog( null, strings[36], strings[90], JOptionPane.ERROR_MESSAGE );
                return null;
            }

            // Builds the base name from a fixed prefix and the selected file name after
            // Tools_Strings.removeCrap.
            dataSetName = strings[73] + Tools_Strings.removeCrap( dataSetName );

            String baseName = dataSetName;
            int reName = 1;
            // The first candidate uses suffix number 1, joined by one table entry; later
            // candidates use a different entry as separator. For example, if the first candidate
            // folder and the number 2 folder both exist, the loop stops with reName = 3.
            String projectName = baseName + strings[91] + Integer.toString( reName );

            String path = SharedApplicationData.staticsProjectPath() + "" + projectName;

            // find a project name that is not used yet
            while ( Tools_FileSystem.exists_path( path ) )
            {
                ++reName;

                // Names are joined to the statics project path by plain concatenation, so that
                // path must already end in a separator.
                projectName = baseName + strings[47] + Integer.toString( reName );

                path = SharedApplicationData.staticsProjectPath() + "" + projectName;

                if ( modeTest == true )
                {
                    break;
                }
            }

            ArrayList<String> pathNames = new ArrayList<String>();
            pathNames.add( pathName );

            // Parameter keys and fixed values come from the string table; the single chosen file
            // is passed as a one-element path list.
            Model importAction = new Model();
            importAction.parameters.string_put( strings[42], SharedApplicationData.staticsProjectPath() );
            importAction.parameters.string_put( strings[13], projectName );
            importAction.parameters.string_put( strings[25], strings[84] );
            importAction.parameters.string_put( strings[33], strings[46] );
            importAction.parameters.stringList_put( strings[87], pathNames );

            importAction.optionChecked = false;
            // Fixed values replace the settings the other paths collect from a wizard or dialog.
            importAction.limitValue = 22222.0f;

            importAction.dictionary = new Segy_Dictionary();
            // The action gets a new dictionary holding the SEI 2D default entries; nothing here
            // saves it to a file.
            importAction.dictionary.addDefaultEntries_SEI2D();

            ActionManager actionManager = new ActionManager();
            actionManager.addAction( importAction );

            ProgressDialog importProgressDialog = new ProgressDialog( actionManager ); // blocked here

            // The SEI 2D flag and the session project name are set after the import dialog returns
            // and before the frame is built, so the frame is created with both in place.
            SharedApplicationData.sei2DProject = true;

            RefractionSession2.singleton().setProjectName( projectName );

            // Built directly: copyProjectSubdirectories does not run on this path, and callbacks
            // receive null instead of the frame.
            JFrame mainFrame = new ProgressState( false, false );

            if ( callbacks != null ) callbacks.applyState( null );

            SharedApplicationData.singleton().setAppFrame( mainFrame );
            mainFrame.setVisible( true );

            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Imports every row of the SegyImportDialog table as its own Model action. All of them are
     * queued on one manager, so a single progress dialog runs the whole batch.
     */
    protected static JFrame importMultiple( ApplicationCallbacks callbacks )
    {
        boolean modeTest = false;

        try
        {
            // create IMPORT dialog
            SegyImportDialog importDialog = new SegyImportDialog();
            // A dialog that was not accepted returns null before any action is built.
            if ( importDialog.accepted == false )
            {
                return null;
            }

            // loop through list of rows
            Table_Abstract table = importDialog.getTable();
            // Columns are located by header text. Each row gives its own data set name and file
            // path, while every other setting comes from the dialog and is the same for all rows.
            final int nameColumn = table.column_indexOfColumn( strings[49] );
            final int pathColumn = table.column_indexOfColumn( strings[83] );
            ActionManager manager = null;

            manager = new ActionManager();

            // An empty table queues no actions, but the progress dialog and the project chooser
            // still follow.
            for ( int i = 0; i < table.row_count(); i++ )
            {
                final int row = i;

                String dataSetName = table.getString( row, nameColumn );
                String pathName = table.getString( row, pathColumn );

                ArrayList<String> pathNames = new ArrayList<String>();

                pathNames.add( pathName );

                // Each row gets its own action and its own one-element path list, so rows never
                // share mutable parameters.
                Model importAction = new Model();
                importAction.parameters.string_put( strings[21], SharedApplicationData.staticsProjectPath() );
                importAction.parameters.string_put( strings[67], dataSetName );
                importAction.parameters.string_put( strings[22], importDialog.getPrimaryWidget().getText() );
                importAction.parameters.string_put( strings[68], importDialog.getSecondaryWidget().getSelectedText() );
                importAction.parameters.string_put( strings[63], importDialog.getChosenFolder() );
                importAction.parameters.stringList_put( strings[41], pathNames );
                importAction.optionChecked = importDialog.isOptionChecked();
                importAction.limitValue = importDialog.getLimitValue();
                // Both override groups are disabled on every row; their values are set but
                // switched off.
                importAction.firstOverrideEnabled = false;
                importAction.firstOverrideValue = 100.0f;
                importAction.firstOverrideLimit = 100.0f;
                importAction.secondOverrideEnabled = false;
                importAction.secondOverrideValue = 1111.0f;
                importAction.secondOverrideLimit = 1111.0f;

                manager.addAction( importAction );

                if ( modeTest == true ) break;
            }

            // One progress dialog for all queued actions, in row order.
            ProgressDialog importProgressDialog = new ProgressDialog( manager ); // blocked here

            // No project name is passed. Without callbacks, the two-argument launch asks through
            // ImportOptionsDialog which project to open.
            JFrame mainFrame = launch( null, callbacks );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the SEG-Y import wizard and turns its settings into one Model action. enableEchos picks
     * the short four-step wizard (the startup dialog passes true). Otherwise the ten-step wizard
     * adds the limits page and five SegyImportPage category pages.
     */
    protected static JFrame importSegyExp( boolean enableEchos, ApplicationCallbacks callbacks )
    {
        boolean modeTest = false;

        try
        {
            // Every page receives this same settings object, so whatever any page edits is read
            // here after the wizard closes.
            SegyImportSettings v = new SegyImportSettings();

            ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();

            // Steps are shown in the order they are added, not the order the pages are
            // constructed: the options page comes first in both variants.
            if ( enableEchos )
            {
                SegyFileSelectionPage appSettingsPage = new SegyFileSelectionPage( v );

                SegyImportOptionsPage segyImportInputPage = new SegyImportOptionsPage( v );

                FileSelectPanel r = new FileSelectPanel( v );

                SegyImportPanel segyImportPage3 = new SegyImportPanel( v );

                steps.add( new Wizard.WizardStep( segyImportInputPage, strings[64], strings[17] ) );
                steps.add( new Wizard.WizardStep( segyImportPage3, strings[54], strings[28] ) );
                steps.add( new Wizard.WizardStep( appSettingsPage, strings[12], strings[24] ) );
                steps.add( new Wizard.WizardStep( r, strings[29], strings[43] ) );
            }
            else
            {
                SegyFileSelectionPage appSettingsPage = new SegyFileSelectionPage( v );

                SegyImportOptionsPage segyImportInputPage = new SegyImportOptionsPage( v );

                FileSelectPanel segyFileSelector = new FileSelectPanel( v );

                SegyImportPanel segyImportPage4 = new SegyImportPanel( v );

                SegyImportPage segyHeaderCategoryPanel = new SegyImportPage( strings[34], v );

                SegyImportPage segyImportPage4b = new SegyImportPage( strings[66], v );

                SegyImportPage segyHeaderCategoryPanel2 = new SegyImportPage( strings[45], v );

                SegyImportPage segyImportPage6 = new SegyImportPage( strings[5], v );

                SegyImportPage segyImportPage7 = new SegyImportPage( strings[58], v );

                SegyLimitsPage segyLimitsPage = new SegyLimitsPage( v );

                // The long variant uses the same first, third and fourth steps as the short one.
                // Its second page has different texts, and the limits and category pages follow.
                steps.add( new Wizard.WizardStep( segyImportInputPage, strings[64], strings[17] ) );
                steps.add( new Wizard.WizardStep( segyImportPage4, strings[89], strings[39] ) );
                steps.add( new Wizard.WizardStep( appSettingsPage, strings[12], strings[24] ) );
                steps.add( new Wizard.WizardStep( segyFileSelector, strings[29], strings[43] ) );
                steps.add( new Wizard.WizardStep( segyLimitsPage, strings[0], strings[44] ) );
                steps.add( new Wizard.WizardStep( segyHeaderCategoryPanel, strings[20], strings[18] ) );
                steps.add( new Wizard.WizardStep( segyImportPage4b, strings[74], strings[75] ) );
                steps.add( new Wizard.WizardStep( segyHeaderCategoryPanel2, strings[37], strings[2] ) );
                steps.add( new Wizard.WizardStep( segyImportPage6, strings[92], strings[95] ) );
                steps.add( new Wizard.WizardStep( segyImportPage7, strings[76], strings[65] ) );
            }

            // The wizard is sized 1000 by 800. run() is followed directly by a check of completed,
            // so it must return only once the wizard has closed.
            WizardFrame wizardFrame = new WizardFrame( steps, strings[26], 1000, 800 );

            wizardFrame.run();

            if ( wizardFrame.completed == false )
            {
                return null;
            }

            // A cancelled wizard returns before this line, so the dictionary is saved only for a
            // completed wizard. It is saved before its file name is put into the parameters.
            v.dictionary.save();

            Model importAction = new Model();

            importAction.parameters.string_put( strings[42], SharedApplicationData.staticsProjectPath() );
            importAction.parameters.string_put( strings[13], v.projectName );
            importAction.parameters.string_put( strings[25], v.headerKey );
            importAction.parameters.string_put( strings[33], v.groupKey );
            importAction.parameters.string_put( strings[53], v.dictionary.getFileName() );
            importAction.parameters.stringList_put( strings[87], v.keyList );
            // The same 18 scalar fields are copied in the same pairing in importPlugin and
            // importEchos; a change to the pairing here must be matched there.
            importAction.primarySetting = v.useDefaults;
            importAction.secondarySetting = v.pageCount;
            importAction.optionChecked = v.ignoreGaps;
            importAction.limitValue = v.receiverIndex;
            importAction.limitMode = v.sourceIndex;
            importAction.windowStart = v.minTimeSpan;
            importAction.windowMode = v.verifyOnLoad;
            importAction.windowEnd = v.maxOffset;
            importAction.firstOverrideEnabled = v.autoDetect;
            importAction.firstOverrideValue = v.minOffset;
            importAction.firstOverrideLimit = v.sampleRate;
            importAction.secondOverrideEnabled = v.useRefraction;
            importAction.secondOverrideValue = v.minDistance;
            importAction.secondOverrideLimit = v.spacingMeters;
            importAction.offsetMin = v.offsetMin;
            importAction.offsetMax = v.offsetMax;
            importAction.offsetStep = v.offsetStep;
            importAction.offsetMode = v.offsetMode;

            try
            {
                // Each option passes its minimum, count, maximum and step. Options added before a
                // failure stay on the action, and the import still runs.
                for ( SegyImportSettings.Option option : v.options )
                {
                    importAction.addOption( option.minValue, option.count, option.maxValue, option.stepValue );
                    if ( modeTest == true ) break;
                }
            }
            catch ( Exception e )
            {
                // a failing option ends the transfer of the remaining options
            }

            ActionManager manager = new ActionManager();
            manager.addAction( importAction );

            // This progress dialog also receives the project name.
            ProgressDialog importProgressDialog = new ProgressDialog( manager, v.projectName ); // blocked here

            // The project name chosen in the wizard is the one opened after the import.
            JFrame mainFrame = launch( v.projectName, callbacks );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shorter marine 2D variant: a three-page wizard, and a SegyImportAction2 that receives only
     * the string parameters and the file list, with no numeric settings.
     */
    protected static JFrame importMarine2D( ApplicationCallbacks callbacks )
    {
        try
        {
            SegyImportSettings v = new SegyImportSettings();

            ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();

            SegyFileSelectionPage appSettingsPage = new SegyFileSelectionPage( v );
            SegyImportOptionsPage segyImportInputPage = new SegyImportOptionsPage( v );
            FileSelectPanel r = new FileSelectPanel( v );

            steps.add( new Wizard.WizardStep( segyImportInputPage, strings[60], strings[81] ) );
            steps.add( new Wizard.WizardStep( appSettingsPage, strings[80], strings[70] ) );
            steps.add( new Wizard.WizardStep( r, strings[11], strings[79] ) );

            WizardFrame wizardFrame = new WizardFrame( steps, strings[6], 1000, 800 );

            wizardFrame.run();

            if ( wizardFrame.completed == false )
            {
                return null;
            }

            v.dictionary.save();

            // Only the path, name, keys, dictionary file and file list are passed; the numeric
            // wizard settings are not copied to this action.
            SegyImportAction2 importAction = new SegyImportAction2();
            importAction.parameters.string_put( strings[42], SharedApplicationData.staticsProjectPath() );
            importAction.parameters.string_put( strings[13], v.projectName );
            importAction.parameters.string_put( strings[25], v.headerKey );
            importAction.parameters.string_put( strings[33], v.groupKey );
            importAction.parameters.string_put( strings[53], v.dictionary.getFileName() );
            importAction.parameters.stringList_put( strings[87], v.keyList );
            ActionManager manager = new ActionManager();
            manager.addAction( importAction );

            ProgressDialog importProgressDialog = new ProgressDialog( manager ); // blocked here

            JFrame mainFrame = launch( v.projectName, callbacks );

            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Imports through the current plugin. A four-step wizard is followed by a PluginImportAction
     * built on that plugin.
     */
    public static JFrame importPlugin( ApplicationCallbacks callbacks )
    {
        try
        {
            // The current plugin must be loaded first, because the file page, the step description
            // and the action all read currentPlugin().
            PluginManager.singleton().loadCurrentPlugin();

            SegyImportSettings v = new SegyImportSettings();

            SegyImportOptionsPage segyImportInputPage = new SegyImportOptionsPage( v );

            FileImportPage fileImportPage = new FileImportPage( v, PluginManager.singleton().currentPlugin() );

            SegyImportPanel segyImportPage4 = new SegyImportPanel( v );

            // A different SegyImportPanel from another package, named in full because the short
            // name already refers to the wizard panel.
            com.BrasaLin.Windows.Refraction.Import.SegyImportPanel segyHeaderCategoryPanel = new com.BrasaLin.Windows.Refraction.Import.SegyImportPanel( v );

            ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();

            String label = PluginManager.singleton().currentPlugin().getImportFileLabel();

            // The plugin's file label is formatted into the file page's description text.
            String description = String.format( strings[85], label );

            steps.add( new Wizard.WizardStep( segyImportInputPage, strings[64], strings[17] ) );
            steps.add( new Wizard.WizardStep( segyImportPage4, strings[89], strings[39] ) );
            steps.add( new Wizard.WizardStep( fileImportPage, description, strings[24] ) );
            steps.add( new Wizard.WizardStep( segyHeaderCategoryPanel, strings[77], strings[14] ) );
            WizardFrame wizardFrame = new WizardFrame( steps, strings[86], 1000, 800 );

            wizardFrame.run();

            if ( wizardFrame.completed == false )
            {
                return null;
            }

            // Unlike importSegyExp, no dictionary is saved and no dictionary file parameter is
            // set.
            PluginImportAction importAction = new PluginImportAction( PluginManager.singleton().currentPlugin() );

            importAction.parameters.string_put( strings[42], SharedApplicationData.staticsProjectPath() );
            importAction.parameters.string_put( strings[13], v.projectName );
            importAction.parameters.string_put( strings[25], v.headerKey );
            importAction.parameters.string_put( strings[33], v.groupKey );
            importAction.parameters.stringList_put( strings[87], v.keyList );
            // Same 18 field copies as importSegyExp; keep the two lists in step.
            importAction.primarySetting = v.useDefaults;
            importAction.secondarySetting = v.pageCount;
            importAction.optionChecked = v.ignoreGaps;
            importAction.limitValue = v.receiverIndex;
            importAction.limitMode = v.sourceIndex;
            importAction.windowStart = v.minTimeSpan;
            importAction.windowMode = v.verifyOnLoad;
            importAction.windowEnd = v.maxOffset;
            importAction.firstOverrideEnabled = v.autoDetect;
            importAction.firstOverrideValue = v.minOffset;
            importAction.firstOverrideLimit = v.sampleRate;
            importAction.secondOverrideEnabled = v.useRefraction;
            importAction.secondOverrideValue = v.minDistance;
            importAction.secondOverrideLimit = v.spacingMeters;
            importAction.offsetMin = v.offsetMin;
            importAction.offsetMax = v.offsetMax;
            importAction.offsetStep = v.offsetStep;
            importAction.offsetMode = v.offsetMode;

            ActionManager manager = new ActionManager();
            manager.addAction( importAction );

            ProgressDialog importProgressDialog = new ProgressDialog( manager ); // blocked here

            JFrame mainFrame = launch( v.projectName, callbacks );

            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the main frame for a project. It resolves the name, stores it in the session, copies
     * the source data folders into the project, then builds, hands over, registers and shows the
     * ProgressState frame. Any exception is printed, and null is returned.
     */
    public static JFrame launch( String projectName, ApplicationCallbacks callbacks )
    {
        try
        {
            boolean agreedToFaultDetectionClick = false;

            if ( callbacks == null )
            {
                // Without callbacks and without a name, the user is asked. Refusing ends the JVM
                // with status 0, not a null return.
                if ( projectName == null )
                {
                    ImportOptionsDialog importOptionsDialog = new ImportOptionsDialog( false, false );
                    if ( importOptionsDialog.confirmed == false ) System.exit( 0 );
                    // Only this dialog path can set the first ProgressState flag; every other path
                    // passes false.
                    agreedToFaultDetectionClick = importOptionsDialog.rememberChoice;

                    HashMap<String, String> commands = SharedApplicationData.singleton().settingsMap;

                    // The name is read from the shared settings map under the same key used for
                    // the project name parameter of the imports. It is null if the map has no
                    // entry.
                    projectName = commands.get( strings[13] );
                }
            }
            else if ( projectName == null )
            {
                // With callbacks, a missing name is taken from the callbacks instead of a dialog,
                // and ImportOptionsDialog is never shown.
                projectName = callbacks.getDefaultProjectName();
            }

            // Must come before the copy, because the copy takes its target from the session's
            // project path.
            RefractionSession2.singleton().setProjectName( projectName );

            // Copy failures are handled inside the copy and do not stop the frame from opening.
            copyProjectSubdirectories();

            // The second flag is false here, as on the SEI 2D path.
            JFrame mainFrame = new ProgressState( agreedToFaultDetectionClick, false );

            // Callbacks get the frame before it is registered and shown.
            if ( callbacks != null ) callbacks.applyState( (ProgressState) mainFrame );

            SharedApplicationData.singleton().setAppFrame( mainFrame );
            mainFrame.setVisible( true );
            return mainFrame;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every source data subfolder that holds the database file into a nested folder under
     * the project, skipping folders whose database is too large. One try covers the whole loop, so
     * an exception stops all remaining copies.
     */
    public static void copyProjectSubdirectories()
    {
        try
        {
            String source = RefractionSession2.singleton().sourceDataPath();
            String sourcePath;
            String target = RefractionSession2.singleton().projectPath();

            ArrayList<String> subdirectories;

            // Each call ensures a subfolder exists and returns its path. The second call nests
            // inside the first, so the copies land two levels below the project path.
            target = Tools_FileSystem.confirmSubDirectoryExists( target, strings[31] );

            target = Tools_FileSystem.confirmSubDirectoryExists( target, strings[56] );

            // Lists the subfolders of the session's source data path, non-recursively given the
            // false argument.
            subdirectories = Tools_FileSystem.subdirectories( source, false );
            for ( String subdirectory : subdirectories )
            {
                // Plain concatenation: any path separator must already be part of the source path
                // or of the table entries.
                sourcePath = source + "" + subdirectory;
                String databasePath = sourcePath + "" + strings[9];
                // Subfolders without the database file are skipped without a message.
                if ( !Tools_FileSystem.exists_file( databasePath ) )
                {
                    continue;
                }

                File databaseFile = new File( databasePath );
                // The size is in bytes. A 70,000,000-byte database exceeds the 65,000,000 limit
                // and is only reported, while one of exactly 65,000,000 bytes is copied.
                long size = databaseFile.length();

                // oversized databases are reported and not copied
                if ( size > 65000000L )
                {
                    System.out.println( strings[38] + size + strings[78] );
                    continue;
                }

                // Copies the whole subfolder from source to target, not just the database file.
                Tools_FileSystem.copySubdirectory( source, target, subdirectory );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Imports data through the native ECHOS library. It checks an environment variable and loads
     * the library, runs a five-page wizard over one shared state, then builds an EchoImportAction
     * and opens the project. Failures go to ExceptionMonitor instead of being printed.
     */
    protected static JFrame importEchos( ApplicationCallbacks callbacks )
    {
        boolean modeTest = false;

        try
        {
            // Returns without a message when the check fails; any user notice is left to the
            // checker.
            boolean valid = EnvironmentChecker.checkEnvironmentVariable( strings[3] );
            if ( valid == false )
            {
                return null;
            }

            // The native library must load before any wizard page is built, since the pages may
            // call into it.
            final boolean echosLoaded = EchoFormat.loadNativeLibrary();
            if ( !echosLoaded )
            {
                Exception initError = EchoFormat.getInitError();
                boolean loaded = EchoFormat.isLoaded();
                boolean ready = EchoFormat.isReady();
                String title = strings[52];
                // The title starts at a general text and is refined. Because not-ready is checked
                // last, it wins when the library is both not loaded and not ready.
                if ( !loaded )
                {
                    title = strings[69];
                }
                // With no init error, the message body is empty and only the title explains the
                // failure.
                if ( !ready )
                {
                    title = strings[1];
                }
                String errMsg = "";
                if ( initError != null )
                {
                    errMsg = initError.getMessage();
                }
                JOptionPane.showMessageDialog( null, errMsg, title, JOptionPane.ERROR_MESSAGE );
                return null;
            }

            // All five pages read and write this one state object, which supplies every value
            // copied below.
            EchoImportState state = new EchoImportState();

            ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();

            EchoFilePage filePage = new EchoFilePage( state );
            EchoChannelPage channelPage = new EchoChannelPage( state );
            EchoImportPanel optionsPage = new EchoImportPanel( state );
            EchoDictionaryPage dictionaryPage = new EchoDictionaryPage( state );
            EchoConfirmPage confirmPage = new EchoConfirmPage( state );

            steps.add( new Wizard.WizardStep( filePage, strings[19], strings[35] ) );
            steps.add( new Wizard.WizardStep( channelPage, strings[51], strings[4] ) );
            steps.add( new Wizard.WizardStep( optionsPage, strings[64], strings[64] ) );
            steps.add( new Wizard.WizardStep( dictionaryPage, strings[30], strings[57] ) );
            steps.add( new Wizard.WizardStep( confirmPage, strings[61], strings[55] ) );

            WizardFrame wizardFrame = new WizardFrame( steps, strings[23], 1000, 800 );
            wizardFrame.run();

            if ( !wizardFrame.completed )
            {
                return null;
            }

            // Called for its effect; the returned study info is not kept.
            EchoFormat.getStudyInfo();

            // Look up the profile ID to pass to the import action
            int profileId = -1;
            // -1 is passed as the profile id when no profile was chosen.
            if ( state.echoProfile != null )
            {
                profileId = state.echoProfile.getId();
            }

            // Source and destination folders and profile id go into the constructor, and are also
            // stored again as parameters below.
            EchoImportAction importAction = new EchoImportAction(
                state.sourceDir, state.destDir, profileId );

            String projectPath = SharedApplicationData.staticsProjectPath();

            // Configure common action parameters
            importAction.parameters.string_put( strings[71], strings[59] );
            // The profile id is the only integer parameter; the rest are strings or string lists.
            importAction.parameters.string_put( strings[72], state.sourceDir );
            importAction.parameters.string_put( strings[15], state.destDir );
            importAction.parameters.int_put( strings[10], profileId );
            importAction.parameters.string_put( strings[42], projectPath );
            importAction.parameters.string_put( strings[13], state.projectName );
            importAction.parameters.string_put( strings[25], state.headerKey );
            importAction.parameters.string_put( strings[33], state.groupKey );
            importAction.parameters.string_put( strings[53], state.echoSettings.getName() );
            importAction.parameters.stringList_put( strings[87], state.keyList );

            // Same 18 field copies as importSegyExp and importPlugin, taken from the ECHOS state
            // instead of the SEG-Y settings.
            importAction.primarySetting = state.useDefaults;
            importAction.secondarySetting = state.pageCount;
            importAction.optionChecked = state.ignoreGaps;
            importAction.limitValue = state.receiverIndex;
            importAction.limitMode = state.sourceIndex;
            importAction.windowStart = state.minTimeSpan;
            importAction.windowMode = state.verifyOnLoad;
            importAction.windowEnd = state.maxOffset;
            importAction.firstOverrideEnabled = state.autoDetect;
            importAction.firstOverrideValue = state.minOffset;
            importAction.firstOverrideLimit = state.sampleRate;
            importAction.secondOverrideEnabled = state.useRefraction;
            importAction.secondOverrideValue = state.minDistance;
            importAction.secondOverrideLimit = state.spacingMeters;
            importAction.offsetMin = state.offsetMin;
            importAction.offsetMax = state.offsetMax;
            importAction.offsetStep = state.offsetStep;
            importAction.offsetMode = state.offsetMode;

            try
            {
                // Each option becomes an ImportLimit with label, unit, maximum, step and
                // description; the minimum and count used by importSegyExp are not carried over.
                for ( SegyImportSettings.Option option : state.options )
                {
                    ImportLimit importLimit = new ImportLimit();
                    importLimit.label = option.label;
                    importLimit.unit = option.unit;
                    importLimit.maxValue = option.maxValue;
                    importLimit.stepValue = option.stepValue;
                    importLimit.description = option.description;
                    importAction.addLimit( importLimit );
                    if ( modeTest ) break;
                }
            }
            catch ( Exception e )
            {
                // a failing limit ends the transfer of the remaining limits
            }

            ActionManager manager = new ActionManager();
            manager.addAction( importAction );

            // The project name is passed to the progress dialog as in importSegyExp.
            ProgressDialog importProgressDialog = new ProgressDialog( manager, state.projectName );

            return launch( state.projectName, callbacks );
        }
        catch ( Exception e )
        {
            // Exceptions here are handed to the shared ExceptionMonitor instead of being printed,
            // unlike every other method in this class.
            ExceptionMonitor.add( e );
            return null;
        }
    }

}
