package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The cached table model that the statistics and bookings lists load in chunks: a column sorted
 * while the background loader is fetching a chunk.
 */
public class BasicCachedTableModelTest
{
    private static final String[] NAMES = { "f", "e", "d", "c", "b", "a" };

    @Test(timeout = 60000)
    public void sortWhileChunkInFlightKeepsEveryRowOnce() throws Exception
    {
        final CountDownLatch fetching = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final BasicCachedTableModel model = new BasicCachedTableModel(false)
        {
            { setLoadIncrement(2); }
            public int getExpectedNumberObjects() { return NAMES.length; }
            public int getColumnCount() { return 1; }
            public Object getFieldDataFromObject(Object o, int iColIndex)
            {
                return o instanceof Object[] ? ((Object[]) o)[0] : "Waiting for data";
            }
            public Vector createData(int index, int afterLastIndex, String timeStamp)
            {
                if (!SwingUtilities.isEventDispatchThread())
                {
                    // the background loader's chunk stays in flight until the sort is done
                    fetching.countDown();
                    try { release.await(); } catch (InterruptedException e) { }
                }
                Vector v = new Vector();
                for (int i = index; i < afterLastIndex; i++)
                    v.add(new Object[] { NAMES[i] });
                return v;
            }
        };
        // the first rows shown load at once and start the background loader
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { model.getDataAtRow(0); } });
        assertEquals(true, fetching.await(10, TimeUnit.SECONDS));
        // the user sorts the name column ascending while rows 2 and 3 are being fetched
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { model.sortModel(0, true); } });
        release.countDown();
        while (model.isBackgroundLoading())
            Thread.sleep(50);
        final StringBuilder names = new StringBuilder();
        SwingUtilities.invokeAndWait(new Runnable() { public void run()
        {
            for (int i = 0; i < model.getRowCount(); i++)
                names.append(model.getActualValueAt(i, 0));
        } });
        assertEquals("abcdef", names.toString());
    }
}
