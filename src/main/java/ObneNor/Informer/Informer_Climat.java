/*
 * Shows a weather forecast read from a text file as a panel: a condition icon, temperature, a
 * time-of-day label with a date, pressure, wind and humidity, or else an outdated notice with an
 * update prompt. The constructor reads skin colors and areas, loads the file and the icons.
 * loadData splits the file into a date, a starting slot digit and ten 26-character records, and
 * initDate with vremy turns the gap between the file date and the clock into a record index held
 * in the static day. paint reads that record, re-running initDate while update is set so the shown
 * slot follows the clock. A "WHEATHER_CHANGED" event reloads the file and starts one shared timer
 * that repaints the view every five seconds until stopTimer or destroy cancels it.
 */
package ObneNor.Informer;

import Modules.CoreletFileSystem;

import com.motorola.synerj.fw.EventHandler;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.Skin;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.settings.Settings;
import com.motorola.synerj.ui.settings.SettingsListener;
import com.motorola.synerj.ui.widget.Area;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class	Informer_Climat implements	SettingsListener, EventHandler{
    /**
     * Outline settings read by initSkin from the skin and used by drawLineInArea for every text
     * line; they are static, so all instances share them.
     */
    private static boolean bOutlineText;
    private static int iLineFRGColor;
    private static int iOutlineLevels;
    private static int iOutlineIC;
    private static int iOutlineOC;
    
    /**
     * Order matters here: arAllArea is created before initSkinPropeties writes into its fields,
     * and the skin colors are read before any paint can run. The repaint timer is not started
     * here, only by a weather event.
     */
    public Informer_Climat(final PrimaryView primaryview) {
        EventManager.registerEventHandler("WHEATHER_CHANGED", this);
        pogoda = new Vector();
        arIconTopArea=Skin.getAreaProperty(35);
        arIconLeftArea=Skin.getAreaProperty(37);
        arIconRightArea=Skin.getAreaProperty(38);
        arIconBottomArea=Skin.getAreaProperty(36);
        arAllArea=new Area(0,0,PrimaryDisplay.getWidth(),
                PrimaryDisplay.getHeight());
        pvPrimaryView=primaryview;
        initSkin();
        initSkinPropeties();
        Settings.getInstance().addListener(this);
        // Runs before the icons load, so day and the records are ready even if an image fails to
        // load.
        loadData();
        shag = 0;
        try {
            im0 = Image.createImage("/ObneNor/Informer/Weather/0.png"); 
            im1 = Image.createImage("/ObneNor/Informer/Weather/1.png");
            im2 = Image.createImage("/ObneNor/Informer/Weather/2.png");
            im3 = Image.createImage("/ObneNor/Informer/Weather/3.png");
            im4 = Image.createImage("/ObneNor/Informer/Weather/4.png");
            im5 = Image.createImage("/ObneNor/Informer/Weather/5.png");
            im6 = Image.createImage("/ObneNor/Informer/Weather/6.png");           
            im7 = Image.createImage("/ObneNor/Informer/Weather/7.png");           
            im8 = Image.createImage("/ObneNor/Informer/Weather/8.png");
            im9 = Image.createImage("/ObneNor/Informer/Weather/9.png"); 
            imA = Image.createImage("/ObneNor/Informer/Weather/a.png");
            imB = Image.createImage("/ObneNor/Informer/Weather/b.png");
            imC = Image.createImage("/ObneNor/Informer/Weather/c.png");
            imD = Image.createImage("/ObneNor/Informer/Weather/d.png");            
        }
        catch (Exception exception) {
        }
    }
    /**
     * A weather change rereads the file and recomputes day, then starts the repaint timer;
     * startTimer does nothing if a timer is already running.
     */
    public void handleEvent(final Object objTopic, final int iEvent, final Object objData) {
            if (objTopic == "WHEATHER_CHANGED") {
                loadData();
                startTimer();
            }
    }

    private void loadData() {
	// Reset to the first record before parsing; a missing or unreadable file instead leaves day at
	// 10, which paint shows as outdated.
	this.day = 0;
        pogoda.removeAllElements();
    	CoreletFileSystem file = new CoreletFileSystem("/a/mobile/wvim/Forecast_CC.txt");
        if(file.canRead()) {

            // The layout is a 10-character date "DD.MM.YYYY", one slot digit, then records of 26
            // characters each, so all ten records need at least 11 + 10*26 = 271 characters.
            byte bytes[] = file.read();
            sForecast = new String(bytes);
            data = sForecast.substring(0, 10);
            tm = sForecast.substring(10, 11);
            // Record i spans characters 11+26i to 37+26i, e.g. record 2 is characters 63 to 89.
            for(int i = 0; i < 10; i++) {
                sRecord = sForecast.substring(11 + i * 26, 37 + i * 26);
                pogoda.addElement(sRecord);
            }

	} else {
		this.day = 10;
	}
	// initDate parses data and tm, which are only set when the file was read.
	if(this.day < 10) initDate();
        file = null;
     }

    private void initDate() {
    		Calendar calendar = Calendar.getInstance();

		int daynow = calendar.get(Calendar.DAY_OF_MONTH);
		int monthnow = calendar.get(Calendar.MONTH);

		// Day and month come from characters 0-2 and 3-5 of the date; the month is made zero-based
		// to index monthDays and to compare with Calendar.MONTH.
		int recorddata = Integer.parseInt(data.substring(0, 2));
		int recordmonth = Integer.parseInt(data.substring(3, 5))-1;

        // Days elapsed since the file date; any value other than 0 to 3, after the month handling
        // below, leaves day at 10.
        int i = daynow-recorddata;
        // A record of an earlier month counts only from the month just before; any other day
        // difference leaves the forecast outdated.
        if(monthnow != recordmonth && (i >= 0 || monthnow != (recordmonth+1)%12)) i = 4;
        // Default to outdated; only an elapsed gap of 0 to 3 days replaces it with a record index.
        this.day = 10;

	    // A negative difference means the month rolled over since the record date; days are
	    // counted through the end of the record's month using the non-leap table monthDays, e.g. record
	    // 30.04, today 2 -> (30-30)+2 = 2.
	    if(i < 0) {
			int d = (monthDays[recordmonth]-recorddata)+daynow;
	    	if(d == 0) this.day = vremy(0,Integer.parseInt(tm));
	    	if(d == 1) this.day = vremy(4,Integer.parseInt(tm));
	    	if(d == 2) this.day = vremy(8,Integer.parseInt(tm));
	    	if(d == 3) this.day = vremy(12,Integer.parseInt(tm));
	    }
	    else if(i == 0) this.day = vremy(0,Integer.parseInt(tm));
        // Each elapsed day moves the base four records on, one per quarter of the day, e.g. file
        // dated yesterday gives base 4.
        if(i == 1) this.day = vremy(4,Integer.parseInt(tm));
    	if(i == 2) this.day = vremy(8,Integer.parseInt(tm));
    	if(i == 3) this.day = vremy(12,Integer.parseInt(tm));

    }

    /**
     * Maps the current clock time to a record index: the day base plus the quarter (0 before
     * 06:00, 1, 2, 3 from 18:00) minus the slot the file starts at. Example: base 4, 13:30, slot 1
     * -> 4+2-1 = 5. Results above 9 become 10, which paint treats as outdated; negative results
     * (a file starting at a later slot) become 0.
     */
    private static int vremy(int recordday,int timeSlot) {
    	int time = 0;
    	Calendar Timex = Calendar.getInstance();
    	int hours = Timex.get(Calendar.HOUR_OF_DAY);
    	int minutes = Timex.get(Calendar.MINUTE);
    	int min = hours*60 + minutes;
    	if(min >= 18*60) time = recordday + 3 - timeSlot;
    	else if(min >= 12*60) time = recordday + 2 - timeSlot;
    	else if(min >= 6*60) time = recordday + 1 - timeSlot;
    	else if(min >= 0) time = recordday +0 - timeSlot;
    	if(time > 9) time = 10;
    	if(time < 0) time = 0;
    	return time;
    }
	

    /**
     * Recomputed on skin change; the panel area starts at the top icon area and reaches the bottom
     * of the bottom icon area, both shifted up by the status area height.
     */
    private void initSkinPropeties()
    {
        arIconTopArea=Skin.getAreaProperty(35);
        arIconLeftArea=Skin.getAreaProperty(37);
        arIconRightArea=Skin.getAreaProperty(38);
        arIconBottomArea=Skin.getAreaProperty(36);
        arAllArea.x=0;
        arAllArea.y=arIconTopArea.y-PrimaryDisplay.getStatusAreaHeight();
        arAllArea.width=PrimaryDisplay.getWidth();
        // Example: bottom area y 280, height 40, status height 20 gives 280-20+40 = 300.
        arAllArea.height=arIconBottomArea.y-PrimaryDisplay.getStatusAreaHeight()
                +arIconBottomArea.height;
    }

    //** paint - notification
    public void paint(UIGraphics uiGraphics, boolean bFlag)
    {
        Area arClipArea = new Area(uiGraphics.getClipX(), uiGraphics
                .getClipY(), uiGraphics.getClipWidth(), uiGraphics
                .getClipHeight());
                // The background image is drawn first at the bottom, 40 pixels above the screen
                // edge, so icon and text paint over it.
                uiGraphics.drawImage(Informer_ID.climatfon, 
                            0, PrimaryDisplay.getHeight()-40-Informer_ID.climatfon.getHeight(),0);
		
		// While update is set, each repaint recomputes the index from the clock; once day reaches
		// 10 it stays there until loadData runs again.
		if (update && day<10) initDate();
		if (day<10) {
		    int time = Integer.parseInt(tm);
		    // Record fields: character 0 is the icon code, 1-9 temperature, 9-17 pressure, 17 a
		    // wind direction digit, 18-20 speed, 20-26 humidity.
		    String str = (String)pogoda.elementAt(day); //получение очер данных
		    kartinka = str.substring(0,1);
		    temperatura = str.substring(1,9);
		    davlenie = str.substring(9,17) + "мм.рт.ст";
		    veter = str.substring(17,18);
		    // The digit indexes naprav, which has nine entries, 0 to 8.
		    int nom_veter = Integer.parseInt(veter);    
		    skorost = naprav[nom_veter]+" "+str.substring(18,20)+"м/с";
		    vlaznost = str.substring(20,26)+"%";
			
			// Only codes 1 to 9 and a to d draw an icon; each sits 8 pixels from the left, its
			// bottom 44 pixels plus one text line above the screen bottom.
			if (kartinka.startsWith("1")) uiGraphics.drawImage(im1, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im1.getHeight(),0);
			if (kartinka.startsWith("2")) uiGraphics.drawImage(im2, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im2.getHeight(),0);
			if (kartinka.startsWith("3")) uiGraphics.drawImage(im3, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im3.getHeight(),0);
			if (kartinka.startsWith("4")) uiGraphics.drawImage(im4, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im4.getHeight(),0);
			if (kartinka.startsWith("5")) uiGraphics.drawImage(im5, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im5.getHeight(),0);
			if (kartinka.startsWith("6")) uiGraphics.drawImage(im6, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im6.getHeight(),0);	
			if (kartinka.startsWith("7")) uiGraphics.drawImage(im7, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im7.getHeight(),0);
			if (kartinka.startsWith("8")) uiGraphics.drawImage(im8, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im8.getHeight(),0);
			if (kartinka.startsWith("9")) uiGraphics.drawImage(im9, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im9.getHeight(),0);
			if (kartinka.startsWith("a")) uiGraphics.drawImage(imA, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-imA.getHeight(),0);
			if (kartinka.startsWith("b")) uiGraphics.drawImage(imB, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-imB.getHeight(),0);
			if (kartinka.startsWith("c")) uiGraphics.drawImage(imC, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-imC.getHeight(),0);
			if (kartinka.startsWith("d")) uiGraphics.drawImage(imD, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-imD.getHeight(),0);

			// Draw the temper
			Informer_Climat.drawLineInArea(uiGraphics, temperatura, ((16+im0.getWidth())-uiGraphics.getFont().stringWidth(temperatura))/2,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight(), 0);
			// Draw the value
			Informer_Climat.drawLineInArea(uiGraphics,(Informer_Climat.time[time+day]) +" "+tekdata(this.data, time+day), 8+im0.getWidth()+8,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*4, 0);
                        // The text column starts 8 pixels past im0's width, so every icon is laid
                        // out as if it had im0's width; lines stack upward from the bottom by
                        // multiples of the line height.
                        Informer_Climat.drawLineInArea(uiGraphics, davlenie, 8+im0.getWidth()+8,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*3, 0);
                        Informer_Climat.drawLineInArea(uiGraphics, skorost, 8+im0.getWidth()+8,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*2, 0);
                        Informer_Climat.drawLineInArea(uiGraphics, vlaznost, 8+im0.getWidth()+8,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight(), 0);

		}
		else {
                            // The outdated branch always shows im0 in the icon slot.
                            uiGraphics.drawImage(im0, 8, 
                            PrimaryDisplay.getHeight()-44-Informer_UI.stringHeight()-im0.getHeight(),0);
                            int strOffset = 8+im0.getWidth()+8; 

			
			String temp = "Прогноз устарел";
                        // Centers each line in the width right of the icon column, e.g. screen
                        // 240, offset 64, text 100 gives (240-64-100)/2 = 38, so x = 102.
                        int strOffsetX = (PrimaryDisplay.getWidth() - strOffset - uiGraphics.getFont().stringWidth((temp)) ) / 2; 
                        Informer_Climat.drawLineInArea(uiGraphics, temp, strOffset + strOffsetX,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*4, 0);
                        temp = "Обновить?";
                        strOffsetX = (PrimaryDisplay.getWidth() - strOffset - uiGraphics.getFont().stringWidth((temp)) ) / 2;               
                        Informer_Climat.drawLineInArea(uiGraphics, temp, strOffset + strOffsetX,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*3, 0);
                        temp = "<-Нет            Да->";
                        strOffsetX = (PrimaryDisplay.getWidth() - strOffset - uiGraphics.getFont().stringWidth((temp)) ) / 2; 
                        Informer_Climat.drawLineInArea(uiGraphics, temp, strOffset + strOffsetX,
                            PrimaryDisplay.getHeight()-42-Informer_UI.stringHeight()*2, 0);
		 
		}
    }
/**
 * Builds the outline color array with one entry per level: inner levels get the inner color and
 * the last level the outer one, e.g. 3 levels give {IC, IC, OC}; with one level its single entry
 * gets the inner color.
 */
private static void initSkin()
    {
        iLineFRGColor=Skin.getColorProperty(68);
        bOutlineText=Skin.getBooleanProperty(48);
        if (bOutlineText)             //outline text
        {
            iOutlineLevels=Skin.getIntProperty(49);
            iOutlineIC=Skin.getColorProperty(53);
            iOutlineOC=Skin.getColorProperty(54);
            iarrargbColors=new int[iOutlineLevels];
            if (iOutlineLevels>1)
            {
                for(int i=0; i<iOutlineLevels-1; i++)
                    iarrargbColors[i]=iOutlineIC;
                iarrargbColors[iOutlineLevels-1]=iOutlineOC;
            }
            else iarrargbColors[0]=iOutlineIC;
        }
        else iarrargbColors=null;
    }
    /**
     * Draws one text line at x, y using the outline colors when the skin asks for outlined text,
     * else a plain string anchored at its top-left corner.
     */
    private static void drawLineInArea(UIGraphics ug, 
                                String sCaption, int x, int y ,int lineSpacing)
    {
        if (bOutlineText) //outline text
            ug.drawStringOutline(sCaption, x, y, iarrargbColors);
        else 
        {
            ug.drawString(sCaption, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Starts as a one-entry array and is replaced or set to null by initSkin.
     */
    private static int[] iarrargbColors={0};
    //Массив с названием направлений ветра
    public static final String[] naprav = {"Штиль","Сев.","Сев-Вост.","Вост.","Юго-Вост.","Южн.","Юго-Зап.","Зап.","Сев-Зап."};
    //Массив с названием времени суток
    public static final String[] time = {"Ночь","Утро","День","Вечер","Ночь","Утро","День","Вечер","Ночь","Утро","День","Вечер","Ночь"};
    //Метод для подсчета даты по времени суток от текущего дня
    private static String tekdata(String date, int time) {
    	// Turns a slot index into whole days after the file date, four slots per day: 0-3 gives 0,
    	// 4-7 gives 1, 8-11 gives 2, above 11 gives 3.
    	int shag = 0;
    	if (time > 11) shag = 3;
        else if(time > 7) shag = 2;
    	else if(time > 3) shag = 1;
    	else shag = 0;

        // The date string must be "DD.MM.YYYY"; day, zero-based month and year are read from fixed
        // positions.
        int day = Integer.parseInt(date.substring(0, 2));
    	int month = Integer.parseInt(date.substring(3, 5))-1;
    	int year = Integer.parseInt(date.substring(6, 10));
        day += shag;

    		// With at most 3 days added, one month step is enough; February always counts 28 days
    		// here.
    		if(day > monthDays[month]) {
    			day -= monthDays[month];
    			month++;
    			if(month > 11) {
    				month = 0;
    				year++;
    			}
    		}
    		month=month+1;
    	
    	// Rebuilds "DD.MM.YYYY" with zero padding, e.g. day 1, month 0 after year rollover from
    	// 29.12.2010 + 3 -> "01.01.2011".
    	return ((day < 10) ? "0"+day : ""+day)+((month < 10) ? ".0"+month : "."+month)+"."+year;
     }
    /**
     * Days per month indexed by zero-based month, shared by initDate and tekdata.
     */
    public static int[] monthDays = {31,28,31,30,31,30,31,31,30,31,30,31};
    /**
     * Holds the ten 26-character record strings in file order; cleared and refilled by each
     * loadData.
     */
    private static Vector pogoda;
    public static String sForecast;
    public static String sRecord;
    public static String data;
    public static String tm;
    public static int i;
    /**
     * Index of the record to show, 0 to 9, or 10 when the forecast is outdated or the file is
     * missing.
     */
    public static int day;
    public static String kartinka;
    public static String temperatura;
    public static String davlenie;
    public static String veter;
    public static String skorost;
    public static String vlaznost;
    private Area    arIconTopArea;
    private Area    arIconLeftArea;
    private Area    arIconRightArea;
    private Area    arIconBottomArea;
    private Area    arAllArea;
    /**
     * Static, so the timer task repaints the view given to the most recently built instance.
     */
    private static PrimaryView pvPrimaryView;
    private static Image im0;
    private static Image im1;
    private static Image im2;
    private static Image im3;
    private static Image im4;
    private static Image im5;
    private static Image im6;
    private static Image im7;
    private static Image im8;
    private static Image im9;
    private static Image imA;
    private static Image imB;
    private static Image imC;
    private static Image imD;
    public static int t;
    public static int shag;
    /**
     * At most one timer exists; null means none is running.
     */
    private static Timer                      MV_Timer;
    
    /**
     * Stopping the timer here ends the periodic repaints, which otherwise keep running after a
     * weather event.
     */
    public static void destroy() { stopTimer(); }

    /**
     * A skin change rereads both the outline colors and the panel areas, so the next paint uses
     * the new skin.
     */
    public void skinChanged()
    {
        initSkin();
        initSkinPropeties();
    }
    public void themeChanged(String themeName) {}
    public void wallpaperChanged(String wpName) {}
    public void wallpaperLayoutChanged(int layoutMode) {}
    public void colorStyleChanged() {}

    public static void startTimer()
    {
        // таймер запустим только, когда нет
        if ( MV_Timer == null )
        {
            MV_Timer = new Timer();
            // First repaint after 250 ms, then every 5000 ms at a fixed rate.
            MV_Timer.scheduleAtFixedRate(new LineTask(), 250, 5000);
        }
    }
    /**
     * Cancelling and clearing the field lets a later startTimer create a fresh timer, since a
     * cancelled Timer cannot be scheduled again.
     */
    public static void stopTimer()
    {
        if (MV_Timer != null)
        {
            MV_Timer.cancel();
            MV_Timer = null;
        }
    }
    /**
     * Runs on the timer's thread and only asks the view to repaint; paint then re-reads the clock.
     */
    private static class LineTask
	extends TimerTask
    {
        public void run()
        {
            pvPrimaryView.repaint();
        }
    }
    /**
     * When true, paint recomputes day from the current time on every repaint.
     */
    public static boolean update = true;
}
