/*
 * Builds and runs a multi-step Swing wizard that gathers echo settings and then runs calculations
 * for the shot and receiver tables. Each constructor stores the survey name and calls initialize,
 * which creates one EchoSettings object, hands it to every page and assembles the step list,
 * putting a file step first only when fileDefined is true. runWizard shows the wizard and, once it
 * completes, calculates shots, then receivers only if the shot pass succeeded, stores trace names
 * per target and reports counts or the error in message dialogs. Exceptions go to ExceptionMonitor
 * instead of leaving the constructors or runWizard.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoTrace;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoWizard
{
    /**
     * Created anew on each runWizard call; its completed flag decides whether any calculation
     * runs.
     */
    Wizard wizard;
    TablePage shotPage;
    TablePage recPage;
    InfoPanel parametersPage;
    OptionPanel summaryPage;
    /**
     * If the FilePage constructor throws, this stays null and steps is never assigned.
     */
    FilePage filePage = null;
    
    /**
     * Ordered pages for the wizard, built by initialize and consumed by runWizard.
     */
    ArrayList<Wizard.WizardStep> steps;

    /**
     * The pages and runWizard all hold this same object, so runWizard reads tag, rank, survey,
     * notes and name from whatever state it has after the wizard closes.
     */
    EchoSettings settings;
    DataSource dataSource;
    /**
     * Read only when building the survey-count lines of the summary message.
     */
    String surveyName;

    /**
     * Filled by the static initializer and indexed throughout for page titles, step labels and
     * message text.
     */
    private static final String[] strings;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Only the first chunk's length comes from this char; each later length is the char right
        // after the previous chunk.
        char chunkLength = '\f';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 6;
            if (++pos >= packedLength) { strings = decoded; break; }
            String chunk = packed.substring(pos, pos + chunkLength);
            // Mode -1 marks the first table; a continue outer resets the key to 6 for each of its
            // chunks. When that table runs out, packed, its length, the first chunk length and pos
            // are replaced, the key becomes 16 and mode becomes 0, and the second table's strings
            // go into the same array after the first table's.
            int mode = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true)
                {
                    if (chars.length <= charIndex)
                    {
                        String value = new String(chars).intern();
                        switch (mode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\b';
                                pos = -1;
                                break;
                        }
                        key = 16;
                        // Skips the length char just read so the next chunk starts after it.
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 105;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    // Each char is XORed with key ^ mask, the mask cycling with the char's index
                    // mod 7.
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    /**
     * Uses the caller's session name as the settings tag and leaves out the file step.
     */
    public EchoWizard(String Working, String SessionName, String Notes, String lineLabel, int lineNumber, DataSource dataSrc) 
    {
        try 
        {
            surveyName = Working;
            initialize(false, SessionName, Notes, lineLabel, lineNumber, dataSrc);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Passes an empty session name and fileDefined true, so settings.tag starts empty and the file
     * page becomes the first step.
     */
    public EchoWizard(String Working, String Notes, String lineLabel, int lineNumber, DataSource dataSrc) 
    {
        try 
        {
            surveyName = Working;
            initialize(true, "", Notes, lineLabel, lineNumber, dataSrc);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Settings are filled before any page is built because every page receives them at
     * construction. Any failure is logged, and the fields after the failing step stay unset.
     */
    void initialize(boolean fileDefined, String SessionName, String Notes, String lineLabel, int lineNumber, DataSource dataSrc)
    {
        try
        {
            dataSource = dataSrc;

            settings = new EchoSettings();

            settings.tag = SessionName;
            settings.notes = Notes;
            settings.name = lineLabel;            
            settings.rank = lineNumber;
            // Source and target come from EchoContext defaults rather than from the caller.
            settings.source = EchoContext.defaultSource();

            settings.target = EchoContext.defaultTarget();

            parametersPage = new InfoPanel(settings);
            summaryPage = new OptionPanel(settings);

            // The shot and receiver pages are built the same way apart from their strings, sharing
            // settings and data source.
            shotPage = new TablePage(true, strings[5], strings[17], settings, dataSrc,false);
            recPage = new TablePage(true, strings[19], strings[1], settings, dataSrc, false);

            String fileType = strings[14];
            try {
                filePage = new FilePage(strings[21], settings, dataSrc, fileType);
            
                steps = new ArrayList<Wizard.WizardStep>();
                
                if(fileDefined)
                    steps.add(new Wizard.WizardStep(filePage, strings[15], strings[18]));
            }
            catch(Exception e)
            {
                // Rethrown so the outer catch logs it; the four remaining steps are then never
                // added.
                throw e;
            }

            // Fixed order after the optional file step: parameters, options summary, shot table,
            // receiver table.
            steps.add(new Wizard.WizardStep(parametersPage, strings[0], strings[7]));
            steps.add(new Wizard.WizardStep(summaryPage, strings[24], strings[2]));
            steps.add(new Wizard.WizardStep(shotPage, strings[27], strings[16]));
            steps.add(new Wizard.WizardStep(recPage, strings[25], strings[28]));
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the session tag, which starts empty for the constructor that shows the file step.
     */
    public String getName()
    {
        return settings.tag;
    }

    /**
     * Returns false when the wizard is not completed, when either calculation fails, or on any
     * other exception; a completed run whose calculations both succeed returns true.
     */
    public boolean runWizard()
    {
        boolean inlineMath = false;
        if(EchoSettings.isDisabled()) inlineMath = true;
        
        try 
        {
            // The wizard's completed flag is read as soon as run returns.
            wizard = new Wizard(steps, strings[3], 800, 700);
            wizard.run();

            if (wizard.completed) 
            {
                EchoResult shotResults = null;
                EchoResult recResults = null;

                EchoContext shotContext = shotPage.getContext();
                EchoContext recContext = recPage.getContext();

                boolean shotError = false;
                boolean recError = false;

                Exception shotException = null;
                Exception recException = null;

                Table_Abstract shotTab = dataSource.getShotTable();
                Table_Abstract recTab = dataSource.getRecTable();

                // The tag is looked up among shot entries first, then among receiver entries;
                // whatever index results selects both the shot and the receiver target.
                int idx = dataSource.findShotIndex(settings.tag);
                if(idx < 0)
                    idx = dataSource.findRecIndex(settings.tag);

                Table_Abstract shotTarg = dataSource.getShotTarget(idx);
                Table_Abstract recTarg = dataSource.getRecTarget(idx);

                // One path value, derived from rank and survey, is shared by both calculations.
                String path = EchoFormat.findLineValue(settings.rank, settings.survey);

                try
                {
                    // Traces are read from the shot context only after calculate returns.
                    shotResults = EchoCalculator.calculate(shotTab, shotTarg, shotContext, settings.notes, path, settings.name);
                    
                    List<EchoTrace> shotTraces = shotContext.getTraces();
                    List<String> ets = new ArrayList<String>();

                    // Leaving the loop early also skips storing the names.
                    shotNames:
                    {
                        for(EchoTrace t : shotTraces) {
                            String s = t.getName();

                            try
                            {                            
                                ets.add(s);
                                if(inlineMath) break shotNames;
                            }
                            catch(Exception e)
                            {
                                throw e;
                            }
                        }

                        // Names are stored under the shot target and session tag, in trace order.
                        dataSource.setTraceNames(shotTarg, settings.tag, ets);
                    }
                }
                catch(Exception e)
                {
                    // Keeping the exception and flag lets the receiver pass be skipped and the
                    // message below quote this error.
                    shotException = e;
                    shotError = true;
                    ExceptionMonitor.add(e);
                }

                try
                {
                    // Receivers are calculated only after a successful shot pass, so at most one
                    // error is ever reported.
                    if(!shotError)
                    {
                        recResults = EchoCalculator.calculate(recTab, recTarg, recContext, settings.notes, path, settings.name);

                        List<EchoTrace> recTraces = recContext.getTraces();
                        List<String> ets = new ArrayList<String>();

                        recNames:
                        {
                            for(EchoTrace t : recTraces) 
                            {
                                String s = t.getName();

                                try
                                {
                                    ets.add(s);
                                    if(inlineMath) break recNames;
                                }
                                catch(Exception e)
                                {
                                    throw e;
                                }
                            }

                            // Receiver names go to the receiver target under the same session tag.
                            dataSource.setTraceNames(recTarg, settings.tag, ets);
                        }
                    }
                }
                catch(Exception e)
                {
                    recException = e;
                    recError = true;
                    ExceptionMonitor.add(e);
                }

                try 
                {
                    if (!shotError && !recError)
                    {
                        // Lists total, survey, matched and skipped counts for shots, then the same
                        // four for receivers, with surveyName inserted into each survey line.
                        StringBuilder sbuf = new StringBuilder();
                        sbuf.append(strings[9]);
                        sbuf.append(strings[8] + Integer.toString(shotResults.totalCount) + "\n");
                        sbuf.append(strings[10] + surveyName + strings[22] + Integer.toString(shotResults.surveyCount) + "\n");
                        sbuf.append(strings[23] + Integer.toString(shotResults.matchedCount) + "\n");
                        sbuf.append(strings[26] + Integer.toString(shotResults.skippedCount) + "\n");

                        sbuf.append(strings[11] + Integer.toString(recResults.totalCount) + "\n");
                        sbuf.append(strings[29] + surveyName + strings[4] + Integer.toString(recResults.surveyCount) + "\n");
                        sbuf.append(strings[13] + Integer.toString(recResults.matchedCount) + "\n");
                        sbuf.append(strings[20] + Integer.toString(recResults.skippedCount) + "\n");

                        JOptionPane.showMessageDialog(null, sbuf.toString());

                        if(!inlineMath)
                            return true;
                    }
                    // shotException is set together with shotError, so getMessage here has an
                    // exception to read.
                    if (shotError) {
                        StringBuilder sbuf = new StringBuilder();
                        sbuf.append(strings[12]);
                        sbuf.append(shotException.getMessage());
                        JOptionPane.showMessageDialog(null, sbuf.toString());

                        return false;
                    }
                    // Reached only when the shot pass succeeded and the receiver pass failed.
                    if (recError) {
                        StringBuilder sbuf = new StringBuilder();
                        sbuf.append(strings[6]);
                        sbuf.append(recException.getMessage());
                        JOptionPane.showMessageDialog(null, sbuf.toString());

                        return false;
                    }
                }
                catch(Exception e)
                {
                    throw e;
                }

                // Reached after both passes succeed without the early return above.
                return true;
            }
            else 
            {
                // A wizard that is not completed calculates and stores nothing.
                return false;
            }
        } 
        catch (Exception e) 
        {
            // Any failure, including the rethrown ones from the message step, ends as false.
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
