/*
 * Draws an informer strip with three parts: free space for two file-system roots with icons, the
 * network name or a fixed message when there is no service, and a text for the current ring mode.
 * initIS must run first, because it loads skin values into static fields and stores the view that
 * paint, the timer and layoutChanged rely on. paint reads those fields on each call. skinChanged
 * reloads them. startTimer repaints the whole view every 500 ms until stopTimer or destroy.
 */
package ObneNor.Informer;

import Modules.CoreletFileSystem;

import com.motorola.synerj.svc.auf.ResourceManager;
import com.motorola.synerj.svc.device.Network;
import com.motorola.synerj.svc.user.HomeScreen;
import com.motorola.synerj.svc.user.HomeScreenListener;
import com.motorola.synerj.svc.user.Ring;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.Skin;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.settings.Settings;
import com.motorola.synerj.ui.settings.SettingsListener;
import com.motorola.synerj.ui.widget.Area;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class Informer_IS implements SettingsListener, HomeScreenListener
 {
  private   static Informer_IS isInstance;
   private   static final HomeScreen  homeScreen    = HomeScreen.getInstance();
    private Informer_IS()
     {
     }

    public static Informer_IS getInstance()
     {
      return isInstance;
     }

    /**
     * Reloads skin values on every call, but registers the singleton with Settings and HomeScreen
     * only once. Throws IllegalArgumentException for a null view, after skin and listener setup
     * have already run.
     */
    static void initIS( PrimaryView myView )
    {
      initSkin();

     if(isInstance == null)
     {
      isInstance = new Informer_IS();

      Settings.getInstance().addListener( isInstance );
      HomeScreen.getInstance().addListener( isInstance );
     }
     if( myView != null)
     	pvMyView = myView;
     else throw new IllegalArgumentException("PrimaryView is null");
    }

    public static synchronized void paint( UIGraphics ug )
    {
      Area arCurrentClip = new Area( ug.getClipX(), ug.getClipY(), ug.getClipWidth(), ug.getClipHeight() );
      // Nothing is drawn when the clip lies wholly outside the informer area, so partial repaints
      // elsewhere cost only this check.
      if( Informer_ID.isEmptyIntersection( Informer_IS.arPaintArea, arCurrentClip ) ) return;

      ug.setColor(iLineFRGColor);

      // free space on the phone memory and on the memory card
      long disk2 = (new CoreletFileSystem("/b/").totalSize() - new CoreletFileSystem("/b/").usedSize());
          // Free bytes are total minus used. Above 1024 they are shown in whole Kb by integer
          // division, so 5000 becomes 4Kb, while exactly 1024 stays 1024b.
          if(disk2>1024)
          {
           disk2=disk2/1024;
           diskst2="Kb";
          }
          else
           diskst2="b";
          // Same conversion for the /c/ root, whose value is drawn beside the phone icon.
          long disk3 = (new CoreletFileSystem("/c/").totalSize() - new CoreletFileSystem("/c/").usedSize());
          if(disk3>1024)
          {
           disk3=disk3/1024;
           diskst3="Kb";
          }
          else
           diskst3="b";

          String spacesd = String.valueOf(disk2)+diskst2;
           String spacephone = String.valueOf(disk3)+diskst3;

           String klas = spacesd + spacephone;

       // Centers the group by taking the display width, subtracting both texts, both icons and the
       // 10-pixel gap, then halving. For example, width 240, texts 100 and icons 20 each give
       // (240-10-100-20-20)/2 = 45.
       int X = (PrimaryDisplay.getWidth() - 10 - (ug.getFont().stringWidth(klas))-Informer_ID.phone.getWidth()-Informer_ID.microsd.getWidth())/2;


       ug.drawImage (Informer_ID.phone,X,PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22,0);

       // From left to right the row holds the phone icon, the /c/ text, a 10-pixel gap, the
       // microsd icon and the /b/ text. All of them share a y of display height minus one text
       // line minus 22.
       ug.drawImage (Informer_ID.microsd,X+Informer_ID.phone.getWidth()+ug.getFont().stringWidth(spacephone)+10 ,PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22,0);

       if(bOutlineText)
        {
     	ug.drawStringOutline(spacesd,X+Informer_ID.phone.getWidth()+ug.getFont().stringWidth(spacephone)+10+Informer_ID.microsd.getWidth(), PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22, iarrargbColors);
        ug.drawStringOutline(spacephone,X+Informer_ID.phone.getWidth(), PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22, iarrargbColors);


       }
       else
       {

       ug.drawString(spacesd,X+Informer_ID.phone.getWidth()+ug.getFont().stringWidth(spacephone)+10+Informer_ID.microsd.getWidth(), PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22, Graphics.TOP | Graphics.LEFT);
        ug.drawString(spacephone,X+Informer_ID.phone.getWidth(), PrimaryDisplay.getHeight()-Informer_UI.stringHeight()-22, Graphics.TOP | Graphics.LEFT);



       }




       String data;

       Network networks = Network.getInstance();
       int statusnet=networks.getServiceStatus();

       // Service status 0, 2 or 3 shows a fixed message instead of the operator name; any other
       // value asks Network for the name.
       if((statusnet==3)||(statusnet==2)||(statusnet==0))
       {
           data = "Не обслуживается";
       }
       else
       data=networks.getNetworkName();


      	drawLineInArea( ug,  data, 4 ,
         PrimaryDisplay.getHeight() - Informer_ID.climatfon.getHeight()-Informer_UI.stringHeight()*2-30, 0);

      data="";

      // These are independent checks on different mode values. Modes 4 and 5 share one text, and
      // any other mode leaves the empty string.
      if(Ring.getMode() ==2)
       data="На улице";
        if(Ring.getMode() ==3)
       data="В офисе";
        if(Ring.getMode() ==1)
       data="Вибро";
        if((Ring.getMode() ==4)||(Ring.getMode() ==5))
       data="Вибро и звонок";
        if(Ring.getMode() ==0)
       data="Бесшумный";

      // The text is right-aligned, with x equal to display width minus 4 minus the text width, on
      // the same row as the network line.
      drawLineInArea( ug,  data, PrimaryDisplay.getWidth()-4-ug.getFont().stringWidth(data),  PrimaryDisplay.getHeight()-Informer_ID.climatfon.getHeight()-Informer_UI.stringHeight()*2-30, 0);

    }

 /**
  * Repaints the whole view on each timer tick; pvMyView must already have been set by initIS.
  */
 private static class UpdateTask extends TimerTask
 {
  public void run()
  { 
	   pvMyView.repaint();
  }
 }

 private static void drawLineInArea( UIGraphics ug, String sCaption, int x, int y, int level)
    {
     if(bOutlineText)
      ug.drawStringOutline(sCaption, x , y, iarrargbColors);
     else
       ug.drawString(sCaption, x , y, Graphics.TOP | Graphics.LEFT);
    }


  private static void drawLineInArea( UIGraphics ug, Area arCurrentClip, int iOffsetY, String sCaption)
  {

   if(bOutlineText)
    ug.drawStringOutline(sCaption, r , arCurrentClip.y + iOffsetY, iarrargbColors);
   else
     ug.drawString(sCaption, r , arCurrentClip.y + iOffsetY, Graphics.TOP | Graphics.LEFT);
  }


    private static void initSkin()
    {
     		arLine1Area     = Skin.getAreaProperty     ( 43);
     		arLine2Area     = Skin.getAreaProperty     ( 44);

     arPaintArea.x = 0;;
     arPaintArea.y = arLine1Area.y - PrimaryDisplay.getStatusAreaHeight();
     arPaintArea.width = PrimaryDisplay.getWidth();
     arPaintArea.height = arLine2Area.y - arLine1Area.y + arLine2Area.height;

     iLineFRGColor = Skin.getColorProperty(68);

     bOutlineText = Skin.getBooleanProperty (48);
     if(bOutlineText)
	 {
	   iOutlineLevels = Skin.getIntProperty (49);
	   iOutlineIC = Skin.getColorProperty (53);
	   iOutlineOC = Skin.getColorProperty (54);
	   // There is one color per outline level, all of them the inner color except the last, which
	   // is the outer one. So 3 levels give [inner, inner, outer] and 1 level gives [inner].
	   iarrargbColors = new int[iOutlineLevels];
	   if(iOutlineLevels > 1)
	   {
	    for(int i=0; i<iOutlineLevels-1; i++)
	     iarrargbColors[i] = iOutlineIC;
	    iarrargbColors[iOutlineLevels-1] = iOutlineOC;
	   }
	   else
	    iarrargbColors[0] = iOutlineIC;
	 }
	else
	 iarrargbColors = null;     
        
    // The direction images come from the home screen's large app icons 0 to 3 and are reloaded on
    // each skin change.
    Informer_ID.up        = ResourceManager.getImageFromID( homeScreen.getAppLargeIconResId(0));
    Informer_ID.down      = ResourceManager.getImageFromID( homeScreen.getAppLargeIconResId(1));
    Informer_ID.left      = ResourceManager.getImageFromID( homeScreen.getAppLargeIconResId(2));
    Informer_ID.right     = ResourceManager.getImageFromID( homeScreen.getAppLargeIconResId(3));

    }


    public void themeChanged(String themeName)
    {
    }

    public void skinChanged()
    {
     initSkin();
    }


    public void wallpaperChanged (String wpName){}
    public void wallpaperLayoutChanged (int layoutMode){}
    public void colorStyleChanged(){}
    public void hkeySettingsChanged(int hkNum, int appId){}
    public void clockAppearenceChanged(int appearence) {}
    public void iconsModeChanged(int iconsMode) {}
    /**
     * Repaints only the informer area rather than the whole view.
     */
    public void layoutChanged(int layoutMode) 
	{
	 pvMyView.repaint(
        arPaintArea.x,
        arPaintArea.y,
        arPaintArea.width,
        arPaintArea.height);
	}

	 /**
	  * Schedules one fixed-rate repaint every 500 ms after a 500 ms delay; calling again while the
	  * timer runs does nothing.
	  */
	 public static void startTimer()
    {
     if(MV_Timer == null)
     {
      MV_Timer = new Timer();
      MV_Timer.scheduleAtFixedRate( new UpdateTask(), 500, 500);
     }
    }
	
	/**
	 * The field is cleared after cancel because a cancelled Timer cannot be scheduled again; the
	 * next startTimer builds a new one.
	 */
	public static void stopTimer()
    {
     if(MV_Timer != null)
     {
      MV_Timer.cancel();
      MV_Timer = null;
     }
    }

    public static void destroy()
    {
     stopTimer();
    }


    public static int i, i2, r;




 	private static boolean bShowTiming = true;

 	private static Timer MV_Timer;

 	private static int iOutlineLevels;
	private static int iOutlineIC;
	private static int iOutlineOC;
 	/**
 	 * diskst2 and diskst3 hold the unit suffixes written by the last paint.
 	 */
 	public static String diskst1,diskst2;
 	public static String diskst3;

 	private static int iLineFRGColor;

 	public  static Area arLine1Area,arLine2Area;
 	private static boolean bOutlineText;

 	private static  int     iarrargbColors [] = {0};
 	private static  Area    arPaintArea = new Area(0, 0, PrimaryDisplay.getWidth(), PrimaryDisplay.getHeight());
	public static  PrimaryView pvMyView;
 
}
