/*
 * Form for sending a text through a web SMS gateway: editable fields for login, password, phone,
 * signature and two message parts, read-only length and state fields, and an options list with two
 * flags. Login, password, phone and signature are loaded from a settings file when the form is
 * built and written back in destroyExtend. The send command starts a Sender thread that copies
 * field values into an SMSSender_PS request; that request reports back through sended and
 * setState, which end the thread and show the result. Short presses toggle background mode, clear
 * the message, or close the network session.
 */
package Plugins.SMSSender;

import Modules.CoreletFileSystem;
import Modules.Message.Message;
import Modules.StringConverter;
import Modules.TelephoneBook.TelephoneBook;
import Modules.TelephoneBook.TelephoneBookListener;

import UIBase.UIListBase;

import DorlaTo.List.OptionsList.OptionsList;

import com.motorola.synerj.svc.net.SessionManager;

public final class SMSSender extends UIListBase implements TelephoneBookListener{
    private int tpCommand_Exit = 100;
    private int tpCommand_Send = 101;
    private int tpCommand_Cancel = 102;

    /**
     * These indexes must match the order of the appendEditable and appendOptionsList calls in the
     * constructor; reordering either side makes every lookup read the wrong item.
     */
    private int iEditableLogin = 0;
    private int iEditablePassword = 1;
    private int iEditableTelephone = 2;
    private int iEditableSignature = 3;
    private int iEditableMessage1 = 4;
    private int iEditableMessage2 = 5;
    private int iEditableLength = 6;
    private int iEditableState = 7;
    /**
     * The options list is the ninth item appended; its flag 0 is transliteration and flag 1 is
     * splitting, as read by Sender.
     */
    private int iOptions = 8;
    private Sender mySender;
    private boolean bMessegeSending = false;
    private boolean bTranslit = false;
    private boolean bBreak = false;
    private String sSenderLPN = "/a/mobile/settings/SMSSender.lpn";
    /**
     * Placeholder that saveLPN writes for blank fields, so each of the four saved lines has text;
     * getLPN turns it back into a blank.
     */
    private String sNothingInEntry = "Empty";
    
    public SMSSender(){
        this.setTitle("SMS@Sender");
        this.setLeftSoftKeyString("Выход",tpCommand_Exit);
        this.setRightSoftKeyString("Отправить",tpCommand_Send);
        this.setKeepMenuSofkeyIcon(true);

        appendEditable("Логин","",true);//iEditableLogin = 0
        appendEditable("Пароль","",true);//iEditablePassword = 1
        appendEditable("Номер телефона","",true);//iEditableTelephone = 2
        appendEditable("Подпись","",true);//iEditableSignature = 3
        appendEditable("Сообщение","",true);//iEditableMessage1 = 4
        appendEditable("Сообщение","",true);//iEditableMessage2 = 5
        appendEditable("Длина","",false);//iEditableLength = 6
        appendEditable("Состояние", "Новое сообщение",false);//iEditableState = 7
        appendOptionsList("Опции отправки", OptionsList.getOptionsList(this, "Транслит|Разбивать", new boolean[2],"Опции отправки"));

        // Must run after the editables exist, since it fills them and computes the length field.
        getLPN();
    }

    /**
     * Only the left soft key label changes; its command stays tpCommand_Exit, so pressing it still
     * calls stop().
     */
    private void changeMode(){
        if(getIsBackgrounded()){
            this.setMyBackgroundMode(false);
            this.setLeftSoftKeyString("Выход",tpCommand_Exit);
            Message.showMessage( "Состояние", "Стандартный режим", Message.iTimeOutStandart, 28);
        }else{
            this.setMyBackgroundMode(true);
            this.setLeftSoftKeyString("Скрыть",tpCommand_Exit);
            Message.showMessage( "Состояние", "Фоновый режим", Message.iTimeOutStandart, 28);
        }
    }

    private void clear(){
        editEditable(iEditableMessage1,"");
        editEditable(iEditableMessage2,"");
        // The length counts signature plus both message parts with no separators.
        editEditable(iEditableLength,""+(getEditableString(iEditableSignature)+getEditableString(iEditableMessage1)+getEditableString(iEditableMessage2)).length());
    }

