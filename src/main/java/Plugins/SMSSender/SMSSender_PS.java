/*
 * Builds a "send" request for a list of recipients on the parameters of SMSSender_RS and turns the
 * gateway's text reply into a status for SMSSender. addRcpt must be called before start, which
 * packs every recipient into the "rcpt" parameter and only then starts the request. doAnswer and
 * doError override hooks of SMSSender_RS; both call sended, set the form's state and show a popup.
 */
package Plugins.SMSSender;

import Modules.Message.Message;

import java.util.Vector;

public class SMSSender_PS extends SMSSender_RS {
	private SMSSender mySMSSender = null;
	private Vector vRcpt = new Vector();

	public SMSSender_PS(SMSSender MySMSSender) {
		this.mySMSSender = MySMSSender;
		hashParams.put("act", "send");
    }

    public void addRcpt(SMSSender_C c){
		vRcpt.addElement(c);
    }

	protected void doAnswer(String sResponse){
        String sAnswer = "";
		int iType = 2;

		String s, t;
		int i;
		// The reply's first space-separated word is the status: "ok", "login", "wrong", or
		// anything else.
		String sOper = sResponse.substring(0, sResponse.indexOf(" "));
		if(sOper.equals("ok")){
            int j;

			s = sResponse.substring(sResponse.indexOf(" ")+1);
			// After "ok" comes one space-terminated code per recipient; each pass overwrites
			// sAnswer, so only the last recipient's result is shown. Example with two recipients,
			// "ok s f ": "s" counts as sent, then "f" sets "not sent".
			for(i=0; i<vRcpt.size(); i++){
				j = s.indexOf(" ");
				t = s.substring(0, j);
				s = s.substring(j+1);
				iType = 2;
				if(t.equals("f")){
					sAnswer = "Сообщение|не отправлено";
				}else if(t.equals("u")){
					sAnswer = "Неизвестный оператор";
				}else if(t.equals("i")){
					sAnswer = "Неправильный номер|телефона";
				}else{
					sAnswer = "Сообщение отправлено";
					// Codes other than f, u and i count as sent and get popup type 14; every
					// failure keeps type 2.
					iType = 14;
				}
			}
        }else if(sOper.equals("login")){
            sAnswer = "Неправильный логин";
        }else if(sOper.equals("wrong")){
            sAnswer = "Неправильный пароль";
        }else{
			sAnswer = "Неизвестный ответ";
        }

		// sended interrupts and drops the form's Sender before the result is shown.
		mySMSSender.sended();
		mySMSSender.setState(sAnswer);
        Message.showMessage("Состояние", sAnswer, Message.iTimeOutStandart, iType);
    }

    public void start(){
		String sRcpt = "";
        int i;
		SMSSender_C c;

		// With no recipients nothing is sent and no answer or error callback follows.
		if(vRcpt.size() > 0){
			for(i=0; i<vRcpt.size(); i++){
				c = (SMSSender_C)vRcpt.elementAt(i);

				sRcpt += c.getString("addr")+"!";
				sRcpt += c.getString("oper")+"!";
				sRcpt += c.getBoolean("translit") ? "yes" : "no";
				sRcpt += "!";
				sRcpt += c.getBoolean("break") ? "yes" : "no";
				sRcpt += "!";
				sRcpt += c.getString("backaddr")+"!";
				sRcpt += c.getString("len1")+"!";
				sRcpt += c.getString("len2")+"!";
				sRcpt += c.getString("encod")+";";
			}

			hashParams.put("rcpt", sRcpt);

			// sRcpt = "addr!oper!translit!break!backaddr!len1!len2!encod;...";
			super.start();
		}
    }

	/**
	 * Error text from SMSSender_RS is shown both in the form's state field and in a popup.
	 */
	protected void doError(String sError){
		mySMSSender.sended();
		mySMSSender.setState(sError);
		Message.showMessage("Ошибка", sError, Message.iTimeOutStandart, 2);
    }

}
