package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

/**
 * The name of a project of one kind (statics or geometry): one of the projects found in that kind's
 * folder, or a new name typed in. Its listeners are told of each choice.
 */
public class AppRegistry extends LinearLayoutWidget implements ActionListener
{
    public enum AppStarterInstance
    {
        Statics, Geometry;

        // Obfuscator residue: a guard that callers test against null.
        protected static final RefractionSession2[] sessions = new RefractionSession2[0];

        public static RefractionSession2[] sessions()
        {
            return sessions;
        }

        /** The folder that holds the projects of this kind. */
        public String rootPath()
        {
            if (this == Geometry)
                return SharedApplicationData.geometryProjectPath();
            return SharedApplicationData.staticsProjectPath();
        }
    }

    public AppStarterInstance starterInstance;

    protected JComboBox<String> nameBox = new JComboBox<String>();
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    public AppRegistry(int spacing, AppStarterInstance starterInstance)
    {
        super(Direction.Horizontal, spacing, null);
        this.starterInstance = starterInstance;
        try
        {
            nameBox.setEditable(true);
            String[] names = new File(starterInstance.rootPath()).list();
            if (names != null)
            {
                Arrays.sort(names);
                for (String name : names)
                    if (new File(starterInstance.rootPath(), name).isDirectory())
                        nameBox.addItem(name);
            }
            nameBox.setSelectedItem("");
            nameBox.addActionListener(this);
            addComponent(nameBox, 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The project's name. */
    public String getValue()
    {
        Object value = nameBox.getEditor().getItem();
        return value == null ? "" : value.toString().trim();
    }

    /** The project's folder, ending with a separator. */
    public String getSelectedPath()
    {
        return new File(starterInstance.rootPath(), getValue()).getPath() + File.separator;
    }

    /** True when a name is there that can name a folder. */
    public boolean isInputValid()
    {
        String name = getValue();
        return name.length() > 0 && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public GenericObjectListener getBroadcaster()
    {
        return broadcaster;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        broadcaster.broadcast(this, getValue());
    }
}
