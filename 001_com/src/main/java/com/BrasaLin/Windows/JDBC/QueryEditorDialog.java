/*
 * A modal Swing dialog for composing an SQL command in one text field and then running it against
 * a database connection or returning it to the caller. The text can be filled from a fixed name
 * list, from a saved-query list, or by an AgcWorker callback. Each edit of that field passes
 * through the document listener methods, which rebuild the read-only preview fields that the
 * buttons later execute. The constructor chooses between a two-command grid layout and a
 * single-command layout from the mode and application type, builds the layout, and blocks in
 * setVisible until the dialog is disposed. Every label and key text comes from the static string
 * table built in the static initializer.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for its own buttons, both lists and the SQL field's document, so each
 * handler below first checks the event source or the mode flags before acting.
 */
public class QueryEditorDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, AgcWorker.QueryListener
{
    /**
     * Bottom row holding the close button, a stretch and the add button; the constructor places it
     * in the content pane's second region.
     */
    protected LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(strings[36]);
    /**
     * Fixed list of four table entries; selecting one copies it into sqlText.
     */
    protected JList nameList = new JList();
    protected ArrayList<String> nameItems = new ArrayList();
    protected JList queryList = new JList();
    /**
     * Replaced as a whole by reloadQueries, and valueChanged indexes into it, so it must stay in
     * step with the data last given to queryList.
     */
    protected ArrayList<String> queryItems = new ArrayList();
    /**
     * The command being edited; all previews and the value returned by accept are read from here.
     */
    protected JTextField sqlText = new JTextField("");
    /**
     * Read-only preview built by updateButtons as a table prefix plus the sqlText contents;
     * applyPrimary executes exactly this text.
     */
    protected JTextField primaryField = new JTextField("");
    protected JTextField secondaryField = new JTextField("");
    /**
     * Read-only preview built by updateCommand; applySingle executes this text, not sqlText.
     */
    protected JTextField singleField = new JTextField("");
    protected JButton applyPrimaryButton = new JButton(strings[30]);
    protected JButton applySecondaryButton = new JButton(strings[13]);
    /**
     * When selected, which the grid layout sets as its default, applyPrimary and applySecondary
     * ask for OK before executing.
     */
    protected JCheckBox confirmCheckBox = new JCheckBox(strings[15]);
    protected JButton submitButton = new JButton(strings[1]);
    protected JLabel statusLabel;
    protected GridLayoutWidget gridPanel;
    protected LinearLayoutWidget formPanel;
    protected com.BrasaLin.JDBC.DatabaseConnection database;
    protected String mode;
    /**
     * True only when primaryMatch or secondaryMatch was set in the constructor; it picks the
     * layout and decides whether edits refresh the grid buttons.
     */
    protected boolean gridMode;
    protected JButton addButton;
    protected boolean primaryMatch;
    protected boolean secondaryMatch;
    /**
     * Re-entrancy guard for valueChanged, because clearing one list's selection fires another
     * selection event.
     */
    protected boolean updating;
    /**
     * Read by the caller once the constructor returns, since the modal setVisible call blocks
     * until dispose; only accept sets it to true.
     */
    public boolean accepted;
    public String result;
     /**
      * Filled once by the static initializer at class load, before any field initializer that
      * indexes it runs.
      */
     private static final String[] strings;