    private void getLPN(){
        if(!new CoreletFileSystem(sSenderLPN).exists()){
            editEditable(iEditableLogin,"");
            editEditable(iEditablePassword,"");
            editEditable(iEditableTelephone,"");
            editEditable(iEditableSignature,"");
        }else{
            String arrLPN[] = StringConverter.bytesToStrings(new CoreletFileSystem(sSenderLPN).read());
            // At least four lines (iEditableMessage1 is 4) are needed to fill login, password,
            // phone and signature; a shorter or null result blanks all four.
            if(!(arrLPN == null) && arrLPN.length >= iEditableMessage1){
                editEditable(iEditableLogin,arrLPN[iEditableLogin]);
                editEditable(iEditablePassword,arrLPN[iEditablePassword]);
                editEditable(iEditableTelephone,arrLPN[iEditableTelephone]);
                editEditable(iEditableSignature,arrLPN[iEditableSignature]);
                // With saved credentials the cursor starts on the first message field.
                setCurrentItem(iEditableMessage1);
            }else{
                editEditable(iEditableLogin,"");
                editEditable(iEditablePassword,"");
                editEditable(iEditableTelephone,"");
                editEditable(iEditableSignature,"");
            }
            arrLPN = null;
        }

        String sTemp = null;
        // Fields holding the "Empty" placeholder from saveLPN are shown as blank.
        for(int i=iEditableLogin; i<=iEditableSignature; i++){
            sTemp = getEditableString(i);
            if(sTemp.equals(sNothingInEntry))
                editEditable(i,"");
        }

        // Example: message "hello", empty second part and signature "ab" give 7, while Sender
        // sends "hello  ab" with its two added spaces, 9 characters.
        editEditable(iEditableLength,""+(getEditableString(iEditableMessage1)+getEditableString(iEditableMessage2)+getEditableString(iEditableSignature)).length());
    }

    private void saveLPN(){
        for(int i=iEditableLogin; i<=iEditableSignature; i++){
            // Since iEditableLogin is 0 this tests for an empty field, which then gets the
            // placeholder in the form as well as in the file.
            if(getEditableString(i).length() <= iEditableLogin) editEditable(i,sNothingInEntry);
        }
        
        StringBuffer sLPN = new StringBuffer();
        sLPN.append(StringConverter.utf2Ascii(getEditableString(iEditableLogin))).append('\n');
        sLPN.append(StringConverter.utf2Ascii(getEditableString(iEditablePassword))).append('\n');
        sLPN.append(StringConverter.utf2Ascii(getEditableString(iEditableTelephone))).append('\n');
        // Four lines joined by '\n' with no trailing newline, in the order getLPN reads them back.
        sLPN.append(StringConverter.utf2Ascii(getEditableString(iEditableSignature)));
        
        new CoreletFileSystem(sSenderLPN).write(sLPN.toString().getBytes());
        sLPN = null;
    }

    private void startSender(){
        mySender = new Sender(this,this);
        mySender.start();
    }

    private void stopSender(){
        // Interrupting only signals the thread; dropping the reference lets a new Sender replace
        // it.
        if (mySender != null){
            mySender.interrupt();
            mySender = null;
		}
    }

    public void catchNumber(String sNumber) {
        // Called by the telephone book with the chosen number, which replaces the text of whatever
        // field has focus; onKeyReleased only opens the book from the phone, signature and message
        // fields.
        this.editEditable(getCurrentItemIdx(), sNumber);
        editEditable(iEditableLength,""+(getEditableString(iEditableSignature)+getEditableString(iEditableMessage1)+getEditableString(iEditableMessage2)).length());
    }

    public void textEdited(String sText, int i) {
        super.textEdited(sText, i);
        // Recomputed after every edit so the length field follows the text.
        editEditable(iEditableLength,""+(getEditableString(iEditableMessage1)+getEditableString(iEditableMessage2)+getEditableString(iEditableSignature)).length());
    }

