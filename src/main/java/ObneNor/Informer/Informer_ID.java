package ObneNor.Informer;

import Modules.CoreletFileSystem;
import Modules.StringConverter;

import com.motorola.synerj.apps.dial.DialEditor;
import com.motorola.synerj.apps.mmenu.MainMenu;
import com.motorola.synerj.apps.rc.RecentCalls;
import com.motorola.synerj.apps.voicenote.VoiceNote;
import com.motorola.synerj.apps.voicerec.VoiceRecognition;
import com.motorola.synerj.apps.volume.Volume;
import com.motorola.synerj.fw.EventHandler;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.svc.auf.ResourceManager;
import com.motorola.synerj.svc.device.Display;
import com.motorola.synerj.svc.net.SessionManager;
import com.motorola.synerj.svc.user.HomeScreen;
import com.motorola.synerj.svc.user.HomeScreenListener;
import com.motorola.synerj.svc.user.Settings;
import com.motorola.synerj.svc.user.SettingsListener;
import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.UIKeyboardListener;
import com.motorola.synerj.ui.widget.Area;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.lcdui.Image;

/**
* Main class of Informer.
*/
public final class Informer_ID extends PrimaryView implements UICommandListener,
    FileSystemListener,UIKeyboardListener,EventHandler,HomeScreenListener,SettingsListener,
    com.motorola.synerj.ui.settings.SettingsListener {

    /** 
     * Constructs the application view.
     */
    public Informer_ID()
    {
        // The static helpers and the climate view are set up before listeners register, since
        // events may call into them.
        super(Adjuster.getDecorator(0));
        
    	Informer_IS.initIS(this);
    	climat = new Informer_Climat(this);
    	clock = new Informer_IC(this);
        
    	JoyActivate=false;
    	ClimatActivate=true;
        
        // Subscription of EventManager
        EventManager.registerEventHandler("svc.device.Keyboard.KEYBOARD_LOCK_EVENT", this);
        EventManager.registerEventHandler("PROXY_EVENT_RED_KEY", this);
        EventManager.registerEventHandler("SKIN_CHANGED", this);
    	
        // Subscription of HomeScreen
        HomeScreen.getInstance().addListener(this);
        
        Settings.getInstance().addListener(this);
        
        // Command handler registration
        setCommandListener(this);
        
        // Keyboard handler registration
        setKeyboardListener(this);

        // Initialization of the left and the right softkeys
        initSoftkeys();
        initJoykeys();

        // Image loading
        try {
        	// If any image fails to load, the remaining images in this block stay unloaded and
        	// paint must cope with null images.
        	phone = Image.createImage("/ObneNor/Informer/phone.png");
        	microsd = Image.createImage("/ObneNor/Informer/microsd.png");
        	climatfon = Image.createImage("/ObneNor/Informer/skin/Climatbar.png");  	       	
        } catch (IOException ioe) {
        } 
    	
    }
    
    protected void paint(UIGraphics g){    	
    	int iStatusAreaHeight = PrimaryDisplay.getStatusAreaHeight();  
        g.fillBackground(0,-iStatusAreaHeight);  
        
    	Informer_IS.paint(g);    	
    	climat.paint(g, true);
    	clock.paint(g);
    	
    	if (HomeScreen.getIconsMode()==0) { 
        // The four joystick icons are centred as a row. The spacing uses the down icon's width, so
        // all four icons are assumed to be the same width.
        int df = (PrimaryDisplay.getWidth()- 4*up.getWidth())/2;
        g.drawImage(left, df+down.getWidth()*0, 0, 0);
        g.drawImage(up, df+down.getWidth()*1, 0, 0);
        g.drawImage(down, df+down.getWidth()*2, 0, 0);
        g.drawImage(right, df+down.getWidth()*3, 0, 0);    
    	}
        
    }

    public void MV_ResetPrimaryDisplay(PrimaryDisplay p_pdPrimaryDisplay){
        pdPrimaryDisplay = p_pdPrimaryDisplay;
    }
    
	/**
	 * The Picture's variable
	 */
    public static Informer_Climat climat;
    public static Informer_IC clock;
	public static Image up,down,left,right;
    public static Image phone,microsd,climatfon;

    // Does joystick and climatbar are active now?
    public static boolean JoyActivate, ClimatActivate; 
	
	// HomeScreen reference
	private static final HomeScreen homeScreen = HomeScreen.getInstance();

    // The text of the left and the right softkeys
    private static String sLeftSoftLabe;
    private static String sRightSoftLabe;

    //
    // Command handler
    //
    public void onCommand(int id) {
        // Command ids 1 and 2 match the ids given to the left and right softkeys in initSoftkeys.
        switch(id) {
            case 1:
            	HomeScreen.launch(4);
                break;
            case 2:
                HomeScreen.launch(5); 
                                
            	break;
        }
    }

    //
    // Initialization of the left and the right softkeys
    //
    private void initSoftkeys() {

        // Delete the left and the right softkeys command
        removeCommand(2);
        removeCommand(1);

        // Get their names
        sLeftSoftLabe = HomeScreen.getInstance().getName(4);
        sRightSoftLabe = HomeScreen.getInstance().getName(5);

        if (sLeftSoftLabe != null) {
            setSoftkeyCommand(sLeftSoftLabe, 1, 0);
        }

        // The right softkey is skipped when its label equals the left one, so the same label is
        // never shown twice.
        if (sRightSoftLabe != null && !sRightSoftLabe.equals(sLeftSoftLabe)) {
            setSoftkeyCommand(sRightSoftLabe, 2, 1);
        }
        
        setKeepMenuSofkeyIcon(true);
    }
    
    //
    // Initialization of the joy icons
    //

    public static void initJoykeys() {
        up = ResourceManager.getImageFromID(homeScreen.getAppLargeIconResId(0));
        down = ResourceManager.getImageFromID(homeScreen.getAppLargeIconResId(1));
        left = ResourceManager.getImageFromID(homeScreen.getAppLargeIconResId(2));
        right = ResourceManager.getImageFromID(homeScreen.getAppLargeIconResId(3));
    }
    
    //
    // Keyboard handler
    //
    public void onKeyReleased(int key) {
        if (key == -23) {
            MainMenu.getMainMenu().launch();
        } else if (key == -10) {
            RecentCalls.getRecentCalls().launch(2);
        }
    }

    public void onKeyLongPress(int key) {
        if (key == -20) {
            EventManager.sendEvent("INFORMER_CLOSE", 0);
        } else if (key == '0') {
        	DialEditor.getDialEditor().launch('+');
        } else if (key == '1' || key == '2' || key == '3' || key == '4' || key == '5' || key == '6' || key == '7' || key == '8' || key == '9') {
        	DialEditor.getDialEditor().launchSpeedNo(key);
        } else if (key == -103) {
        	VoiceNote.getVoiceNote().launch();
        } else if (key == '#' && Settings.getInstance().getSilentModeHashKeyAvaliable()) {        	
    		// send message to Synergy for changing Silent Mode
    		Display.sendMsgChangeModeEventToSynergy();
    	}
    }

    
    public void onKeyShortPress(int key) {
    	if (key == '0' || key == '*' || key == '1' ||
    		key == '2' || key == '3' || key == '4' ||
    		key == '5' || key == '6' || key == '7' ||
    		key == '8' || key == '9' || key == '#') {
    		DialEditor.getDialEditor().launch(key);
    		
		} else if ( key == -6 ) { 
			HomeScreen.launch(1);
			
		} else if ( key == -1 ) { 
			HomeScreen.launch(0); 
    	
	    } else if ((key == -2)){	    	 					
	    			    if (JoyActivate) HomeScreen.launch(2);
	    				else if (ClimatActivate) {
	    					// step back through the forecast days
	    					if (Informer_Climat.day<10) {
	    						Informer_Climat.day--;
	    						if (Informer_Climat.day<0) Informer_Climat.day=9; 
	    					}
	    					repaint();
	    				}
		
	    } else if ((key == -5)){
	    			    if (JoyActivate) HomeScreen.launch(3);
	    				else if (ClimatActivate) {
	    					// step forward through the forecast days, or reload the forecast
	    					if (Informer_Climat.day<10) {
	    						Informer_Climat.day++;
	    						if (Informer_Climat.day>9) Informer_Climat.day=0; 
	    						repaint();
	    					} else {
	    						Informer_Climat.stopTimer();
	    						String code="";
	    						
	    						// The file holds the town code. Without it, a fixed code is used.
	    						// fetchWeather parses the code as an int and throws on text that
	    						// is not a number.
	    						CoreletFileSystem file = new CoreletFileSystem("/a/mobile/wvim/Gismeteo.txt");
	    						if (file.canRead()){
	    							byte[] bytes = file.read();
	    							code = new String(bytes).trim();	    							    							
	    						} else code = "28411";
	    						// This network fetch runs on the key-handler thread, so the UI
	    						// blocks until it finishes.
	    						fetchWeather(code);
	    						repaint();	    						
	    					}	    				}
    
    	} else if ((key == -20)){
		    // The key toggles automatic forecast updating on and off.
		    if (Informer_Climat.update) {
				Informer_Climat.update = false;
				Informer_Climat.stopTimer(); 
				repaint();
			}
		    else {
				Informer_Climat.update = true;
				Informer_Climat.startTimer(); 
				repaint();
		    }
	    	    	    
    	} else if ((key == -103)){
    		VoiceRecognition.getVoiceRecognition().launch();
    		
		}  else if ((key == -102)){
			HomeScreen.launch(6);  
    	}
    }
    
    // Fetches the weather forecast for a town code and saves it to a file
	private void fetchWeather(String code) {
		 HttpConnection c = null;
	     InputStream is = null;
	     String url="";
	     int rc;
	     // A town code of 0 is first looked up by the town name
	     if (Integer.parseInt(code)==0) {
	    	 String address = trans("\u0418\u0436\u0435\u0432\u0441\u043a");
	    	 
	         url="http://weather-data.example/town.php?t=" + address;			      
			
	         try {
	            c = (HttpConnection)Connector.open(url);

	            // Getting the response code will open the connection,
	            // send the request, and read the HTTP response headers.
	            // The headers are stored until requested.
	            rc = c.getResponseCode();
	            // Throwing here jumps to the empty catch, so code stays 0 and the second request
	            // uses it.
	            if (rc != HttpConnection.HTTP_OK) {
	                 throw new IOException("HTTP response code: " + rc);
	            }

	            is = c.openInputStream();

	            // Get the ContentType
	            String type = c.getType();

	            // Get the length and process the data
	            int len = (int)c.getLength();
	            // When the server gives no length, len is -1 and the body is not read.
	            if (len > 0) {
	               byte[] data = readBody(is, len);
	               code = new String(data);	               
	            }                
	            	            
	         } catch (IOException e) {
	         } finally {
	        	 try { if (is != null) is.close(); if (c != null) c.close(); } catch (IOException e) {}
	        	 is = null; c = null;
	         }
		     
	     } 
	     
	     url="http://weather-data.example/mob0.7.3/"+code+"/3.txt";
	     
	     try {
	     	 // Open an HTTP Connection object
	     	 c = (HttpConnection)Connector.open(url);

	           // Getting the response code will open the connection,
	           // send the request, and read the HTTP response headers.
	           // The headers are stored until requested.
	           rc = c.getResponseCode();
	           if (rc != HttpConnection.HTTP_OK) {
	           	 throw new IOException("HTTP response code: " + rc);
	           }         	           
	           
	           is = c.openInputStream();

	           // Get the ContentType
	           String type = c.getType();

	           // Get the length and process the data
	           int len = (int)c.getLength();
	           if (len > 0) {
	                 byte[] bbuffer = readBody(is, len);
	               
	                try{
	 	               // The forecast is saved only when it downloads in full. The event notifies
	 	               // readers of the file.
	 	               CoreletFileSystem file = new CoreletFileSystem("/a/mobile/wvim/Forecast_CC.txt");
	 	               file.write(bbuffer);
	 	              file = null;	 	               
	 	               
	 	               EventManager.sendEvent("WHEATHER_CHANGED", 0);
	                } catch (Exception e) {	
	                }
	           } 
	     } catch (IOException e) {
	     } finally {
	    	 try { if (is != null) is.close(); if (c != null) c.close(); } catch (IOException e) {}
	     }
					     	              
		// The session closes on every path, whether the requests succeeded or failed.
		SessionManager.getInstance().closeSession();
	}
    
	// Reads up to len bytes, growing the buffer only as data actually arrives
	private static byte[] readBody(InputStream is, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int remaining = len;
		while (remaining > 0) {
			// Each read asks for no more than remains, so the result is never longer than len. It
			// is shorter if the stream ends early.
			int actual = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if (actual == -1) break;
			out.write(chunk, 0, actual);
			remaining -= actual;
		}
		return out.toByteArray();
	}

	// Percent-encodes a Russian string after converting it to single-byte characters
	private String trans(String rus){		
		String result ="";
		String hex;
		byte[] bytes;
	    bytes = StringConverter.utf2Ascii(rus).getBytes();
	    
	    // The loop runs over the input length and assumes utf2Ascii returns one byte per
	    // character.
	    for (int i=0;i<rus.length();i++)
	    {
	      hex=Integer.toHexString(bytes[i]);
	      // The substring(6) step keeps the last two hex digits of a negative byte's sign-extended
	      // form, such as "ffffffe8" becoming "e8". A non-negative byte gives fewer than 7 digits,
	      // so this throws.
	      hex=hex.substring(6);
	      result+="%"+hex;
	    }
	    
	    rus = StringConverter.utf2Ascii(rus);
	    return result;
	}
	
    public void onKeyRepeated(int key) {
        if (key == -100) {
            Volume.getVolume().launch(0);
        } else if (key == -101) {
            Volume.getVolume().launch(1);
        }
    }

    public void onKeyDown(int key) {
        if (key == -100) {
            Volume.getVolume().launch(0);
        } else if (key == -101) {
            Volume.getVolume().launch(1);
        }
        
    }        

    //
    // FileSystemListener implementation
    //
    public void rootChanged(int state, String rootName) {
    }

    //
    // EventHandler implementation
    //
    public void handleEvent (Object objTopic, int iEvent, Object objData) {
		// The topic is compared by reference, which matches only when the sender passes the same
		// interned string literal.
		if (objTopic == "svc.device.Keyboard.KEYBOARD_LOCK_EVENT") {
            // Event 1 locks the keypad: the softkeys are hidden and the refresh timers stop. Event
            // 0 unlocks it and restores both.
            if (iEvent == 1) {
                
				// Delete the left and the right softkeys command
                removeCommand(2);
                removeCommand(1);
							
				// Stop timers
				Informer_IS.stopTimer();
				Informer_Climat.stopTimer();
				
            } else if (iEvent == 0) {
                if (sLeftSoftLabe != null) {
                    setSoftkeyCommand(sLeftSoftLabe, 1, 0);
                }
                if (sRightSoftLabe != null && !sRightSoftLabe.equals(sLeftSoftLabe)) {
                    setSoftkeyCommand(sRightSoftLabe, 2, 1);
                }
                
                // Run timers
                Informer_IS.startTimer();		
                Informer_Climat.startTimer();
                
    			repaint();
            }
        }
		
		if (objTopic == "PROXY_EVENT_RED_KEY") {  
    		repaint();
		}
        
    }
	
    //Used to validate if rectangles crossing
    public static boolean isEmptyIntersection(Area arFirstArea, Area arSecondArea) {
        // A negative size counts as no overlap. Rectangles that only touch at an edge count as
        // overlapping.
        return arFirstArea.width < 0 || arFirstArea.height < 0 || arSecondArea.width < 0 || arSecondArea.height < 0
                || arSecondArea.x + arSecondArea.width < arFirstArea.x || arSecondArea.x > arFirstArea.x + arFirstArea.width
                || arSecondArea.y + arSecondArea.height < arFirstArea.y || arSecondArea.y > arFirstArea.y + arFirstArea.height;
    }
    
    //HomeScreenListener implementation
	//
	//On Hooksettings are changed - reinitialize the softkeys and the joy icons
	public void hkeySettingsChanged(int hkNum, int appId) {
		initSoftkeys();
		initJoykeys();
	}

	//----------------Unused methods--------------------
	//Here, program not used this functions, but thay need to declare them
	public void layoutChanged(int layoutMode) {	}
	public void skinChanged() {
	}
	public void clockAppearenceChanged(int appearence) {
		clock.updateClockAppearance();
		repaint();
	}
	public void themeChanged(String themeName) {}
	public void wallpaperChanged(String wpName) {}	
	
	//SettingsListener Implementation
	//
	public void wallpaperLayoutChanged(int layoutMode) {}
	public void colorStyleChanged() {}
	public void iconsModeChanged(int iconsMode) {}
	public void dateFormatChanged(int format) {}
	public void timeFormatChanged(int format) {}
	public void masterClear() {}
	public void masterReset() {}
	public void creditChanged() {}
	
	public void timeChanged() {
	
		// The clock timer is recreated so the redraws line up again after the clock is set.
		Informer_IC.discardClockTimer();
		Informer_IC.setClockTimer();
		repaint();
	}
	
	public void languageChanged(String language) {
		initSoftkeys();
	}

    // Reference to PrimaryDisplay object
    private static PrimaryDisplay pdPrimaryDisplay = null;
        
    //Globale color
    public static int colorClimat = 0x404040,colorClimat2=0x000000;
    
}