    public QueryEditorDialog(String mode0, Frame frame, String caption, com.BrasaLin.JDBC.DatabaseConnection database0)
    {
        super(frame, caption, true);
        // The flag also adds the single-command controls in grid mode when it is nonzero.
        int flag = Counter.getFlag();
        this.statusLabel = new JLabel(" ", JLabel.CENTER);
        this.gridPanel = new GridLayoutWidget(3, null);
        this.formPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.gridMode = false;
        this.primaryMatch = false;
        this.secondaryMatch = false;
        this.updating = false;
        this.accepted = false;
        this.result = "";
        try
        {
            // Under Refraction the grid modes apply only when the passed connection is the very
            // same object as the session's database (reference comparison), so any other
            // connection gets the single layout.
            if(AppType.isRefraction()) {
                RefractionSession2 session0 = RefractionSession2.getInstance();

                if(database0 == session0.getDatabase()) {
                    this.primaryMatch = mode0.equalsIgnoreCase(strings[3]);
                    this.secondaryMatch = mode0.equalsIgnoreCase(strings[25]);
                    this.gridMode = this.primaryMatch || this.secondaryMatch;
                }
            }

            // This check runs after the Refraction one and overwrites all three flags whenever the
            // application is Velocity.
            if(AppType.isVelocity()) {
                this.primaryMatch = mode0.equalsIgnoreCase(strings[16]);
                this.secondaryMatch = mode0.equalsIgnoreCase(strings[11]);
                this.gridMode = this.primaryMatch || this.secondaryMatch;
            }

            this.database = database0;
            this.mode = mode0;
            this.getContentPane().setLayout(new BorderLayout());
            // The form fills the region named by this table entry; the button row goes into the
            // region named at the end of the constructor.
            this.getContentPane().add(this.formPanel, strings[22]);
            // The four name entries are fixed here; valueChanged copies the selected one by index.
            this.nameItems.add(strings[5]);
            this.nameItems.add(strings[37]);
            this.nameItems.add(strings[10]);
            this.nameItems.add(strings[7]);
            this.formPanel.createLabel(strings[17], 2, 0);
            this.formPanel.addComponent(new JScrollPane(this.nameList), 10);
            this.nameList.setListData(this.nameItems.toArray());
            this.nameList.addListSelectionListener(this);
            this.nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.formPanel.createLabel(strings[32], 2, 0);
            this.formPanel.addComponent(new JScrollPane(this.queryList), 20);
            this.queryList.setListData(this.queryItems.toArray());
            this.queryList.addListSelectionListener(this);
            this.queryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.formPanel.createLabel(strings[21], 2, 0);
            this.formPanel.addComponent(this.sqlText, 0);
            // From here on every change to the SQL text calls insertUpdate, removeUpdate or
            // changedUpdate, which rebuild the preview fields.
            this.sqlText.getDocument().addDocumentListener(this);
            this.formPanel.addComponent(this.gridPanel, 0);
            // Grid layout: primary preview and button on row 0, secondary on row 1, status label
            // and confirm box on row 2, with the text fields taking the extra width through the
            // 10.0 weight.
            if(this.gridMode) {
                this.gridPanel.addComponent(this.primaryField, 0, 0, 1.0, 10.0);
                this.gridPanel.addComponent(this.applyPrimaryButton, 0, 1, 1.0, 0.0);
                this.gridPanel.addComponent(this.secondaryField, 1, 0, 1.0, 10.0);
                this.gridPanel.addComponent(this.applySecondaryButton, 1, 1, 1.0, 0.0);
                this.gridPanel.addComponent(this.confirmCheckBox, 2, 1, 1.0, 0.0);
                this.confirmCheckBox.setSelected(true);
                this.gridPanel.addComponent(this.statusLabel, 2, 0, 1.0, 10.0);
                this.applyPrimaryButton.addActionListener(this);
                this.applySecondaryButton.addActionListener(this);
                // The previews are made read-only so that the executed text can only come from
                // sqlText via updateButtons.
                this.primaryField.setEditable(false);
                this.secondaryField.setEditable(false);
            }

            // Single layout: one preview and submit button on row 0 with the status label on row
            // 1.
            if(!this.gridMode || flag != 0) {
                this.gridPanel.addComponent(this.singleField, 0, 0, 1.0, 10.0);
                this.gridPanel.addComponent(this.submitButton, 0, 1, 1.0, 0.0);
                this.gridPanel.addComponent(this.statusLabel, 1, 0, 1.0, 10.0);
                this.submitButton.addActionListener(this);
                this.singleField.setEditable(false);
            }

            this.panel.addComponent(this.closeButton, 0);
            this.panel.addStretch(12);
            // The add button is created by the panel with this dialog as its listener, so
            // actionPerformed identifies it through the addButton field.
            this.addButton = this.panel.createButton(strings[23], this, 0);
            this.closeButton.addActionListener(this);
            // Fills the saved-query list before the dialog is shown.
            this.reloadQueries();
            this.getContentPane().add(this.panel, strings[28]);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(950, 780);
            this.setLocationRelativeTo(null);
            // Because the dialog is modal, this call does not return until dispose runs, so the
            // caller can read accepted and result right after construction.
            this.setVisible(true);
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Fetches the saved list under a fixed key and swaps both the backing list and the JList data,
     * keeping indexes in valueChanged aligned; failures are only logged and leave the old list in
     * place.
     */
    public void reloadQueries()
    {
        try
        {
            this.queryItems = SharedApplicationData.singleton().getListSQL(strings[24]);
            this.queryList.setListData(this.queryItems.toArray());
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    /**
     * Copies the chosen entry from either list into sqlText and clears the other list so only one
     * source appears selected.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            // Returns during the nested event fired by clearSelection below; without this the two
            // lists would clear each other back and forth.
            if(this.updating) {
                return;
            }

            int i;
            this.updating = true;
            if(e.getSource() == this.nameList) {
                i = this.nameList.getSelectedIndex();

                try {
                    if(i >= 0) {
                        // A negative index means nothing is selected, as after clearSelection, so
                        // the text is left unchanged.
                        this.sqlText.setText(this.nameItems.get(i));
                    }
                } catch(Exception ex) {
                    throw passThrough(ex);
                }

                this.queryList.clearSelection();
            }

            if(e.getSource() == this.queryList) {
                i = this.queryList.getSelectedIndex();

                try {
                    if(i >= 0) {
                        this.sqlText.setText(this.queryItems.get(i));
                    }
                } catch(Exception ex) {
                    throw passThrough(ex);
                }

                this.nameList.clearSelection();
            }
        }

        catch(Exception e1) {
            ExceptionMonitor.add(e1);
        }

        // Reset outside the try so that an exception inside cannot leave the guard stuck and
        // silence later selections.
        this.updating = false;
    }

    /**
     * Runs the primary preview text after an optional OK/Cancel confirmation; cancelling returns
     * with nothing executed.
     */
    protected void applyPrimary()
    {
        String errors = "";

        try
        {
            if((this.confirmCheckBox.isSelected())) {
                int i = JOptionPane.showConfirmDialog(this, strings[35], strings[2], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if(i != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            String command = this.primaryField.getText();
            try {
                this.database.execute(command);
                // After a successful execute under Refraction the session reloads its tables so it
                // sees schema changes; a failed execute skips this.
                if(AppType.isRefraction()) {
                    RefractionSession2.getInstance().reloadTables();
                }
            } catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e) {
            // Any failure from the confirm dialog, execute or reload ends here: it is logged and a
            // fixed error message is shown instead of the exception text.
            errors = e.getMessage();
            ExceptionMonitor.add(e);

            try {
                JOptionPane.showMessageDialog(null, strings[29], strings[33], JOptionPane.ERROR_MESSAGE);
            }
            catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    }

    /**
     * Same flow as applyPrimary but for the secondary preview, with its own confirmation and error
     * texts.
     */
    protected void applySecondary()
    {
        String errors = "";

        try
        {
            if((this.confirmCheckBox.isSelected())) {
                int i = JOptionPane.showConfirmDialog(this, strings[6], strings[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if(i != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            String command = this.secondaryField.getText();

            try {
                this.database.execute(command);
                if(AppType.isRefraction()) {
                    RefractionSession2.getInstance().reloadTables();
                }
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e) {
            errors = e.getMessage();
            ExceptionMonitor.add(e);

            try {
                JOptionPane.showMessageDialog(null, strings[9], strings[4], JOptionPane.ERROR_MESSAGE);
            }
            catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    }

    /**
     * Executes the single preview without any confirmation and without reloading Refraction
     * tables; failures are logged and reported with a fixed message.
     */
    protected void applySingle()
    {
        String errors = "";

        try
        {
            String command = this.singleField.getText();

            try {
                this.database.execute(command);
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e) {
            errors = e.getMessage();
            ExceptionMonitor.add(e);

            try {
                JOptionPane.showMessageDialog(null, strings[29], strings[20], JOptionPane.ERROR_MESSAGE);
            }
            catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    }

    /**
     * Callback from an AgcWorker; setting the text fires the document listener, so the previews
     * refresh as if the user had typed it.
     */
    @Override
    public void onSelect(AgcWorker worker, String select)
    {
        try
        {
            this.sqlText.setText(select);
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Stores the current SQL text as the result and closes the dialog, which lets the blocked
     * constructor return to the caller.
     */
    public void accept()
    {
        try
        {
            this.accepted = true;
            this.result = this.sqlText.getText();
            this.dispose();
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Dispatches by event source: the two apply buttons, the submit button, the add button and the
     * close button.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        int flag = Counter.getFlag();

        try
        {
            if(e.getSource() == this.applyPrimaryButton) {
                this.applyPrimary();
            } else if(e.getSource() == this.applySecondaryButton) {
                this.applySecondary();
            } else if(e.getSource() == this.submitButton) {
                try {
                    // In the mode named by this table entry, submit returns the text to the
                    // caller; with a zero flag it stops there, otherwise it also executes the
                    // single preview.
                    if(this.mode.equalsIgnoreCase(strings[19])) {
                        this.accept();
                        if(flag == 0) {
                            return;
                        }
                    }

                    this.applySingle();
                }
                catch(Exception ex) {
                    throw passThrough(ex);
                }

                return;
            }

            // Saves the current SQL text to the shared saved list and reloads queryList so the new
            // entry appears.
            if(e.getSource() == this.addButton) {
                String command = this.sqlText.getText();

                // Null or empty text is ignored, so nothing blank is ever appended.
                if (command==null) {
                    return ;
                }

                if (command.length()<1) {
                    return ;
                }

                SharedApplicationData.singleton().appendSQL(strings[14], command);
                reloadQueries();
            }

            if(e.getSource() == this.closeButton) {
                this.dispose();
            }
        }

        catch(Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Rebuilds both grid previews from sqlText and disables both apply buttons when the text
     * starts with either of two table prefixes.
     */
    protected void updateButtons()
    {
        int flag = Counter.getFlag();

        try
        {
            String command = this.sqlText.getText();
            // Each preview is a fixed table prefix followed by the raw command; for a command "X"
            // the primary preview becomes that prefix plus "X".
            this.primaryField.setText(strings[8] + command);
            this.secondaryField.setText(strings[31] + command);
            // The prefix test ignores case, so upper- and lower-case forms of the same prefix are
            // blocked alike.
            boolean blocked = Tools_Strings.startsWithIgnoreCase(command, strings[12]) || (Tools_Strings.startsWithIgnoreCase(command, strings[34]));

            try {
                // Both buttons share one enabled state, so they are blocked or allowed together.
                this.applySecondaryButton.setEnabled(!blocked);
                this.applyPrimaryButton.setEnabled(!blocked);
                if(blocked) {
                    this.statusLabel.setText(strings[27]);
                    this.statusLabel.setForeground(Color.red);
                    if(flag == 0) {
                        return;
                    }
                }

                this.statusLabel.setText(strings[38]);
                this.statusLabel.setForeground(Color.blue);
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Rebuilds the single preview and re-enables submit; for mode "m" and text "q" the field holds
     * entry 26, then "m", then entry 18, then "q".
     */
    protected void updateCommand()
    {
        try
        {
            String command = this.sqlText.getText();
            // The dialog's mode string is placed between the two table entries, so the executed
            // command depends on the mode passed to the constructor.
            this.singleField.setText(strings[26] + this.mode + strings[18] + command);
            this.submitButton.setEnabled(true);
        }

        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * In grid mode refreshes the grid previews and, when the flag is nonzero, the single preview
     * too; outside grid mode only the single preview is rebuilt.
     */
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        int flag = Counter.getFlag();

        try
        {
            try {
                if(this.gridMode) {
                    this.updateButtons();
                    if(flag == 0) {
                        return;
                    }
                }

                this.updateCommand();
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Same as insertUpdate but driven by the alternate flag with the test reversed: the single
     * preview is skipped in grid mode when that flag is nonzero.
     */
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        int flag = Counter.getAltFlag();

        try
        {
            try {
                if(this.gridMode) {
                    this.updateButtons();
                    if(flag != 0) {
                        return;
                    }
                }

                this.updateCommand();
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Matches removeUpdate, so attribute-only document changes refresh the previews in the same
     * way as removals.
     */
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        int flag = Counter.getAltFlag();

        try
        {
            try {
                if(this.gridMode) {
                    this.updateButtons();
                    if(flag != 0) {
                        return;
                    }
                }

                this.updateCommand();
            }
            catch(Exception ex) {
                throw passThrough(ex);
            }
        }

        catch(Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * Returns its argument unchanged, so each throw passThrough(ex) rethrows the caught exception
     * to the enclosing catch, where it is logged.
     */
    private static Exception passThrough(Exception ex)
    {
        return ex;
    }

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked.
    static {
        // Has one slot for each index from 0 to 38, the range the fields and methods above read.
        String[] decoded = new String[39];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; every later length is read from the character just after the
        // previous chunk.
        char chunkLength = '\u001b';
        int offset = -1;

        outer:
        while(true) { if(packedLength == 0) { strings = decoded; break; }
            // Key for the first packed sequence; the second sequence is processed with key 60 and
            // pass 0.
            int key = 89;
            ++offset;
            // Offset was moved past the length character just above, so the chunk starts right
            // after it.
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;

            while(true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;

                while(true) {
                    if(chars.length <= pos) {
                        String value = new String(chars).intern();
                        switch(pass) {
                            case 0:
                                decoded[count++] = value;
                                // Moving the offset by the chunk length lands on the next length
                                // character; reaching the end finishes the table.
                                if((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }

                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }

                                packed = "";
                                packedLength = "".length();
                                chunkLength = 'N';
                                offset = -1;
                                break;
                        }

                        // Switches to the second sequence: new key, pass 0, and its first chunk
                        // taken after the reset offset.
                        key = 60;
                        ++offset;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }

                    int mask;
                    // The mask repeats every seven positions, so position 9 uses the same mask as
                    // position 2.
                    switch(pos % 7) {
                        case 0:
                            mask = 57;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 33;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 34;
                            break;
                    }

                    // Each character is XORed with the key combined with the positional mask; the
                    // result is interned and stored at the next table index.
                    chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                    ++pos;
                }
            }
        }
    }
}
