package Modules.Message;

import DorlaTo.DisplayListener;

import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.dialog.NoticeDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One message box at a time over the current views; a new message replaces the one shown. A '|'
 * in the text breaks the line. iTimeOutStandart closes the box by itself, iTimeOutForever keeps it
 * until hideMessage() or the next message.
 */
public final class Message {
  public static final int iTimeOutStandart = 3000;
  public static final int iTimeOutForever = 0;

  private static NoticeDialog ndMessage;
  private static Timer tmTimeOut;

  public static synchronized void activateMessage()
  {
   if(tmTimeOut == null)
    tmTimeOut = new Timer();
  }

  /**
   * Cancelling drops every pending timeout, so none fires after teardown; the next timed message
   * makes a new timer.
   */
  public static synchronized void deactivateMessage()
  {
   hideMessage();
   if(tmTimeOut != null)
   {
    tmTimeOut.cancel();
    tmTimeOut = null;
   }
  }

  /**
   * type names the kind of message (1 done, 2 error, 3 wait, 12 delete, 14 sent, 28 info); the
   * notice dialog shows title and text only.
   */
  public static void showMessage(String title, String text, int timeOut, int type)
  {
   showMessage(null, title, text, null, null, timeOut, type);
  }

  /**
   * Soft key i gets label i of softKeys ("Да|Нет") and sends commands[i] to l; pressing it does
   * not hide the message.
   */
  public static synchronized void showMessage(UICommandListener l, String title, String text, String softKeys, int[] commands, int timeOut, int type)
  {
   // Hiding the previous box first keeps at most one message on the view stack.
   hideMessage();
   // A null text throws here, after the previous box is already gone.
   final NoticeDialog ndNew = new NoticeDialog(title, text.replace('|', '\n'));
   if(l != null && softKeys != null && commands != null)
   {
    String sKeys = softKeys;
    // Pairing stops at whichever runs out first: extra labels are ignored and extra commands get
    // no soft key.
    for(int i = 0; i < commands.length && sKeys != null; i++)
    {
     int iBreak = sKeys.indexOf('|');
     ndNew.setSoftkeyCommand(iBreak < 0 ? sKeys : sKeys.substring(0, iBreak), commands[i], i);
     sKeys = iBreak < 0 ? null : sKeys.substring(iBreak + 1);
    }
    ndNew.setCommandListener(l);
   }
   // This is set before the push so that the timer task can compare against it.
   ndMessage = ndNew;
   DisplayListener.pushView(ndNew);
   if(timeOut != iTimeOutForever)
   {
    activateMessage();
    tmTimeOut.schedule(new TimerTask() {
     public void run() {
      // This is the same monitor as the static synchronized methods, so the check and the hide
      // cannot interleave with showMessage().
      synchronized(Message.class)
      {
       // Only the message this timer was set for is hidden, not a later one.
       if(ndMessage == ndNew)
        hideMessage();
      }
     }
    }, timeOut);
   }
  }

  public static synchronized void hideMessage()
  {
   if(ndMessage != null)
   {
    DisplayListener.popView(ndMessage);
    ndMessage = null;
   }
  }
}
