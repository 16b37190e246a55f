package com.BrasaLin.Application;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/** What the import tests share: small SEG-Y files and driving the modal windows the imports open. */
public class ImportFixture
{
    /** Writes a SEG-Y file of the traces of ensemble(firstShot, shots, channels). */
    public static Path writeSegy(Path file, int firstShot, int shots, int channels) throws Exception
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries_SEI2D();
        Segy_Exporter exporter = new Segy_Exporter();
        exporter.fileName = file.toString();
        exporter.sampleInterval = 4.0f;
        exporter.sampleCount = 6;
        exporter.dictionary = dictionary;
        exporter.prepareFile();
        exporter.appendEnsemble(ensemble(firstShot, shots, channels));
        return file;
    }

    /** Shots x channels traces: shot and receiver numbers, coordinates and offsets, six samples each. */
    public static Ensemble ensemble(int firstShot, int shots, int channels) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        int[] at = new int[5];
        String[][] names = { { Tools_Ensemble.SHOT, Tools_Ensemble.ID }, { Tools_Ensemble.RECEIVER, Tools_Ensemble.ID },
            { Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET }, { Tools_Ensemble.SHOT, Tools_Ensemble.X }, { Tools_Ensemble.RECEIVER, Tools_Ensemble.X } };
        for (int i = 0; i < at.length; i++)
            at[i] = ensemble.dictionary().addEntry(names[i][0], names[i][1], i < 2 ? DataType.Int : DataType.Double);
        for (int s = 0; s < shots; s++)
            for (int c = 0; c < channels; c++)
            {
                EnsembleTrace trace = ensemble.addTrace();
                int shot = firstShot + s, receiver = 100 + c;
                trace.header().putInt(at[0], shot);
                trace.header().putInt(at[1], receiver);
                trace.header().putDouble(at[2], 10.0 * (receiver - shot));
                trace.header().putDouble(at[3], 10.0 * shot);
                trace.header().putDouble(at[4], 10.0 * receiver);
                trace.data().insertArray(new float[] { 0f, 1f, -1f, 0.5f, 0f, 0f }, 6);
            }
        return ensemble;
    }

    /** Waits (up to 20 s) for a showing window of the type, then hands it to the step on the event thread. */
    public static <T extends Window> Thread whenShown(Class<T> type, Consumer<T> step)
    {
        return whenShown(w -> type.isInstance(w), w -> step.accept(type.cast(w)));
    }

    /** Waits for a showing dialog that holds a component of the type, then hands that component to the step. */
    public static <T> Thread whenShowing(Class<T> part, Consumer<T> step)
    {
        return whenShown(w -> w instanceof RootPaneContainer && find(((RootPaneContainer) w).getContentPane(), part) != null,
            w -> step.accept(find(((RootPaneContainer) w).getContentPane(), part)));
    }

    public static Thread whenShown(Predicate<Window> match, Consumer<Window> step)
    {
        Thread thread = new Thread(() -> {
            try
            {
                for (int i = 0; i < 200; i++)
                {
                    for (Window window : Window.getWindows())
                        if (window.isShowing() && match.test(window))
                        {
                            SwingUtilities.invokeAndWait(() -> step.accept(window));
                            return;
                        }
                    Thread.sleep(100);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The value of a field the owner's class (or a superclass) declares, whatever its access. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name)
    {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            try
            {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            }
            catch (ReflectiveOperationException e)
            {
                // declared further up
            }
        throw new IllegalArgumentException(name);
    }

    /** The first component of the type in the container, depth first. */
    public static <T> T find(Container parent, Class<T> type)
    {
        for (Component c : parent.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container)
            {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
