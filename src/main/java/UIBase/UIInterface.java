package UIBase;

import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryDisplayListener;

/**
 * What DorlaTo's PluginLoader and DisplayListener call on every plugin. stop() leaves the plugin and
 * tells PluginLoader.catchStopPlugin; stopWithoutCatch() leaves it without telling the loader.
 */
public interface UIInterface extends PrimaryDisplayListener {
  public void start();
  public void stop();
  public void stopWithoutCatch();
  /**
   * UINullBase always answers true, as it has no view to stop.
   */
  public boolean getIsStopped();
  /**
   * True keeps the plugin loaded after start(). UINullBase starts at true and changes it only
   * through setMyBackgroundMode.
   */
  public boolean getIsBackgrounded();
  public void setMyBackgroundMode(boolean backgroundMode);
  public void destroyPlugin();
  public void launch();
  public void gainFocus(PrimaryDisplay display);
  public void loseFocus(PrimaryDisplay display);
  public void destroyed(PrimaryDisplay display);
  public void idleStart();
  public void idleStop(boolean isResetting);
}
