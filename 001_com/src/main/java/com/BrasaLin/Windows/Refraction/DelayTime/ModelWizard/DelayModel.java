package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.AbstractListModel;

/**
 * A named near-surface model of the project for the delay-time statics: layers from the surface down (layer 0
 * the surface, then one a refractor of the delay-time analysis), each with an elevation, a velocity and (the
 * refractors) a delay time at every shot and receiver of the project's tables. A new model takes its values from
 * the project's columns of the delay-time analysis (Elev, Vel and DT of each layer) where both tables have them.
 * Models are text files in the project's folder DelayModels; with option 0 set, each change is saved at once.
 */
public class DelayModel extends AbstractListModel<Layer>
{
	public static final String FOLDER = "DelayModels", SUFFIX = ".txt";

	protected String name;
	protected ArrayList<Layer> layers = new ArrayList<Layer>();
	protected double[] shotX = new double[0], receiverX = new double[0];
	protected ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();
	protected HashMap<Integer, Boolean> options = new HashMap<Integer, Boolean>();

	/** An empty model of one surface layer and no stations. */
	public DelayModel()
	{
		layers.add(new Layer(this, 0, 0, 0));
	}

	/** The saved model of that name, or a new one made from the project's tables. */
	public DelayModel(String name) throws Exception
	{
		this.name = name;
		RefractionSession2 session = RefractionSession2.getInstance();
		shotX = positions(session.shotTable());
		receiverX = positions(session.receiverTable());
		if (new File(path(name)).isFile())
			load();
		else
		{
			int refractors = Math.max(1, RefractionSession2.getSettings().getLayerCount());
			for (int k = 0; k <= refractors; k++)
			{
				Layer layer = new Layer(this, k, shotX.length, receiverX.length);
				layers.add(layer);
				loadColumn(layer.getNode(NodeType.Elevation), Pecos.getColNameElev(k));
				loadColumn(layer.getNode(NodeType.Velocity), Pecos.getColNameVel(k));
				if (k > 0)
					loadColumn(layer.getNode(NodeType.DelayTime), Pecos.getColNameDT(k));
			}
			if (!layers.get(0).getNode(NodeType.Elevation).getValid())
				loadColumn(layers.get(0).getNode(NodeType.Elevation), Tools_Ensemble.ELEVATION);
			save();
		}
	}

	protected static double[] positions(Table_Abstract table) throws Exception
	{
		double[] x = new double[table.row_count()];
		int c = table.column_exists(Tools_Ensemble.X) ? table.column_indexOfColumn(Tools_Ensemble.X) : -1;
		for (int r = 0; r < x.length; r++)
			x[r] = c < 0 ? r : table.getDouble(r, c);
		return x;
	}

