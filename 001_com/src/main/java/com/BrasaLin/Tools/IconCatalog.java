package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class IconCatalog {
	protected ImageIcon closeIcon;
	protected ImageIcon saveIcon;
	protected ImageIcon printIcon;
	protected ImageIcon helpIcon;
	protected ImageIcon openIcon;
	protected ImageIcon newIcon;
	
	public static ImageIcon getSharedOpenIcon(){
		return getInstance().getOpenIcon();
	}
	
	public static ImageIcon getSharedNewIcon(){
		return getInstance().getNewIcon();
	}
	
	public ImageIcon getOpenIcon(){
		return openIcon;
	}
	
	public ImageIcon getNewIcon(){
		return newIcon;
	}
	
	public static ImageIcon getSharedHelpIcon(){
		return getInstance().getHelpIcon();
	}
	
	public static ImageIcon getSharedPrintIcon(){
		return getInstance().getPrintIcon();
	}
	
	public static ImageIcon getSharedSaveIcon(){
		return getInstance().getSaveIcon();
	}
	
	public static ImageIcon getSharedCloseIcon(){
		return getInstance().getCloseIcon();
	}
	
	public ImageIcon getHelpIcon(){
		return helpIcon;
	}
	
	public ImageIcon getSaveIcon(){
		return saveIcon;
	}
	
	public ImageIcon getPrintIcon(){
		return printIcon;
	}
	
	public ImageIcon getCloseIcon(){
		return closeIcon;
	}
	
	protected static IconCatalog instance;
	
	public static IconCatalog getInstance(){
		try{
			if (instance == null){
				instance = new IconCatalog();
			}
			
			return instance;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Constructs a static icon repository.
	 */
	protected IconCatalog(){
		try{
			openIcon = loadIcon(iconNames[4]);
			newIcon = loadIcon(iconNames[1]);
			closeIcon = loadIcon(iconNames[5]);
			saveIcon = loadIcon(iconNames[3]);
			printIcon = loadIcon(iconNames[2]);
			helpIcon = loadIcon(iconNames[0]);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private final static String[] iconNames;
	//Decodes the resource names from two encoded parts
	static{
		String[] strings = new String[7];
		int idx = 0;
		String encoded = "";
		int length = "".length();
		char shift = '\u000e';
		int pos = -1;
		int key = 64;
		boolean lastPart = false;
		while(length > 0){
			pos++;
			char[] val = encoded.substring(pos, pos + shift).toCharArray();
			for(int j=0; j < val.length; j++){
				int mask;
				switch(j % 7){
				case 0: mask = 114; break;
				case 1: mask = 111; break;
				case 2: mask = 64; break;
				case 3: mask = 2; break;
				case 4: mask = 51; break;
				case 5: mask = 28; break;
				default: mask = 124; break;
				}
				val[j] = (char)(val[j] ^ (key ^ mask));
			}
			strings[idx++] = new String(val).intern();
			if((pos += shift) < length){
				shift = encoded.charAt(pos);
				continue;
			}
			if (lastPart){
				break;
			}
			encoded = "";
			length = "".length();
			shift = '\u000b';
			pos = -1;
			key = 120;
			lastPart = true;
		}
		iconNames = strings;
		instance = null;
	}
	
	public static URL findResource(String fileName){
		try{
			String resourcePath = iconNames[6] + fileName;
			return com.BrasaLin.Tools.IconCatalog.class.getResource( resourcePath );
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton addButtonTo(LinearLayoutWidget component, ColorButtonStyle style, String toolTip, ActionListener listener){
		try{
			JButton newButton = createButton(style, toolTip, listener);
			component.addComponent(newButton, 0);
			
			return newButton;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton addButtonTo(LinearLayoutWidget component, ColorButtonStyle style, ActionListener listener){
		try{
			JButton newButton = createButton(style, listener);
			component.addComponent(newButton, 0);
			
			return newButton;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton addButtonTo(JToolBar toolBar, ColorButtonStyle style, String toolTip, ActionListener listener){
		try{
			JButton newButton = createButton(style, toolTip, listener);
			toolBar.add(newButton);
			
			return newButton;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton addButtonTo(JToolBar toolBar, ColorButtonStyle style, ActionListener listener){
		try{
			JButton newButton = createButton(style, listener);
			toolBar.add(newButton);
			
			return newButton;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static ImageIcon loadIcon(ColorButtonStyle style){
		try{
			URL loc = findResource( style.Bitmap );
			return new ImageIcon( loc );
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
		
	public static Image loadImage(ColorButtonStyle style){
		try{
			URL loc = findResource(style.Bitmap);
			ImageIcon temp = new ImageIcon(loc);
			return temp.getImage();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static ImageIcon loadIcon(String filename){
		try{
			URL loc = findResource(filename);
			return new ImageIcon( loc );
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton createButton(ColorButtonStyle style, ActionListener listener){
		try{
			return createButton(style.Bitmap, style.DefaultText, style.ToolTip, listener);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton createButton(ColorButtonStyle style, String toolTip, ActionListener listener){
		try{
			return createButton(style.Bitmap, style.DefaultText, toolTip, listener);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	public static JButton createButton(String bitmapFile, String text, String toolTip, ActionListener listener){
		boolean showText = !StrokeStyles.isDetailed();
		try{
			// Create an image icon from the URL
			if (text == null) {text = "";}
			URL location = findResource(bitmapFile);
			
			JButton result = new JButton();
			try{
				if (location != null){
					result.setIcon(new ImageIcon(location, text));
				}
				else{
					showText = true;
				}
			
				if (showText){
					result.setText(text);
				}
			}
			catch(Exception e){
				throw e;
			}
			
			if (listener != null) {
				result.addActionListener(listener);
			}
			
			if (toolTip != null){
				result.setToolTipText(toolTip);
			}
	
			return result;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
}
