/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.fw;

import java.util.Hashtable;
import java.util.Vector;

/** Delivers each posted event, in order, on one dispatcher thread, to the handlers registered under its name. */
public class EventManager {
    private static final Hashtable handlers = new Hashtable();
    private static final Vector queue = new Vector();
    private static int busy;
    private static Thread dispatcher;

    public static void registerEventHandler(String name, EventHandler h) {
        synchronized (handlers) {
            Vector v = (Vector) handlers.get(name);
            if (v == null) {
                v = new Vector();
                handlers.put(name, v);
            }
            v.addElement(h);
        }
    }

    public static void sendEvent(String name, int arg) {
        synchronized (queue) {
            queue.addElement(new Object[] { name, Integer.valueOf(arg) });
            if (dispatcher == null) {
                dispatcher = new Thread(EventManager::dispatch, "EventManager");
                dispatcher.setDaemon(true);
                dispatcher.start();
            }
            queue.notifyAll();
        }
    }

    /** Waits until every posted event has been handled. */
    public static void waitIdle() {
        synchronized (queue) {
            while (!queue.isEmpty() || busy > 0) {
                try {
                    queue.wait(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static void dispatch() {
        while (true) {
            Object[] ev;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                ev = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
                busy++;
            }
            Vector v;
            synchronized (handlers) {
                v = (Vector) handlers.get(ev[0]);
                v = v == null ? new Vector() : (Vector) v.clone();
            }
            for (int i = 0; i < v.size(); i++) {
                try {
                    ((EventHandler) v.elementAt(i)).handleEvent(ev[0], ((Integer) ev[1]).intValue(), null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            synchronized (queue) {
                busy--;
                queue.notifyAll();
            }
        }
    }
}
