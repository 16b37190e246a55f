package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ParameterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
	{
	// declare class attributes.
	protected JButton okButton,cancelButton,browseButton;
	protected JLabel firstLabel,secondLabel,thirdLabel,fourthLabel;
	protected JLabel fifthLabel,sixthLabel,seventhLabel,eighthLabel;
	protected JLabel ninthLabel,tenthLabel,eleventhLabel,twelfthLabel;
	protected JLabel thirteenthLabel,fourteenthLabel,fifteenthLabel,sixteenthLabel;
	protected JLabel spacerLabel;
	protected JTextField firstIntField,secondIntField,thirdIntField;
	protected JTextField firstDoubleField,secondDoubleField,thirdDoubleField;
	protected JTextField fourthDoubleField,fifthDoubleField,sixthDoubleField;
	protected JTextField seventhDoubleField,eighthDoubleField,ninthDoubleField;
	protected JTextField tenthDoubleField,eleventhDoubleField,twelfthDoubleField;
	protected JTextField thirteenthDoubleField,fourteenthDoubleField;
	protected JLabel pathLabel;
	protected String directoryPath;
	protected ParameterTree parameters;
	
	// declare public attributes.
	public boolean confirmed;
	
	// constructor method.
	public ParameterDialog()
		{
		// declare local variables.
		LinearLayoutWidget directoryLayout,actionLayout;
		GridLayoutWidget parameterLayout;

		// instantiate class objects.
		okButton = new JButton(strings[43]);
		cancelButton = new JButton(strings[53]);
		browseButton = new JButton(strings[20]);
		firstLabel = new JLabel(strings[4]);
		secondLabel = new JLabel(strings[31]);
		thirdLabel = new JLabel(strings[17]);
		fourthLabel = new JLabel(strings[6]);
		fifthLabel = new JLabel(strings[57]);
		sixthLabel = new JLabel(strings[56]);
		seventhLabel = new JLabel(strings[46]);
		eighthLabel = new JLabel(strings[52]);
		ninthLabel = new JLabel(strings[26]);
		tenthLabel = new JLabel(strings[14]);
		eleventhLabel = new JLabel(strings[35]);
		twelfthLabel = new JLabel(strings[19]);
		thirteenthLabel = new JLabel(strings[37]);
		fourteenthLabel = new JLabel(strings[8]);
		fifteenthLabel = new JLabel(strings[0]);
		sixteenthLabel = new JLabel(strings[34]);
		spacerLabel = new JLabel(" ");
		firstIntField = new JTextField(Integer.toString(1000));
		secondIntField = new JTextField(Integer.toString(2000));
		thirdIntField = new JTextField(Integer.toString(500));
		firstDoubleField = new JTextField(Double.toString(100.0));
		secondDoubleField = new JTextField(Double.toString(800.0));
		thirdDoubleField = new JTextField(Double.toString(100.0));
		fourthDoubleField = new JTextField(Double.toString(800.0));
		fifthDoubleField = new JTextField(Double.toString(100000.0));
		sixthDoubleField = new JTextField(Double.toString(100000.0));
		seventhDoubleField = new JTextField(Double.toString(300.0));
		eighthDoubleField = new JTextField(Double.toString(300.0));
		ninthDoubleField = new JTextField(Double.toString(300.0));
		tenthDoubleField = new JTextField(Double.toString(3000));
		eleventhDoubleField = new JTextField(Double.toString(5000));
		twelfthDoubleField = new JTextField(Double.toString(7000));
		thirteenthDoubleField = new JTextField(Double.toString(9000));
		fourteenthDoubleField = new JTextField(Double.toString(2000.0));
		pathLabel = new JLabel(new String(""));
		directoryPath = new String("");
		parameters = new ParameterTree();
		confirmed = false;
		
		// declare main interface layout.
		try 
			{
			// set the layout manager and add the components.
			getContentPane().setLayout(new BorderLayout());

			// create the directory layout.
			directoryLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			directoryLayout.addComponent(this.pathLabel,30);			
			pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			pathLabel.setText(directoryPath);

			// create the browse button.
			browseButton = directoryLayout.createButton(strings[24],this,0);
			
			// assign the default parameters.
			parameters.int_get(firstIntField,strings[13],1000);
			parameters.int_get(secondIntField,strings[28],2000);
			parameters.int_get(thirdIntField,strings[7],500);
			parameters.double_get(firstDoubleField,strings[42],100.0);
			parameters.double_get(secondDoubleField,strings[36],800.0);
			parameters.double_get(thirdDoubleField,strings[21],100.0);
			parameters.double_get(fourthDoubleField,strings[1],800.0);
			parameters.double_get(fifthDoubleField,strings[5],100000.0);
			parameters.double_get(sixthDoubleField,strings[11],100000.0);
			parameters.double_get(seventhDoubleField,strings[48],300.0);
			parameters.double_get(eighthDoubleField,strings[15],300.0);
			parameters.double_get(ninthDoubleField,strings[41],300.0);
			parameters.double_get(tenthDoubleField,strings[23],3000);
			parameters.double_get(eleventhDoubleField,strings[38],5000);
			parameters.double_get(twelfthDoubleField,strings[54],7000);
			parameters.double_get(thirteenthDoubleField,strings[51],9000);
		
			// create the parameter layout.
			parameterLayout = new GridLayoutWidget(3,null);
			int gridRow = 0;
			parameterLayout.addSimple(gridRow++,firstLabel,firstIntField);
			parameterLayout.addSimple(gridRow++,secondLabel,secondIntField);
			parameterLayout.addSimple(gridRow++,thirdLabel,thirdIntField);
			parameterLayout.addSimple(gridRow++,fourthLabel,firstDoubleField);
			parameterLayout.addSimple(gridRow++,fifthLabel,secondDoubleField);
			parameterLayout.addSimple(gridRow++,sixthLabel,thirdDoubleField);
			parameterLayout.addSimple(gridRow++,seventhLabel,fourthDoubleField);
			parameterLayout.addSimple(gridRow++,spacerLabel,spacerLabel);
			parameterLayout.addSimple(gridRow++,eighthLabel,fifthDoubleField);
			parameterLayout.addSimple(gridRow++,ninthLabel,sixthDoubleField);
			parameterLayout.addSimple(gridRow++,spacerLabel,spacerLabel);
			parameterLayout.addSimple(gridRow++,tenthLabel,seventhDoubleField);
			parameterLayout.addSimple(gridRow++,eleventhLabel,eighthDoubleField);
			parameterLayout.addSimple(gridRow++,twelfthLabel,ninthDoubleField);
			parameterLayout.addSimple(gridRow++,spacerLabel,spacerLabel);
			parameterLayout.addSimple(gridRow++,thirteenthLabel,tenthDoubleField);
			parameterLayout.addSimple(gridRow++,fourteenthLabel,eleventhDoubleField);
			parameterLayout.addSimple(gridRow++,fifteenthLabel,twelfthDoubleField);
			parameterLayout.addSimple(gridRow++,sixteenthLabel,thirteenthDoubleField);
			
			// create the action layout.
			actionLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			actionLayout.addComponent(okButton,0);
			actionLayout.addComponent(cancelButton,0);
			actionLayout.addStretch(10);
							
			// add the action listeners.
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			// add the component panels.
			getContentPane().add(directoryLayout,strings[9]);
			getContentPane().add(parameterLayout,strings[45]);
			getContentPane().add(actionLayout,strings[55]);
			
			// complete the frame layout.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(new Dimension(350,600));
			this.setTitle(strings[30]);
			this.setLocationRelativeTo(null);
			} // end try
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end constructor method.

	// show the dialog.
	public void showDialog()
		{
		try
			{
			// assign default properties.
			confirmed = false;
			
			// display the dialog.
			this.setVisible(true);
			this.requestFocus();
			} // end try

		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end showDialog method.
		
	// apply parameters from the dialog.
	public void applyParameters()
		{
		// declare local variables.
		int firstInt,secondInt,thirdInt;
		double firstDouble,secondDouble,thirdDouble,fourthDouble,fifthDouble,sixthDouble;
		double seventhDouble,eighthDouble,ninthDouble,tenthDouble,eleventhDouble;
		double twelfthDouble,thirteenthDouble,fourteenthDouble;
		
		try
			{
			// extract the integer and double values.
			firstInt = Tools_Widget.extractInteger(firstIntField,1000,1,1000000);
			secondInt = Tools_Widget.extractInteger(secondIntField,2000,1,3000000);
			thirdInt = Tools_Widget.extractInteger(thirdIntField,500,1,10000000);
			firstDouble = Tools_Widget.extractDouble(firstDoubleField,100.0,1.0,1000.0);
			secondDouble = Tools_Widget.extractDouble(secondDoubleField,800.0,1.0,10000.0);
			thirdDouble = Tools_Widget.extractDouble(thirdDoubleField,100.0,1.0,1000.0);
			fourthDouble = Tools_Widget.extractDouble(fourthDoubleField,800.0,1.0,10000.0);
			fifthDouble = Tools_Widget.extractDouble(fifthDoubleField,100000.0,0.0,Double.MAX_VALUE);
			sixthDouble = Tools_Widget.extractDouble(sixthDoubleField,100000.0,0.0,Double.MAX_VALUE);
			seventhDouble = Tools_Widget.extractDouble(seventhDoubleField,300.0,1.0,1E08);
			eighthDouble = Tools_Widget.extractDouble(eighthDoubleField,300.0,1.0,1E08);
			ninthDouble = Tools_Widget.extractDouble(ninthDoubleField,300.0,1.0,1E08);
			tenthDouble = Tools_Widget.extractDouble(tenthDoubleField,3000.0,50.0,1E06);
			eleventhDouble = Tools_Widget.extractDouble(eleventhDoubleField,5000.0,tenthDouble + 1,1E06);
			twelfthDouble = Tools_Widget.extractDouble(twelfthDoubleField,7000.0,eleventhDouble + 1,1E06);
			thirteenthDouble = Tools_Widget.extractDouble(thirteenthDoubleField,9000.0,twelfthDouble + 1,1E06);

			// set the parameter values.
			parameters.int_put(strings[49],firstInt);
			parameters.int_put(strings[10],secondInt);
			parameters.int_put(strings[44],thirdInt);
			parameters.double_put(strings[22],firstDouble);
			parameters.double_put(strings[50],secondDouble);
			parameters.double_put(strings[40],thirdDouble);
			parameters.double_put(strings[33],fourthDouble);
			parameters.double_put(strings[16],fifthDouble);
			parameters.double_put(strings[47],sixthDouble);
			parameters.double_put(strings[29],seventhDouble);
			parameters.double_put(strings[27],eighthDouble);
			parameters.double_put(strings[39],ninthDouble);
			parameters.double_put(strings[18],tenthDouble);
			parameters.double_put(strings[2],eleventhDouble);
			parameters.double_put(strings[32],twelfthDouble);
			parameters.double_put(strings[12],thirteenthDouble);

			// set the tolerance value.
			fourteenthDouble = Tools_Widget.extractDouble(fourteenthDoubleField,2000.0,0.0,20000.0);
			parameters.double_put(strings[3],fourteenthDouble);				
			} // end try
		
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end applyParameters method.
		
	// handle action events.
	@Override
	public void actionPerformed(ActionEvent actionEvent)
		{
		// dispatch on the event source.
		try 
			{
			// OK BUTTON: parse and save the information.
			if (actionEvent.getSource() == okButton)
				{
				// parse the parameters.
				applyParameters();
										
				// return if the directory name is null to initiate a cancellation.
				if (directoryPath == null) 
					{
					confirmed = false;
					return;
					} // end if
				
				// confirm the outcome and close the dialog.
				confirmed = true;
				dispose();
				} // end if
			
			// CANCEL BUTTON: close the dialog without any action.
			else if (actionEvent.getSource() == cancelButton)
				{
				// close the dialog.
				dispose();
				} // end if
			
			// BROWSE BUTTON: choose the output directory.
			else if (actionEvent.getSource() == browseButton)
				{
				// get the directory.
				directoryPath = Tools_Chooser.getDirectory(strings[25]);
				
				// show the directory if it exists.
				if (Tools_FileSystem.exists_path(directoryPath))
					{
					// display the directory name.
					pathLabel.setText(directoryPath);
					} // end if
				} // end else if
			} // end try
					
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end actionPerformed method.
	
	// handle generic object data.
	public void handleGenericObjectListener(Object source,Object object) 
		{
		// apply the current parameters.
		try 
			{
			applyParameters();
			} // end try
						
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end handleGenericObjectListener method.
	
	// get directory path.
	public String getDirectoryPath()
		{
		// return the directory path.
		return(directoryPath);
		} // end getDirectoryPath method.
	
	// get parameters.
	public ParameterTree getParameters()
		{
		// return the parameters.
		return(parameters);
		} // end getParameters method.
	
	// name strings.
	private static final String[] strings;

	// decode the name strings.
	static
		{
		String[] decoded = new String[58];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0014';
		int position = -1;
		int key = 79;
		boolean lastSegment = false;
		while (true)
			{
			if (encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position,position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0: mask = 98; break;
					case 1: mask = 80; break;
					case 2: mask = 92; break;
					case 3: mask = 104; break;
					case 4: mask = 56; break;
					case 5: mask = 11; break;
					default: mask = 61; break;
					} // end switch
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				} // end for
			decoded[count++] = new String(chars).intern();
			
			// continue with the next chunk of the current segment.
			if ((position += chunkLength) < encodedLength)
				{
				chunkLength = encoded.charAt(position);
				continue;
				} // end if
			
			// stop after the second segment.
			if (lastSegment) break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0010';
			position = -1;
			key = 68;
			lastSegment = true;
			} // end while
		strings = decoded;
		} // end strings declarations.
	} // end declaration.
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