    public void setState(String sString){
        editEditable(iEditableState,sString,'|',' ');
    }

    public void sended(){
        // Called by SMSSender_PS after an answer or an error; it ends the request's Sender thread.
        bMessegeSending = false;
        stopSender();
    }

    public void onKeyReleased(int iKey){
        // -23: key that opens the telephone book for number fields
        if(iKey == -23){
            if(getCurrentItemIdx() == iEditableTelephone || getCurrentItemIdx() == iEditableSignature || getCurrentItemIdx() == iEditableMessage1 || getCurrentItemIdx() == iEditableMessage2)
                TelephoneBook.startBook(this);
        }else
            super.onKeyReleased(iKey);
    }
    
    public void onKeyShortPress(int iKey){
        // 53 and 48 equal the char codes of '5' and '0', matching how '#' is compared below.
        if(iKey == 53){
            changeMode();
        }else if(iKey == 48){
            clear();
        }else if(iKey == '#'){
            try{
                // Any exception from closing the session is ignored.
                SessionManager.getInstance().closeSession();
            }catch(Exception ex){}
        }else super.onKeyShortPress(iKey);
    }

    public void onCommand(int iCommandID){
        if(iCommandID == tpCommand_Exit)
            stop();
        else if(iCommandID == tpCommand_Send){
            bMessegeSending = true;
            // An earlier Sender is interrupted first, so only the newest one has a reference here.
            stopSender();
            startSender();

            int arrCommand[] = {tpCommand_Cancel};

            // The popup's only button sends tpCommand_Cancel back to onCommand.
            Message.showMessage(this, "Состояние", "Отправка сообщения", "Скрыть", arrCommand, Message.iTimeOutForever, 3);
        }else if(iCommandID == tpCommand_Cancel){
            // Cancel only hides the popup; the request keeps running and its result still arrives
            // through sended and setState.
            Message.hideMessage();
            setState("Отправка");
        }else
            super.onCommand(iCommandID);
    }

    private static class Sender extends Thread{
        /**
         * The constructor receives the same form twice, so owner and mySMSSender refer to one
         * object: owner supplies field values, mySMSSender receives callbacks.
         */
        private final SMSSender owner;
        private SMSSender mySMSSender = null;
        private SMSSender_PS psSender = null;

        private Sender(SMSSender owner, SMSSender mySMSSender){
            this.owner = owner;
            this.mySMSSender = mySMSSender;
        }

        public void run(){
            SMSSender_C c = new SMSSender_C();
            c.set("name","VC SMS@Sender");
            c.set("backaddr","user@sms-gateway.example");
            c.set("addr", owner.getEditableString(owner.iEditableTelephone));
            c.set("oper","AUTO");
            // Option indexes 0 and 1 follow the order "Транслит|Разбивать" given when the options
            // list was built.
            c.set("translit", owner.getIsOptionSelected(owner.iOptions, 0));
			c.set("break", owner.getIsOptionSelected(owner.iOptions, 1));
            c.set("len1", 160);
            c.set("len2", 70);
            // iEditableLogin is 0, so the encoding setting is always 0.
            c.set("encod", owner.iEditableLogin);
            psSender = new SMSSender_PS(mySMSSender);
            psSender.setUrlPrefix("sms-gateway.example/1021/");
            psSender.hashParams.put("user", owner.getEditableString(owner.iEditableLogin));
            psSender.hashParams.put("pass", owner.getEditableString(owner.iEditablePassword));
            // The message is sent as first part, space, second part, space, signature, even when a
            // part is empty.
            psSender.hashParams.put("mess", owner.getEditableString(owner.iEditableMessage1)+" "+owner.getEditableString(owner.iEditableMessage2)+" "+owner.getEditableString(owner.iEditableSignature));
            psSender.addRcpt(c);
            
            // The request holds one recipient, built from the phone field.
            psSender.start();
        }
    }

    public void launch(){
    }

    public void destroyExtend(){
        stopSender();
        saveLPN();
    }
}
