/*
 * Keeps a process-wide list of reusable heap ByteBuffers, indexed by an integer ID and reached
 * through a lazily created singleton. The static buffer method fetches the singleton and delegates
 * to getBuffer. getBuffer extends the list as needed, replaces a slot that is too small and hands
 * the slot back cleared. Every caller asking for the same ID gets the same buffer object, so a
 * later request for that ID overwrites what an earlier user wrote.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

//----------------------------------------------------------------------------------------------------------------------
public class ByteBuffer_Shared {

    //------------------------------------------------------------------------------------------------------------------
    protected ArrayList<ByteBuffer> buffers = new ArrayList<>();

    //------------------------------------------------------------------------------------------------------------------
    // constructor and singleton
    //------------------------------------------------------------------------------------------------------------------
    static protected ByteBuffer_Shared instance = null;
    protected ByteBuffer_Shared() {
    }
    static public ByteBuffer_Shared singleton() throws Exception {try {
        if (instance == null)
            instance = new ByteBuffer_Shared();
        return instance;
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    //------------------------------------------------------------------------------------------------------------------
    static public ByteBuffer buffer(int bufferID, int minimum_size) throws Exception {try {
        return ByteBuffer_Shared.singleton().getBuffer(bufferID, minimum_size);
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    //------------------------------------------------------------------------------------------------------------------
    protected ByteBuffer getBuffer(int bufferID, int minimum_size) throws Exception {try {
        final String indexError="g>??'DJm`&IE}R<<J9RTQUyzMtQU15eCyh3KF}Tv).v:";
        // Negative IDs are rejected with the indexError message, before the list is touched.
        if (bufferID < 0) throw new Exception(indexError);

        // every buffer has at least 10000000 bytes
        int new_size = Math.max(minimum_size, 10000000);
        // Appends buffers until bufferID is a valid index; for example, an empty list and ID 2
        // create three buffers, each new_size bytes.
        while (bufferID >= buffers.size())
            buffers.add(ByteBuffer.allocate(new_size));
        ByteBuffer rc = buffers.get(bufferID);
        // A slot smaller than the requested size is replaced, without copying its contents, by a
        // buffer 1000000 bytes larger than needed, so slightly larger later requests reuse it; for
        // example, asking for 12000000 on a 10000000-byte slot allocates 13000000.
        if (rc.capacity() < new_size) {
            rc = null;
            rc = ByteBuffer.allocate(new_size + 1000000);
            buffers.set(bufferID, rc);
            // Asks the JVM to collect the discarded buffer; the JVM treats this only as a hint.
            System.gc();
        }
        rc = buffers.get(bufferID);
        // clear sets position to 0 and limit to capacity without zeroing bytes, so the limit can
        // exceed minimum_size and old data is still present.
        rc.clear();

        // return
        return rc;
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    //------------------------------------------------------------------------------------------------------------------

}
//----------------------------------------------------------------------------------------------------------------------
