/*
 * Holds the shared Informer_ID instance. reInitView sends a red-key proxy event, can replace that
 * instance, then sends INFORMER_OPEN.
 */
package ObneNor.Informer;

import com.motorola.synerj.fw.EventManager;

public class Informer_IT
{
    public static void reInitView(boolean bDestroyIDLE)
    {
      	  EventManager.sendEvent("PROXY_EVENT_RED_KEY", 2);

      if(bDestroyIDLE)
       {
                IDLE = null;
                IDLE = new Informer_ID();
       }

      EventManager.sendEvent("INFORMER_OPEN", 0);
    }
    public static boolean MV_STATIC_INITIATED;

    public static Informer_ID IDLE = new Informer_ID();

    // set only after IDLE has been created
    static
    {
     MV_STATIC_INITIATED = true;
    }
}
