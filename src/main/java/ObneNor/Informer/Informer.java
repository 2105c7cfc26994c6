/*
 * Shows and tears down an idle-screen view through event topics that this class handles itself.
 * The constructor registers the instance as handler for four topics and as a framework stop
 * listener, then sends INFORMER_OPEN. That event fetches the idle display if none is held, hands
 * it to Informer_IT.IDLE, starts the Informer_IS timer, pushes the view and starts the display.
 * INFORMER_CLOSE and INFORMER_HIDE run the same teardown, which also stops the Informer_Climat
 * timer. The held display reference is the only state that marks the view as shown.
 */
package ObneNor.Informer;

import com.motorola.synerj.fw.EventHandler;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.fw.Framework;
import com.motorola.synerj.fw.FrameworkStopListener;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryDisplayListener;

public class Informer implements EventHandler, PrimaryDisplayListener, FrameworkStopListener{
    /** Static object data */
    public static Informer fw = null;
    /** Idle screen specific data */
    private PrimaryDisplay display;
    private boolean FocusLoosed;
    private int full;

    public Informer() {
        fw = this;

        // Registration comes before the INFORMER_OPEN event is sent below, so this instance is
        // already registered for that topic when it is sent.
        EventManager.registerEventHandler("PROXY_EVENT_RED_KEY", this);
        EventManager.registerEventHandler("INFORMER_OPEN", this);
        EventManager.registerEventHandler("INFORMER_CLOSE", this);
        EventManager.registerEventHandler("INFORMER_HIDE", this);

        Framework.addStopListener(this);

        EventManager.sendEvent("INFORMER_OPEN", 0);
    }

    public final boolean onFrameworkStop() {
        return false;
    }
    public final void destroyed(PrimaryDisplay primaryDisplay){
    }
    public final void handleEvent(Object objTopic, int iEvent, Object objData) {

        if(objTopic == "INFORMER_OPEN"){
            MV_ShowIdle();
        }

        if(objTopic == "INFORMER_CLOSE"){
            try{
                // The view is popped before the display is stopped, and the reference is cleared
                // so the next open fetches a fresh idle display.
                display.popView(Informer_IT.IDLE);

                display.stop();
                display = null;

                Informer_IS.stopTimer();
                Informer_Climat.stopTimer();
            }
            catch(Exception t){}
        }
        if(objTopic == "INFORMER_HIDE"){
            try{
                // Performs exactly the same teardown as INFORMER_CLOSE.
                display.popView(Informer_IT.IDLE);

                display.stop();
                display = null;

                Informer_IS.stopTimer();
                Informer_Climat.stopTimer();
            }
            catch(Exception t){}
        }

    }
    public void loseFocus(PrimaryDisplay primaryDisplay){
    }
    public void gainFocus(PrimaryDisplay primaryDisplay){
    }

    private void MV_ShowIdle(){
        try {
            // An already held display is reused; only a new one gets this instance set as its
            // listener.
            if(!isMeAlive()){
                display = PrimaryDisplay.getIdleDisplay();
                display.setListener(this);}

            // The view receives the display before it is pushed onto it.
            Informer_IT.IDLE.MV_ResetPrimaryDisplay(display);

            // The timer is started before the view is pushed and the display started.
            StartIdleWindow();

            display.pushView(Informer_IT.IDLE);

            display.start();
        }
        catch(Exception t){}
    }

    private void StartIdleWindow(){
        Informer_IS.startTimer();
    }

    private boolean isMeAlive(){
        // Close and hide set the display to null, so this turns false after either of them.
        return display != null;
    }
}
