/*
 * Runs one background thread that collects pending responses from ICE connections, keyed by
 * reference ID, until each one is finished. Callers get the shared instance through getInstance
 * and hand over a reference ID with its connection through addToQueue. The thread moves these into
 * its own pending map and, on every pass, asks each connection for a message for that ID. An entry
 * leaves the pending map when its response reports an error or status 402, its connection is null,
 * or the socket reports an empty message. Other failures leave it for the next pass.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;
import com.edulib.muse.iii.message.MuseIIIOutputFactory;
import com.edulib.muse.iii.message.xml.MuseIIIXmlOutputFactory;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MFICEResponseHarvester extends Thread{

  static Class classRef;
  static {
    mLog = Logger.getLogger( (classRef==null ? (classRef=classForName("com.taltalix.metafind.MFICEResponseHarvester")):classRef).getName());
  }
  private static Logger mLog;

    MuseIIIOutputFactory m_MuseIIIOutputFactory = new MuseIIIXmlOutputFactory();
    /**
     * Created lazily by getInstance, which is synchronized and is the only caller of the private
     * constructor, so at most one harvesting thread is started.
     */
    private static MFICEResponseHarvester m_Harvester = null;
    /**
     * Hand-off map from addToQueue to run, guarded by this object's monitor; queuing a reference
     * ID that is already waiting replaces its connection.
     */
    private Map m_Queue = new HashMap();
    /**
     * Passed to receiveMessage as the wait value for each pending ID on every pass.
     */
    private static final int TIMEOUT = 1000;
    private static final int SLEEPTIME = 1;
    public static synchronized MFICEResponseHarvester getInstance(){
        if (m_Harvester == null){
            m_Harvester = new MFICEResponseHarvester();
        }
        return m_Harvester;
    }
    private MFICEResponseHarvester(){
        // Starting the thread here means getInstance both creates and launches the harvester, so
        // callers need no separate start call.
        this.start();
    }
    public synchronized void addToQueue(String sRefID, ICEConnect iceConnect){
         m_Queue.put(sRefID, iceConnect);
    }
    public void run(){
        // Used only by this thread, so it is read and changed outside the lock; only the hand-off
        // from m_Queue needs synchronization.
        Map mPending = new HashMap();
        List vMarkToRemove;
        ICEConnect iceConnect;
        String sRefID;
        String message;
        MuseIIIOutput museIIIOutput;
        while(true){
            try {
                sleep(SLEEPTIME);
            }catch(InterruptedException e){
                mLog.debug(e);
            }
            // Holding the monitor while copying and clearing stops addToQueue from adding an entry
            // between putAll and clear, where it would be lost.
            synchronized(this){
                if (m_Queue.isEmpty() && mPending.isEmpty()){
                    /**
                     * nothing to harvest
                     */
                    continue;
                }
                else {
                     if (!m_Queue.isEmpty()){
                        mPending.putAll(m_Queue);
                        m_Queue.clear();
                    }
                }
            }
            mLog.debug(mPending.size() + " PENDING RESPONSES");

            // IDs to drop are collected here and removed after the loop, because removing from
            // mPending while iterating its key set would break the iterator.
            vMarkToRemove = new ArrayList();
            Set keys = mPending.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()){
                sRefID = (String)iter.next();
                iceConnect = (ICEConnect)mPending.get(sRefID);
                if (iceConnect == null){
                    vMarkToRemove.add(sRefID);
                }
                else {
                    message = null;
                    try {
                        mLog.debug("TRYING TO HARVEST: " + sRefID);
                        message = iceConnect.receiveMessage(sRefID, TIMEOUT);
                        if (message != null){
                            museIIIOutput = m_MuseIIIOutputFactory.makeMuseIIIOutput(message);
                            museIIIOutput.getData();
                            museIIIOutput.getReference();
                            String sType = museIIIOutput.getType();
                            boolean bError = museIIIOutput.getError();
                            int nStatus = museIIIOutput.getStatus();
                            museIIIOutput.getID();
                            mLog.debug("HARVESTING PENDING RESPONSE FOR: " + sType + ":" + sRefID);
                            // An error flag or status 402 ends harvesting for this ID; any other
                            // status keeps it pending for another receive on the next pass.
                            if (bError || nStatus == 402){
                                vMarkToRemove.add(sRefID);
                            }
                        }
                    }catch(SocketException e){
                        // SocketException has to be caught before IOException, its superclass;
                        // only this exact message drops the ID, and any other socket failure
                        // leaves it pending.
                        if (e.getMessage().equals("Empty message received.")){
                            vMarkToRemove.add(sRefID);
                        }
                    }catch(IOException e){
                        // These failures are only logged and the ID stays pending, so it is tried
                        // again on the next pass.
                        mLog.error(e);
                     }catch(InterruptedException e){
                        mLog.debug("TIMED OUT ON: " + sRefID + " WILL TRY AGAIN LATER");
                     }catch(MuseIIIOutputException e){
                        mLog.error(e);
                     }
                }
            }
            removeHarvestedResponses(mPending, vMarkToRemove);
        }
    }
    private void removeHarvestedResponses(Map mPending, List vMarkToRemove){
        ListIterator iter = vMarkToRemove.listIterator();
        String sRefID;
        while(iter.hasNext()){
            sRefID = (String)iter.next();
            mPending.remove(sRefID);
        }
        mLog.debug("HARVESTED " + vMarkToRemove.size() + " PENDING RESPONSES");
        mLog.debug(mPending.size() + " NOW PENDING");
    }
    public static String getVersion() {
        return "320.4";
      }
      static Class classForName(String pClassName)
      {
        try
        {
          return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfe)
        {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
}
