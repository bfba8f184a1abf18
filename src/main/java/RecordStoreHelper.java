/*
 * Keeps one blob in a record store: writeRecord overwrites record 1 once any record exists and
 * adds it otherwise, and readRecord returns record 1 or null. Only the two-argument constructor
 * with mode 1 opens a store, named "/image/" plus name and created if missing. With any other
 * mode, or if opening fails, store stays null and every method does nothing, returning 0 or null.
 * Exceptions are printed and swallowed, so failures show up only as a null read or a zero count.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper {

    //~ Instance fields --------------------------------------------------------

    public RecordStore store = null;

    //~ Constructors -----------------------------------------------------------

    public RecordStoreHelper()
    {
    }

    public RecordStoreHelper(final String name, final int mode)
    {
        if (mode == 1)
        {
            if (store == null)
            {
                try
                {
                    store = RecordStore.openRecordStore("/image/" + name, true);
                }
                catch (RecordStoreException rse)
                {
                    rse.printStackTrace();
                }
            }
        }
    }

    public final void writeRecord(final byte[] data, final int offset, final int length)
    {
        if (store != null)
        {
            try
            {
                // setRecord targets id 1, which is the id RMS gives the first record added to a
                // new store.
                if (store.getNumRecords() != 0)
                {
                    store.setRecord(1, data, offset, length);
                }
                else
                {
                    store.addRecord(data, offset, length);
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void close()
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final int getRecordCount()
    {
        int num = 0;

        if (store != null)
        {
            try
            {
                num = store.getNumRecords();
            }
            catch (RecordStoreNotOpenException rnoe)
            {
                rnoe.printStackTrace();
            }
        }

        return num;
    }

    public final byte[] readRecord()
    {
        byte[] data = null;

        if (store != null)
        {
            try
            {
                if (store.getNumRecords() != 0)
                {
                    data = store.getRecord(1);
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }

        return data;
    }
}
