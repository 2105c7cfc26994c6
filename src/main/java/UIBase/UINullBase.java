package UIBase;

import com.motorola.synerj.ui.PrimaryDisplay;

/**
 * A plugin without a view: start() only runs launch(). It is resident (backgrounded) by default,
 * so the loader keeps it alive after a start, and checkSelf() tells the loader whether it may stay
 * loaded at all.
 */
public abstract class UINullBase implements UIInterface
 {
  /**
   * Resident from construction until setMyBackgroundMode(false).
   */
  private boolean bIAmBackground = true;

  public UINullBase()
  {
  }

  public abstract void destroySelf();
  public abstract boolean checkSelf();
  public abstract void launch();

  public void start()
  {
   launch();
  }

  // Nothing is shown, so there is nothing to take down.
  public void stop(){}
  public void stopWithoutCatch(){}

  public boolean getIsStopped()
  {
   // Always true: there is no view, so the plugin never counts as running on screen.
   return true;
  }

  public void setMyBackgroundMode(boolean backgroundMode)
  {
   bIAmBackground = backgroundMode;
  }

  public boolean getIsBackgrounded()
  {
   return bIAmBackground;
  }

  public void destroyPlugin()
  {
   // Delegates to destroySelf; nothing else is released here.
   destroySelf();
  }

  public void gainFocus(PrimaryDisplay display){}
  public void loseFocus(PrimaryDisplay display){}
  public void destroyed(PrimaryDisplay display){}
  public void idleStart(){}
  public void idleStop(boolean isResetting){}
}
