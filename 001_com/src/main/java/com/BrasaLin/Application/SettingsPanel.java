/*
 * Builds a Swing panel for editing license-server settings: three rows, each pairing a host field
 * with a port field, plus a license-file path and a read-only message area. The constructor loads
 * preferences from a LicenseManager and fills the six fields from one of two value sets, chosen by
 * the manager's feature string. Apply writes the fields back with saveSettings, saves the
 * preferences and attempts a license checkout; only a successful checkout hides the window and
 * sets the applied flag. Cancel clears the flag and hides the window. All label and button text,
 * and the charset names used to decode chosen paths, come from the texts table built in the static
 * block.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URLDecoder;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class SettingsPanel extends JPanel
{
	//Fields
	private Boolean applied=false;
	/**
	 * The manager whose preferences this panel reads and writes; saveSettings refuses to run while
	 * this is null.
	 */
	private LicenseManager settings=null;
	
	//UI
	private JLabel firstLabel;
	private JLabel passwordLabel;
	private JLabel secondLabel;
	private JLabel thirdLabel;
	private JLabel fourthLabel;
	private JLabel fifthLabel;
	private JLabel sixthLabel;
	private JLabel fileLabel;
	private JLabel seventhLabel;
	private JLabel eighthLabel;
	private JLabel ninthLabel;
	private JLabel tenthLabel;
	private JLabel eleventhLabel;
	private JLabel twelfthLabel;
	private JLabel thirteenthLabel;
	private JLabel fourteenthLabel;
	private JScrollPane outputScroll;
	private JButton browseFirstButton;
	private JButton browseSecondButton;
	private JButton browseThirdButton;
	private JButton browseFileButton;
	private JButton cancelButton;
	private JButton applyButton;
	private JTextField firstField;
	private JTextField secondField;
	private JTextField thirdField;
	private JTextField filePathField;
	private JTextField fourthField;
	private JTextField fifthField;
	private JTextField sixthField;
	private JTextArea outputArea;
	
	/**
	 * Shared by every panel instance because it is static; modeExitCode maps it to a process exit
	 * code.
	 */
	private static int mode=0;
	
	/**
	 * The components must exist before any field is filled, so initComponents runs first. Any
	 * exception from loading or reading a value is caught at the end and passed to
	 * ExceptionMonitor, so the panel is still built, with only the fields reached before the
	 * failure filled in.
	 */
	public SettingsPanel(LicenseManager config)
	{
		initComponents();
		
		try
		{
			settings=config;
			
			// Preferences are loaded before any getter is read, so the fields show the stored
			// values rather than whatever the manager held before loading.
			settings.loadPreferences();
			
			//Show settings
			if(!config.feature.equalsIgnoreCase(texts[7]))
			{
				try{firstField.setText(config.getPrimaryPort());}catch(Exception e){throw wrapError(e);}
				try{secondField.setText(config.getSecondaryPort());}catch(Exception e){throw wrapError(e);}
				try{thirdField.setText(config.getTertiaryPort());}catch(Exception e){throw wrapError(e);}
				try{fourthField.setText(config.getPrimaryHost());}catch(Exception e){throw wrapError(e);}
				try{fifthField.setText(config.getSecondaryHost());}catch(Exception e){throw wrapError(e);}
				try{sixthField.setText(config.getTertiaryHost());}catch(Exception e){throw wrapError(e);}
			}
			else
			{
				try{firstField.setText(config.getFallbackPort());}catch(Exception e){throw wrapError(e);}
				try{secondField.setText(config.getAuxPort());}catch(Exception e){throw wrapError(e);}
				try{thirdField.setText(config.getLastPort());}catch(Exception e){throw wrapError(e);}
				try{fourthField.setText(config.getFallbackHost());}catch(Exception e){throw wrapError(e);}
				try{fifthField.setText(config.getAuxHost());}catch(Exception e){throw wrapError(e);}
				try{sixthField.setText(config.getLastHost());}catch(Exception e){throw wrapError(e);}
			}
			
			try
			{
				// The three row browse buttons are hidden and disabled on every construction, so
				// their handlers can only run if other code shows and enables them again.
				browseFirstButton.setVisible(false);
				browseFirstButton.setEnabled(false);
				browseSecondButton.setVisible(false);
				browseSecondButton.setEnabled(false);
				browseThirdButton.setVisible(false);
				browseThirdButton.setEnabled(false);
				
				// If no license is checked out yet, the manager's error message is shown in red,
				// so a new panel explains at once why it was opened.
				if(!settings.isCheckedOut())
				{
					outputArea.setText(settings.getErrorMessage());
					outputArea.setForeground(Color.RED);
				}
			}catch(Exception e){throw wrapError(e);}
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex); 
		}
	}
	
	/**
	 * True only after an apply click whose checkout succeeded; a cancel click or a failed checkout
	 * leaves it false.
	 */
	public Boolean getApplied(){return applied;}
	
	/**
	 * True only when the path field is non-empty and names a file that exists at the moment of the
	 * call; an empty field returns false without touching the file system.
	 */
	public Boolean hasExistingFile()
	{
		if(filePathField.getText().length()>0)
		{
			File file = new File(filePathField.getText());
			if(file.exists()){return true;}
		}
		
		return false;
	}
	
	/**
	 * Copies the six row fields and the license path into the manager, then saves its preferences.
	 * The null check comes first so that a panel built without a manager fails with the texts[0]
	 * message before any field is read.
	 */
	private void saveSettings() throws Exception
	{
		try{if(settings==null){throw new Exception(texts[0]);}}catch(Exception e){throw wrapError(e);}
		
		try
		{
			// Picks which setter set receives the rows by comparing the feature string with
			// texts[1], case ignored. The row order matches the constructor: the port fields go to
			// the port setters and the host fields to the host setters.
			if(settings.feature.equalsIgnoreCase(texts[1]))
			{
				settings.setFallbackPort(firstField.getText());
				settings.setAuxPort(secondField.getText());
				settings.setLastPort(thirdField.getText());
				
				settings.setFallbackHost(fourthField.getText());
				settings.setAuxHost(fifthField.getText());
				settings.setLastHost(sixthField.getText());
			}
			else
			{
				try{settings.setPrimaryPort(firstField.getText());}catch(Exception e){throw wrapError(e);}
				try{settings.setSecondaryPort(secondField.getText());}catch(Exception e){throw wrapError(e);}
				try{settings.setTertiaryPort(thirdField.getText());}catch(Exception e){throw wrapError(e);}
				
				try{settings.setPrimaryHost(fourthField.getText());}catch(Exception e){throw wrapError(e);}
				try{settings.setSecondaryHost(fifthField.getText());}catch(Exception e){throw wrapError(e);}
				try{settings.setTertiaryHost(sixthField.getText());}catch(Exception e){throw wrapError(e);}
			}

			settings.setLicenseFile(filePathField.getText());

			// The static flag on LicenseManager is updated before savePreferences, so any use of
			// it during the save or the checkout that follows already reflects the current path
			// field.
			LicenseManager.fileExists=hasExistingFile();
			
			settings.savePreferences();
		}
		catch(Exception e){throw wrapError(e);}
	}
	
    /**
     * This method is called from within the constructor to initialize the panel.
     */
    private void initComponents() {

        // Creates every component, sets its text from the texts table, wires the mouse handlers
        // and arranges all of them with a GroupLayout. Several labels are given empty text but
        // still take part in the layout as spacers.
        fourthField = new JTextField();
        firstLabel = new JLabel();
        firstField = new JTextField();
        fifthField = new JTextField();
        seventhLabel = new JLabel();
        secondField = new JTextField();
        thirdField = new JTextField();
        sixthField = new JTextField();
        eighthLabel = new JLabel();
        ninthLabel = new JLabel();
        tenthLabel = new JLabel();
        eleventhLabel = new JLabel();
        twelfthLabel = new JLabel();
        thirteenthLabel = new JLabel();
        fourteenthLabel = new JLabel();
        passwordLabel = new JLabel();
        cancelButton = new JButton();
        applyButton = new JButton();
        secondLabel = new JLabel();
        thirdLabel = new JLabel();
        fourthLabel = new JLabel();
        fifthLabel = new JLabel();
        sixthLabel = new JLabel();
        outputScroll = new JScrollPane();
        outputArea = new JTextArea();
        browseFirstButton = new JButton();
        browseSecondButton = new JButton();
        browseThirdButton = new JButton();
        filePathField = new JTextField();
        fileLabel = new JLabel();
        browseFileButton = new JButton();

        // A 5-pixel empty border on all four sides keeps the components away from the window edge.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        firstLabel.setText("");

        seventhLabel.setText("");

        eighthLabel.setText("");

        ninthLabel.setText(texts[11]);

        tenthLabel.setText("");

        eleventhLabel.setText(texts[5]);

        twelfthLabel.setText(texts[8]);

        thirteenthLabel.setText("");

        fourteenthLabel.setText(texts[16]);

        passwordLabel.setText(texts[4]);

        cancelButton.setText(texts[15]);
        // The handlers hang on mouseClicked rather than an action listener, so they fire only on a
        // mouse press and release over the button; activating a button from the keyboard does not
        // call them.
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onCancelClicked(evt);}
        });

        applyButton.setText(texts[2]);
        applyButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onApplyClicked(evt);}
        });

        secondLabel.setText(texts[14]);

        thirdLabel.setText(texts[3]);

        fourthLabel.setText(texts[8]);

        fifthLabel.setText("");

        sixthLabel.setText(texts[16]);

        // The message area is read-only and wraps at word boundaries, so long error messages from
        // the manager stay readable inside a 5-row by 20-column area that scrolls.
        outputArea.setEditable(false);
        outputArea.setColumns(20);
        outputArea.setLineWrap(true);
        outputArea.setRows(5);
        outputArea.setWrapStyleWord(true);
        outputScroll.setViewportView(outputArea);

        browseFirstButton.setText(texts[13]);
        browseFirstButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onBrowseFirstClicked(evt);}
        });

        browseSecondButton.setText(texts[9]);
        browseSecondButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onBrowseSecondClicked(evt);}
        });

        browseThirdButton.setText(texts[9]);
        browseThirdButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onBrowseThirdClicked(evt);}
        });

        fileLabel.setText(texts[12]);

        browseFileButton.setText(texts[9]);
        browseFileButton.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent evt) 
            {onBrowseFileClicked(evt);}
        });

        // GroupLayout needs every component in both the horizontal and the vertical group; adding
        // a component to only one of them makes layout fail at run time, so any new component must
        // be placed in both.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally each row pairs a host field held at 141 pixels (fourthField, fifthField,
        // sixthField) with a port field that takes the remaining width. The path field and the
        // message area span the full width, and Apply and Cancel are pushed to the right by a gap
        // that can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filePathField)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(outputScroll)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(ninthLabel)
                            .addComponent(fifthField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(tenthLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(eleventhLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(browseSecondButton)
                                .addGap(0, 318, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(seventhLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(secondField)))
                        .addGap(12, 12, 12))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(twelfthLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(thirteenthLabel))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(fourthField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(firstLabel)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(fourteenthLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(browseFirstButton)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(firstField)
                                .addContainerGap())))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(passwordLabel)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(sixthField, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(eighthLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(thirdField))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(applyButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton)))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(fileLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(browseFileButton))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(fourthLabel)
                                        .addGap(124, 124, 124)
                                        .addComponent(fifthLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(sixthLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(browseThirdButton))
                                    .addComponent(secondLabel)
                                    .addComponent(thirdLabel))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())))
        );
        // Vertically the order from top to bottom is: file label with its browse button, path
        // field, password label, then three blocks each made of a heading row and a host/port row,
        // then an 18-pixel gap, the message area, a gap that can grow, and the Apply and Cancel
        // buttons. Rows are baseline-aligned so labels line up with the text in the fields.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(fileLabel)
                    .addComponent(browseFileButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(twelfthLabel)
                    .addComponent(thirteenthLabel)
                    .addComponent(fourteenthLabel)
                    .addComponent(browseFirstButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fourthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(firstLabel)
                    .addComponent(firstField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ninthLabel)
                    .addComponent(tenthLabel)
                    .addComponent(eleventhLabel)
                    .addComponent(browseSecondButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fifthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(seventhLabel)
                    .addComponent(secondField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(thirdLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fourthLabel)
                    .addComponent(fifthLabel)
                    .addComponent(sixthLabel)
                    .addComponent(browseThirdButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sixthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(eighthLabel)
                    .addComponent(thirdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(outputScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(applyButton))
                .addContainerGap())
        );
    }

//========================================================================
//----------------------------Event Handler Methods-----------------------
//========================================================================
    private void onCancelClicked(MouseEvent evt) 
    {
    	// Clearing applied first means a caller reading getApplied after the window closes sees a
    	// cancel even if the flag was set by an earlier apply. If the panel is not inside a
    	// window, getWindowAncestor returns null, and the resulting exception goes to
    	// ExceptionMonitor.
    	try
        {
    		applied=false;
            Window win = SwingUtilities.getWindowAncestor(this);
            win.setVisible(false);
        }catch(Exception ex) {ExceptionMonitor.add(ex);}                                     
    }

    /**
     * Saves first so the checkout uses the values just entered. The result of checkoutLicense
     * becomes the applied flag: on failure the manager's error is shown in red and the window
     * stays open for another attempt; on success the window is hidden.
     */
    private void onApplyClicked(MouseEvent evt) 
    {
    	try
    	{
    		saveSettings();
    		
    		applied=settings.checkoutLicense();
    		if(!applied)
    		{
    			try{
    				outputArea.setText(settings.getErrorMessage());
    				outputArea.setForeground(Color.RED);
        		}catch(Exception e){throw wrapError(e);}
    		}
    		else
    		{
    			Window win = SwingUtilities.getWindowAncestor(this);
    			try{win.setVisible(false);}catch(Exception e){throw wrapError(e);}
    		}	
    	}
    	catch(Exception e){}
                                          
    }

    /**
     * Opens a file chooser and, only when the user approves a file, puts the URL-decoded path into
     * firstField and clears fourthField, so the row holds a path instead of a host. Cancelling the
     * chooser changes nothing.
     */
    private void onBrowseFirstClicked(MouseEvent evt) 
    {
    	try
        {
            //Let the user pick a file
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            
            try
            {
	            if(returnVal == JFileChooser.APPROVE_OPTION)
	            {
	                // URLDecoder turns percent-escapes and plus signs in the path into characters
	                // using the charset named by texts[10]; an unsupported charset name throws,
	                // and that exception reaches ExceptionMonitor through the outer catch.
	                firstField.setText(URLDecoder.decode(fc.getSelectedFile().getPath(),texts[10])); 
	                fourthField.setText("");
	            }
            }catch(Exception e){throw wrapError(e);}
        } catch(Exception ex) {ExceptionMonitor.add(ex);}                                        
    }

    /**
     * Same flow as the first browse handler, for the second row: an approved file's decoded path
     * goes into secondField and fifthField is cleared.
     */
    private void onBrowseSecondClicked(MouseEvent evt) 
    {
    	try
        {
            //Let the user pick a file
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            
            try
            {
	            if(returnVal == JFileChooser.APPROVE_OPTION)
	            {
	                secondField.setText(URLDecoder.decode(fc.getSelectedFile().getPath(),texts[10])); 
	                fifthField.setText("");
	            }
            }catch(Exception e){throw wrapError(e);}
        } catch(Exception ex) {ExceptionMonitor.add(ex);}                                         
    }

    /**
     * Same flow for the third row: an approved file's decoded path goes into thirdField and
     * sixthField is cleared.
     */
    private void onBrowseThirdClicked(MouseEvent evt) 
    {
    	try
        {
            //Let the user pick a file
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            
            try
            {
	            if(returnVal == JFileChooser.APPROVE_OPTION)
	            {
	                thirdField.setText(URLDecoder.decode(fc.getSelectedFile().getPath(),texts[10])); 
	                sixthField.setText("");
	            }
            }catch(Exception e){throw wrapError(e);}
        }catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    /**
     * Fills the license-file path field from an approved file and, unlike the row handlers, clears
     * no other field. It decodes with the charset named by texts[6], not texts[10].
     */
    private void onBrowseFileClicked(MouseEvent evt) 
    {
    	try
        {
            //Let the user pick a file
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            
            try
            {
	            if(returnVal == JFileChooser.APPROVE_OPTION)
	            {
	                filePathField.setText(URLDecoder.decode(fc.getSelectedFile().getPath(),texts[6]));
	            }
            }catch(Exception e){throw wrapError(e);}
        } catch(Exception ex) {ExceptionMonitor.add(ex);}                                         
    }
                

	/**
	 * The mode is static, so setting it from one place changes the value that getMode and
	 * modeExitCode report everywhere.
	 */
	public static void setMode(int number){mode=number;}
	public static int getMode(){return mode;}
	/**
	 * Maps mode 0 to exit code 125 and every other value, negative ones included, to 0; for
	 * example setMode(3) makes this return 0.
	 */
	public static int modeExitCode()
	{
		if(getMode()==0){return 125;}else{return 0;}
	}

	/**
	 * Returns the same exception it receives, unwrapped, so every throw wrapError(e) rethrows the
	 * original exception with its type and stack trace unchanged.
	 */
	private static Exception wrapError(Exception e) 
	{
		return e;
	}
	/**
	 * Seventeen strings shared by every instance; the code above reads them by index, so changing
	 * their order or count changes which text each label, button and comparison uses.
	 */
	private final static String[] texts;
	/**
	 * Fills the texts table from two character blocks. Each block is read in chunks: the first
	 * chunk length is fixed, and after each chunk the next character gives the length of the
	 * following chunk. Each chunk becomes one interned string, stored at the next free index.
	 */
	static
	{
		String[] tempTexts = new String[17];
		int textCount=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength=(char)22;
		// Position starts at -1 so that the increment at the top of the loop lands on 0 for the
		// first chunk and, on later passes, skips the length character. For example, a first chunk
		// of 22 covers indexes 0 to 21, position then becomes 22, the next length is read from
		// index 22, and the next chunk starts at 23.
		int position=-1;
		int key=83;
		boolean secondPart=false;
		while(encodedLength > 0)
		{
			position++;
			char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
			for(int index=0;index<chars.length;index++)
			{
				//XOR masks used to decode the strings
				int xorHelper;
				// The mask depends only on a character's index within its chunk, cycling every 7
				// characters, and is combined with the block key. For example, with key 83 the
				// character at index 0 is XORed with 83^59, which is 104, and the character at
				// index 7 uses the same mask again.
				switch(index%7)
				{
					case 0: xorHelper=59; break;
					case 1: xorHelper=41; break;
					case 2: xorHelper=38; break;
					case 3: xorHelper=16; break;
					case 4: xorHelper=33; break;
					case 5: xorHelper=13; break;
					default: xorHelper=12; break;
				}
				// XOR undoes itself, so applying the same key and mask again would give back the
				// stored characters.
				chars[index]^=(key^xorHelper);
			}
			// intern returns the pooled copy of each string, so equal texts share one instance.
			tempTexts[textCount++]=new String(chars).intern();
			position+=chunkLength;
			if(position<encodedLength)
			{
				chunkLength=encoded.charAt(position);
				continue;
			}
			// The loop reads at most two blocks: once the second block's chunks are used up, this
			// break ends it and the table is published.
			if(secondPart){break;}
			
			//Continue with the second encoded block
			encoded="";
			encodedLength="".length();
			chunkLength=(char)6;
			position=-1;
			key=31;
			secondPart=true;
		}
		texts=tempTexts;
	}
}
