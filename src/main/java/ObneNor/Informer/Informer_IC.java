/*
 * Draws the home-screen clock as an analog face with hands or as digital text, using properties
 * read from the current skin. Construction reads the clock appearance from HomeScreen and loads
 * the properties of that mode only. Then paint reads the current hour and minute, skips drawing
 * when the clip misses the clock's area, and calls the matching painter. Hand tips come from a
 * cosine table scaled by hand length and picked per quarter of the dial. The repaint timer and the
 * view it repaints are static, so every instance shares them.
 */
package ObneNor.Informer;

import com.motorola.synerj.svc.auf.ResourceManager;
import com.motorola.synerj.svc.user.HomeScreen;
import com.motorola.synerj.svc.user.Settings;
import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.Skin;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.widget.Area;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Informer_IC
{
    private Area arAnalogArea;
    private Area arDigitArea;
    private Image imgClockFaceImage;
    private int   iClockAppearance;
    private int   iMinHandColor;
    private int   iMinShadowHandColor;
    private int   iHourHandColor;
    private int   iHourShadowHandColor;
    private int   iHourHandLength;
    private int   iMinHandLength;

    private int   iTextColor;
    private int   iOutlinedLevels;
    private int   iOutlinedInnerColor;
    private int   iOutlinedOuterColor;

    private int   iJustification;

    private boolean bIsOutlined;
    private boolean bIsUnderline;

    /**
     * Holds no time logic: each run only asks the shared static view to repaint, and paint reads
     * the clock afresh.
     */
    private static class ClockUpdateTask extends TimerTask
    {
        public void run()
        {
            pvPrimaryView.repaint();
        }
    }
    
    /**
     * The text colour set here is the default until digital skin properties overwrite it. The view
     * is stored after loading, which works because updateClock never touches it.
     */
    public Informer_IC(PrimaryView in_pvPrimaryView)
    {
        iTextColor = Colors.get(7);
        updateClockAppearance();
        pvPrimaryView = in_pvPrimaryView;
    }

    /**
     * Also called when the appearance changes; only the new mode's fields are reloaded, so the
     * other mode's fields keep their earlier values.
     */
    public void updateClockAppearance()
    {
        iClockAppearance = HomeScreen.getClockAppearance();
        updateClock();
    }

    public void resetPrimaryView(PrimaryView in_pvPrimaryView)
    {
        pvPrimaryView = in_pvPrimaryView;
    }

    private void updateClock()
    {
        switch (iClockAppearance)
        {
            case 0: // analog
                updateAnalogClock();
                break;
            case    1: // digital
                    updateDigitalClock();
                break;
        }
    }

    private void updateDigitalClock()
    {
        iTextColor = Skin.getColorProperty(60);

        bIsOutlined = Skin.getBooleanProperty(56);
        bIsUnderline = Skin.getBooleanProperty(59);

        arDigitArea = Skin.getAreaProperty(47);
        // left-aligned
        iJustification = 2;

        if (bIsOutlined)
        {
            iOutlinedLevels = Skin.getIntProperty(57);
            iOutlinedInnerColor = Skin.getColorProperty(61);
            iOutlinedOuterColor = Skin.getColorProperty(62);
            // One colour per outline level: every level but the last gets the inner colour and the
            // last gets the outer one, e.g. 3 levels give {inner, inner, outer} and 1 level gives
            // {inner}.
            argbColors = new int[iOutlinedLevels];
            if (iOutlinedLevels > 1)
            {
                for (int iI = 0; iI < iOutlinedLevels - 1; ++iI)
                {
                    argbColors[iI] = iOutlinedInnerColor;
                }
                argbColors[iOutlinedLevels - 1] = iOutlinedOuterColor;
            }
            else
            {
                argbColors[0] = iOutlinedInnerColor;
            }
        }
        else
        {
            argbColors = null;
        }
    }

    private void updateAnalogClock()
    {
        imgClockFaceImage = Skin.getImageProperty(27);

        iMinHandColor = Skin.getColorProperty(32);
        iMinShadowHandColor = Skin.getColorProperty(33);
        iMinHandLength = Skin.getIntProperty(31);
        
        iHourHandColor = Skin.getColorProperty(29);
        iHourShadowHandColor = Skin.getColorProperty(30);
        iHourHandLength = Skin.getIntProperty(28);

        arAnalogArea = Skin.getAreaProperty(26);
    }

    /**
     * In 24-hour format, 9 and 5 give "9:05"; otherwise 13 and 30 give "1:30 " followed by the
     * framework's PM string.
     */
    public final String formatCurrentTime(int in_iCurrentHour, int in_iCurrentMin)
    {
        ResourceManager rmResMan = ResourceManager.getResourceManager("com.motorola.synerj.framework");
        final String sAM = rmResMan.getString(16);
        final String sPM = rmResMan.getString(39);
        String sTime = "";
        String sMin = in_iCurrentMin < 10 ? ":0" : ":";
        sMin = sMin + in_iCurrentMin;
        // 1 is the 24-hour time format
        if (1 == Settings.getInstance().getTimeFormat())
        {
            sTime = in_iCurrentHour + sMin;
        }
        else
        {
            // Hours 0 and 12 both leave remainder 0 and are shown as 12, so midnight reads 12 with
            // the AM string.
            sTime = sTime + (in_iCurrentHour % 12 == 0 ? 12 : in_iCurrentHour % 12);
            sTime = sTime + sMin;
            sTime = sTime + ' ';
            sTime = sTime + (in_iCurrentHour < 12 ? sAM : sPM);
        }
        return sTime;
    }

    private void paintDigitalClock(UIGraphics g, int iCurrentHour, int iCurrentMin)
    {
        Font f = g.getFont();
        // The two trailing spaces count in every width measured below, including the underline's
        // length.
        String sTime = formatCurrentTime(iCurrentHour, iCurrentMin) + "  ";

        int iXOffset = bIsOutlined ? iOutlinedLevels : 0;
        int iX = iXOffset;
        // Half the height left over by the text, above the area's bottom: the text is centred.
        int iY = (f.getHeight() >> 1) - (arDigitArea.height >> 1) - iXOffset;
        int iAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        // Moves the origin to the digit area's bottom-right corner, lifted by the status area
        // height, so the offsets computed above are small values near that corner.
        g.translate(arDigitArea.x + arDigitArea.width,arDigitArea.y + arDigitArea.height 
            - PrimaryDisplay.getStatusAreaHeight());

        switch (iJustification)
        {
            case 0: // centered
                // Centred the same way as y above, left of the area's right edge.
                iX = (f.stringWidth(sTime) >> 1) - (arDigitArea.width >> 1) - iXOffset;
                break;
            case 1: // right-aligned
                iX = arDigitArea.width - f.stringWidth(sTime) - 2 * iXOffset;
                break;
            case 2: // left-aligned
                iX = iXOffset;
                break;
        }
        g.setColor(iTextColor);

        if (bIsOutlined)
        {
            // drawStringOutline takes no anchor, so the bottom-right point is turned into a
            // top-left one by subtracting the text's width and height.
            int iOutlineX = iX - f.stringWidth(sTime);
            int iOutlineY = iY - f.getHeight();
            g.drawStringOutline(sTime, iOutlineX, iOutlineY, argbColors);
        }
        else
        {
            g.drawString(sTime, iX, iY, iAnchor);
        }

        if (bIsUnderline)
        {
            // The text ends at iX and iY (bottom-right anchor), so the line runs under it.
            iY = iY + 2 * iXOffset;
            g.drawLine(iX - f.stringWidth(sTime) - iXOffset, iY, iX + 2 * iXOffset, iY);
        }
        // Undoes the earlier translate exactly; without it, everything painted after the clock
        // would be shifted.
        g.translate(-arDigitArea.x - arDigitArea.width,-arDigitArea.y - arDigitArea.height 
            + PrimaryDisplay.getStatusAreaHeight());
    }

    private void paintAnalogClock(UIGraphics g, int iCurrentHour, int iCurrentMin)
    {
        // With no face image loaded, nothing is drawn, not even the hands.
        if(imgClockFaceImage == null)
        {
            return;
        }
        final int   iOneHourInMin = 60;

        int         iXCenter = arAnalogArea.width >> 1;
        int         iYCenter= arAnalogArea.height >> 1;

        // Puts the hour hand in minute units 0..59: five per hour plus one per 12 minutes, e.g.
        // 15:30 gives 3*5 + 30/12 = 17.
        int         iHourInMin = (iCurrentHour % 12) * (iOneHourInMin / 12) + iCurrentMin / 12;

        int         iHourHandX2 = handPositionX(iHourInMin, iHourHandLength);
        int         iHourHandY2 = handPositionY(iHourInMin, iHourHandLength);
        int         iMinHandX2 = handPositionX(iCurrentMin, iMinHandLength);
        int         iMinHandY2 = handPositionY(iCurrentMin, iMinHandLength);
        // The translate adds the difference between area width and face width to the area's x.
        int         iFaceXOffset = arAnalogArea.width - imgClockFaceImage.getWidth();
        g.translate(
            arAnalogArea.x + iFaceXOffset,
            arAnalogArea.y - PrimaryDisplay.getStatusAreaHeight());
        g.drawImage(imgClockFaceImage, iXCenter, iYCenter, Graphics.VCENTER|Graphics.HCENTER);

        // Both shadows are drawn before both hands, so each hand is painted over its own shadow.
        g.setColor(iHourShadowHandColor);
        int iDX = handShadowDX(iHourInMin);
        int iDY = handShadowDY(iHourInMin);
        g.drawLine(iXCenter + iDX, iYCenter + iDY, iHourHandX2 + iDX, iHourHandY2 + iDY);
        g.setColor(iMinShadowHandColor);
        iDX = handShadowDX(iCurrentMin);
        iDY = handShadowDY(iCurrentMin);
        g.drawLine(iXCenter + iDX, iYCenter + iDY, iMinHandX2 + iDX, iMinHandY2 + iDY);
        g.setColor(iHourHandColor);
        g.drawLine(iXCenter, iYCenter, iHourHandX2, iHourHandY2);
        g.setColor(iMinHandColor);
        g.drawLine(iXCenter, iYCenter, iMinHandX2, iMinHandY2);
        g.translate(
            -arAnalogArea.x - iFaceXOffset,
            -arAnalogArea.y + PrimaryDisplay.getStatusAreaHeight());
    }

    private int handPositionX(int in_iHandTime, int in_iRadius)
    {
        // The quarter picks the signs and the offset within the quarter picks the table entry;
        // using 15 - offset turns the cosine into a sine. For time 17 and radius 40: quarter 1,
        // offset 2, x = centre + 40*978/1000 = centre + 39.
        int iQuater = in_iHandTime / 15 % 4;
        int iValue15 = in_iHandTime % 15;
        int iXCenter = arAnalogArea.width >> 1;
        int iX = 0;
        switch (iQuater)
        {
            case 0:
                iX = iXCenter + value(15 - iValue15, in_iRadius);
                break;

            case 1:
                iX = iXCenter + value(iValue15, in_iRadius);
                break;

            case 2:
                iX = iXCenter - value(15 - iValue15, in_iRadius);
                break;

            case 3:
                iX = iXCenter - value(iValue15, in_iRadius);
                break;
        }
        return iX;
    }

    private int handPositionY(int in_iHandTime, int in_iRadius)
    {
        // Same split as handPositionX. For time 17, case 1 gives y = centre + 40*208/1000 = centre
        // + 8, just below centre. Time 0 gives y = centre - radius, the top of the dial.
        int iQuater = in_iHandTime / 15 % 4;
        int iValue15 = in_iHandTime % 15;
        int iYCenter = arAnalogArea.height >> 1;
        int iY = 0;
        switch (iQuater)
        {
            case 0:
                iY = iYCenter - value(iValue15, in_iRadius);
                break;

            case 1:
                iY = iYCenter + value(15 - iValue15, in_iRadius);
                break;

            case 2:
                iY = iYCenter + value(iValue15, in_iRadius);
                break;

            case 3:
                iY = iYCenter - value(15 - iValue15, in_iRadius);
                break;
        }
        return iY;
    }

    private int handShadowDX(int in_iHandTime)
    {
        // (t+7)/15 is odd for times 8..22 and 38..52, near the 3 and 9 positions. There the shadow
        // moves 1 pixel down; elsewhere it moves 1 pixel right, so it always lies across the hand.
        return 1 - (in_iHandTime + 7) / 15 % 2;
    }

    private int handShadowDY(int in_iHandTime)
    {
        return (in_iHandTime + 7) / 15 % 2;
    }

    // 1000 * cos (iValue * 2 * Math.PI / 60);
    private int value(int iValue, int iRadius)
    {
        // The index must be 0..15; the hand-position callers pass values in that range. Integer
        // division truncates, e.g. radius 40 and index 5 give 40*866/1000 = 34.
        return iRadius * iarrCos[iValue] / 1000;
    }
    
    public void paint(UIGraphics g)
    {
        // The check uses the area of the current mode and runs before the Calendar lookup, so
        // repaints of other screen regions cost little.
        Area arClipArea = new Area(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        if((iClockAppearance == 1 && Informer_ID.isEmptyIntersection(arDigitArea, arClipArea)) 
            || (iClockAppearance == 0 && Informer_ID.isEmptyIntersection(arAnalogArea, arClipArea)))
        {
            return;
        }
        // Reads local time in the default zone on every paint, so a changed system clock shows up
        // at the next repaint.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int iCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int iCurrentMin = calendar.get(Calendar.MINUTE);
        
        if (iClockAppearance == 1)
        {
            paintDigitalClock(g, iCurrentHour, iCurrentMin);
        }
        else
        {
            paintAnalogClock(g, iCurrentHour, iCurrentMin);
        }
    }

    public static void setClockTimer()
    {
        // Only one timer exists: a second call does nothing. Its runs repaint the static view,
        // which an instance's constructor must have set first.
        if (tClockTimer == null)
        {
            tClockTimer = new Timer();
            // First repaint after 250 ms, then every 5000 ms, so a minute change appears within
            // about 5 seconds.
            tClockTimer.scheduleAtFixedRate(new ClockUpdateTask(), 250, 5000);
        }
    }

    public static void discardClockTimer()
    {
        if (tClockTimer != null)
        {
            tClockTimer.cancel();
            // Clearing the field lets setClockTimer create a new timer; Informer_ID.timeChanged
            // relies on this to restart it.
            tClockTimer = null;
        }
    }

    public static void destroy()
    {
        discardClockTimer();
    }

    /**
     * Sixteen entries cover one quarter of the dial, 0 to 15 minute steps; entry 15 is 0.
     */
    private int[] iarrCos = { 1000, 995, 978, 951, 914, 866, 809, 743, 669, 588, 500,
                              406, 309, 208, 105, 0 };
    /**
     * Replaced whenever digital properties load, and set to null when the skin has no outline.
     */
    private int[] argbColors = { 0x00000000 };

    /**
     * Static, so the timer task can reach it; resetPrimaryView and every constructor overwrite the
     * one shared value.
     */
    private static PrimaryView      pvPrimaryView;
    private static Timer            tClockTimer = null;
}