	/** Fills the node from the column of both project tables; the node is valid when both have it. */
	protected void loadColumn(ModelNode node, String column) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		if (!shots.column_exists(column) || !receivers.column_exists(column))
			return;
		for (int r = 0; r < node.shotValues.length; r++)
			node.shotValues[r] = shots.getDouble(r, shots.column_indexOfColumn(column));
		for (int r = 0; r < node.receiverValues.length; r++)
			node.receiverValues[r] = receivers.getDouble(r, receivers.column_indexOfColumn(column));
		node.setValid(true);
		node.getSettings().valid = true;
		node.getSettings().name = column;
	}

	public static String folder()
	{
		return RefractionSession2.getInstance().directory(FOLDER);
	}

	protected static String path(String name)
	{
		return folder() + name + SUFFIX;
	}

	/** The names of the project's saved models, sorted. */
	public static ArrayList<String> loadNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(folder()).listFiles();
		for (File file : files == null ? new File[0] : files)
			if (file.getName().endsWith(SUFFIX))
				names.add(file.getName().substring(0, file.getName().length() - SUFFIX.length()));
		Collections.sort(names);
		return names;
	}

	/** A model of that name is saved in the project. */
	public static boolean isValid(String name)
	{
		return name != null && !name.isEmpty() && new File(path(name)).isFile();
	}

	/** Obfuscator residue: the model table sets up its column editors while this is null; it always is. */
	public static String[] getNames()
	{
		return null;
	}

	public String getName() { return name; }

	@Override
	public String toString() { return name == null ? "" : name; }
	public int layerCount() { return layers.size(); }
	public Layer getLayer(int index) { return layers.get(index); }
	public double[] getShotPositions() { return shotX; }
	public double[] getReceiverPositions() { return receiverX; }

	@Override
	public int getSize() { return layers.size(); }

	@Override
	public Layer getElementAt(int index) { return layers.get(index); }

	public void setOption(int option, Boolean value)
	{
		options.put(option, value);
	}

	public void addListener(ModelListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Tells the listeners of a change (by the method named), saving first when option 0 is set. */
	protected void changed(String method)
	{
		if (Boolean.TRUE.equals(options.get(0)))
			save();
		fireContentsChanged(this, 0, layers.size());
		for (ModelListener listener : new ArrayList<ModelListener>(listeners))
			listener.expandAllRows(this, method);
	}

	/** Sets the node to the value at the stations the settings' value usage takes (all, or those inside or outside the project's area). */
	public void updateDelay(DelayTimeSettings settings, Layer layer, ModelNode node, double value)
	{
		AreaFilter area = RefractionSession2.getInstance().getPolygonInfo();
		PolygonUsage usage = settings == null || !area.isDefined() ? PolygonUsage.NotUsed : settings.valueUsage;
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };
			double[][] values = { node.getShotValues(), node.getReceiverValues() };
			for (int t = 0; t < 2; t++)
				for (int r = 0; r < values[t].length; r++)
				{
					if (usage != PolygonUsage.NotUsed)
					{
						boolean inside = area.contains(tables[t].getDouble(r, tables[t].column_indexOfColumn(Tools_Ensemble.X)),
								tables[t].getDouble(r, tables[t].column_indexOfColumn(Tools_Ensemble.Y)));
						if (inside != (usage == PolygonUsage.Inside))
							continue;
					}
					values[t][r] = value;
				}
			node.setValid(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		changed("updateDelay");
	}

	/** The model's nodes were loaded anew: its views show it again. */
	public void update()
	{
		changed("update");
	}

	/** The model was selected (shown again); with save, it is also saved. */
	public void select(String name, boolean save)
	{
		if (save)
			save();
		changed("select");
	}

	/** Takes the new name (its file is renamed); the old name must be the model's. */
	public void rename(String newName, String oldName)
	{
		if (newName == null || newName.isEmpty() || (name != null && !name.equals(oldName)))
			return;
		if (name != null && !name.equals(newName))
			new File(path(name)).renameTo(new File(path(newName)));
		name = newName;
		save();
		changed("rename");
	}

	/** Saves and forgets the listeners. */
	public void close()
	{
		save();
		listeners.clear();
	}

	protected Table_Abstract table(boolean shots) throws Exception
	{
		Table_Memory table = new Table_Memory();
		double[] x = shots ? shotX : receiverX;
		int xc = table.column_append(Tools_Ensemble.X, DataType.Double);
		for (int r = 0; r < x.length; r++)
			table.putDouble(table.row_increment(), xc, x[r]);
		for (Layer layer : layers)
			for (NodeType type : NodeType.values())
			{
				ModelNode node = layer.getNode(type);
				if (node == null)
					continue;
				String column = type == NodeType.Elevation ? Pecos.getColNameElev(layer.index) : type == NodeType.Velocity ? Pecos.getColNameVel(layer.index) : Pecos.getColNameDT(layer.index);
				int c = table.column_append(column, DataType.Double);
				double[] values = shots ? node.getShotValues() : node.getReceiverValues();
				for (int r = 0; r < values.length; r++)
					table.putDouble(r, c, values[r]);
			}
		return table;
	}

	/** The model at the shots: X, then each layer's elevation, velocity and delay (the project's column names). */
	public Table_Abstract getPlaneTable() throws Exception
	{
		return table(true);
	}

	/** The model at the receivers, as getPlaneTable. */
	public Table_Abstract getBoxTable() throws Exception
	{
		return table(false);
	}

	/** Writes the model: a line of the counts, then for each node its layer, type, validity and source column, its shot values and its receiver values. */
	public void save()
	{
		if (name == null)
			return;
		new File(folder()).mkdirs();
		try (PrintWriter out = new PrintWriter(path(name)))
		{
			out.println(layers.size() + " " + shotX.length + " " + receiverX.length);
			for (double[] x : new double[][] { shotX, receiverX })
				out.println(join(x));
			for (Layer layer : layers)
				for (NodeType type : NodeType.values())
				{
					ModelNode node = layer.getNode(type);
					if (node == null)
						continue;
					out.println(layer.index + " " + type + " " + node.getValid() + " " + node.getSettings().source + " " + node.getSettings().name);
					out.println(join(node.getShotValues()));
					out.println(join(node.getReceiverValues()));
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static String join(double[] values)
	{
		StringBuilder b = new StringBuilder();
		for (double v : values)
			b.append(v).append(' ');
		return b.toString().trim();
	}

	protected static double[] split(String line, int count)
	{
		double[] values = new double[count];
		String[] parts = line.trim().isEmpty() ? new String[0] : line.trim().split(" ");
		for (int i = 0; i < Math.min(count, parts.length); i++)
			values[i] = Double.parseDouble(parts[i]);
		return values;
	}

	protected void load() throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path(name))))
		{
			String[] counts = in.readLine().split(" ");
			int layerCount = Integer.parseInt(counts[0]), shots = Integer.parseInt(counts[1]), receivers = Integer.parseInt(counts[2]);
			shotX = split(in.readLine(), shots);
			receiverX = split(in.readLine(), receivers);
			layers.clear();
			for (int k = 0; k < layerCount; k++)
				layers.add(new Layer(this, k, shots, receivers));
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] head = line.split(" ", 5);
				ModelNode node = layers.get(Integer.parseInt(head[0])).getNode(NodeType.valueOf(head[1]));
				node.setValid(Boolean.parseBoolean(head[2]));
				node.getSettings().valid = node.getValid();
				node.getSettings().source = AgcWorker.valueOf(head[3]);
				node.getSettings().name = head.length > 4 ? head[4] : "";
				node.shotValues = split(in.readLine(), shots);
				node.receiverValues = split(in.readLine(), receivers);
			}
		}
	}
}
