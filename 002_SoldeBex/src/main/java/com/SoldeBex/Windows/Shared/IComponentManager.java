package com.SoldeBex.Windows.Shared;

import java.awt.Component;

/**
 * The main window's manager of the panels it shows. Panels are named by class name and made with their public
 * no-argument constructor; the title and subtitle label the panel's tab or frame.
 */
public interface IComponentManager
{
	/** Shows a new panel of the class; with the flag set (the tool panels), an open one of the class is shown instead. */
	void showComponent(String className, String title, String subtitle, boolean flag);

	/** Shows the panel made by its caller (one that takes the data it shows) as a new one is shown. */
	void showComponent(Component component, String title, String subtitle);

	/** Shows a new panel of the class that the user can't close, and returns it. */
	Component showAndLockComponent(String className, String title, String subtitle);

	void closeSelectedComponent();

	void closeAllComponents();

	void closeLeftSelectedComponent();

	void closeRightSelectedComponent();

	void closeAllLeftComponents();

	void closeAllRightComponents();
}
