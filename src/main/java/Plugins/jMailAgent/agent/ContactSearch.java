/*
 * Runs a contact search. showSearchForm builds the query form, commandAction turns its input into
 * a request sent by searchByEmail or searchByFields, parseResponse decodes the reply into field
 * names and records, and showResult shows one record at a time. All state is static and shared, so
 * each new listener instance acts the same, and commandAction tells screens apart by identity
 * against the stored resultScreen and searchForm. parseResponse must run before showResult, since
 * fieldNames and records come from it.
 */
package Plugins.jMailAgent.agent;

import java.util.Vector;

import dorvitra.lcdui.ChoiceGroup;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.TextField;

public class ContactSearch implements CommandListener {
	/**
	 * Compared by identity in commandAction; showResult replaces it on every call and the back
	 * command clears it.
	 */
	static ListScreen resultScreen = null;
	
	private static final String errorTitle = "Ошибка поиска";
	
	private static String[] fieldNames = null;
	private static Vector records = null;
	private static String[] currentRecord = null;
	
	private static Form searchForm = null;
		
	/**
	 * Position of the shown record in records; parseResponse resets it to 0 and the next and
	 * previous commands move it.
	 */
	private static int currentIndex = 0;
	
	private static final String[] sexNames = {"Любой","Мужской", "Женский"};
	
	private static final String[] zodiacNames = {
		"Любой", "Овен", "Козерог", "Телец", "Близнецы", "Рак", "Лев", "Дева","Весы", "Скорпион", "Стрелец", "Водолей", "Рыбы"};

	/**
	 * Exact, case-sensitive linear match returning the first position, or -1 when absent;
	 * fieldNames must already be set by parseResponse.
	 */
	public static int indexOfField(String fieldName) {
		for(int i = 0; i < fieldNames.length; i++) {
			if(fieldNames[i].compareTo(fieldName) == 0) {
				return i;
			}
		}
		return -1;
	}
		
	/**
	 * Reads a 16-byte header with a status int at 0 and the field count at 4. Then come fieldCount
	 * length-prefixed names, then records of fieldCount length-prefixed values until the data
	 * ends. Statuses 0, 2 and 3 only raise an alert; any other status goes on to decoding.
	 */
	public static void parseResponse(byte[] data) {
		int status = ByteCodec.readInt(data, 0);
		
		String dbMessage = null;
		currentIndex = 0;
		
		switch(status) {
			case 0:
				dbMessage = "Ничего не найдено.";
				break;
			case 2:
				dbMessage = "Ошибка базы данных";
				break;
			case 3:
				dbMessage = "Слишком много запросов, поиск временно прекращен";
		}
		
		if(dbMessage != null) {
			Notifier.showAlert(errorTitle, dbMessage);
			return;
		}
	
		if(data.length < 16) {
			return;
		}
	
		int fieldCount = ByteCodec.readInt(data, 4);
		// Each name needs at least its 4-byte length, so 40 bytes allow at most (40 - 16) / 4 = 6
		// fields.
		if(fieldCount < 0 || fieldCount > (data.length - 16) / 4) {
			return;
		}

		// Читаем имена полей
		fieldNames = new String[fieldCount];
		records = new Vector();
		
		int offset = 16;
		for(int i = 0; i < fieldCount; i++) {
			// A truncated or negative length stops decoding, keeping what was read so far and
			// showing no result.
			if(!fieldFits(data, offset)) {
				return;
			}
			int fieldLength = ByteCodec.readInt(data, offset);
			if(fieldLength < 0 || fieldLength > data.length - offset - 4) {
				return;
			}
			fieldNames[i] = ByteCodec.readString(data, offset + 4, fieldLength);
			offset += 4 + fieldLength;
		}
		
		// Читаем данные
		
		while(offset < data.length) {
			// A record cut short at the end of the data is dropped, because the whole parse
			// returns before showResult.
			String[] record = new String[fieldCount];
			for(int i = 0; i < fieldCount; i++) {
				if(!fieldFits(data, offset)) {
					return;
				}
				int valLength = ByteCodec.readInt(data, offset);
				if(valLength < 0 || valLength > data.length - offset - 4) {
					return;
				}
				record[i] = ByteCodec.readString(data, offset + 4, valLength);
				offset += 4 + valLength;
			}
			
			records.addElement(record);
		}
		
		showResult();
	}
	
	private static boolean fieldFits(byte[] data, int offset) {
		// True when four bytes for a length prefix remain at offset.
		return offset >= 0 && offset <= data.length - 4;
	}
	
	public static void showResult() {
		// The title counts from one, so index 0 of 5 records reads "1 из 5".
		resultScreen = new ListScreen("Поиск " + (currentIndex + 1) + " из " + records.size(), false);
		resultScreen.setCommandListener(new ContactSearch());
		resultScreen.setMode(2);
		resultScreen.addCommand(Notifier.backCommand);
		resultScreen.addCommand(Notifier.writeMailCommand);
		resultScreen.addCommand(ListScreen.nextCommand);
		resultScreen.addCommand(ListScreen.prevCommand);
		
		try {
			// If a field is absent, indexOfField gives -1 and the array access throws; the catch
			// skips the remaining items, but the screen is still shown.
			currentRecord = (String[])records.elementAt(currentIndex);
			
			int idx = indexOfField("Nickname");
			resultScreen.addItem("Ник: " + currentRecord[idx], idx);
			
			String username = currentRecord[indexOfField("Username")];
			idx = indexOfField("Domain");

			resultScreen.addItem("Адрес: " + username + '@' + currentRecord[idx], idx);
			
			idx = indexOfField("FirstName");
			resultScreen.addItem("Имя: " + currentRecord[idx], idx);
			
			idx = indexOfField("LastName");
			resultScreen.addItem("Фамилия: " + currentRecord[idx], idx);
			
			idx = indexOfField("Birthday");
			resultScreen.addItem("День рождения: " + currentRecord[idx], idx);		

			idx = indexOfField("Sex");
			// A Sex value of 2 shows Ж and any other number shows М; a non-numeric value throws
			// and ends the list here.
			resultScreen.addItem("Пол: " + (Integer.parseInt(currentRecord[idx]) == 2 ? "Ж" : "М"), idx);
			
			idx = indexOfField("Phone");
			resultScreen.addItem("Телефоны: " + currentRecord[idx], idx);
			
			idx = indexOfField("Location");
			resultScreen.addItem("Положение: " + currentRecord[idx], idx);
			
		} catch(Exception e) {

		}
		
		resultScreen.show();
		
	}
	
	public static void showSearchForm() {	
		searchForm = new Form("Поиск контактов");
		// Item order matters, because commandAction reads the fields back by position 0 to 8.
		searchForm.append(new TextField("e-mail", null, 50, TextField.EMAILADDR));
		searchForm.append(new TextField("Ник", null, 50, TextField.ANY));
		searchForm.append(new TextField("Имя", null, 20, TextField.ANY));
		searchForm.append(new TextField("Фамилия", null, 30, TextField.ANY));
		searchForm.append(new ChoiceGroup("Пол", ChoiceGroup.POPUP, sexNames, null));
		searchForm.append(new TextField("Мин. возраст", null, 3, TextField.NUMERIC));
		searchForm.append(new TextField("Макс. возраст", null, 3, TextField.NUMERIC));
		searchForm.append(new TextField("Город", null, 50, TextField.ANY));
		searchForm.append(new ChoiceGroup("Зодиак", ChoiceGroup.POPUP, zodiacNames, null));
	
		searchForm.setCommandListener(new ContactSearch());
		searchForm.addCommand(Notifier.backCommand);
		searchForm.addCommand(Notifier.searchCommand);
		
		JAgent.display.setCurrent(searchForm);
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if(displayable == resultScreen) {
			if(command == Notifier.backCommand) {
				fieldNames = null;
				records = null;
		
				Notifier.showMainMenu(false);
				resultScreen = null;
			} else if(command == Notifier.writeMailCommand) {
				MailComposer.compose(currentRecord[indexOfField("Username")] + '@'+currentRecord[indexOfField("Domain")], 
					currentRecord[indexOfField("Nickname")]);
			} else if(command == ListScreen.prevCommand) {
				if(currentIndex > 0) {
					currentIndex--;
					showResult();
				}
			} else if(command == ListScreen.nextCommand) {
				if(currentIndex != (records.size() - 1)) {
					currentIndex++;
					showResult();
				}
			}		
		} else if(displayable == searchForm) {
			if(command == Notifier.backCommand) {
				Notifier.showSearchMenu();
				searchForm = null;
			} else {
				String email = ((TextField)searchForm.get(0)).getString();
				// A non-empty e-mail takes precedence, and all other form fields are then ignored.
				if(email.length() > 0) {
					searchByEmail(email);
				} else {
					try {
						// Slots follow the request's field numbers; searchByFields leaves out null
						// and empty slots.
						String[] params = new String[15];
						
						params[2] = ((TextField)searchForm.get(1)).getString();
						params[3] = ((TextField)searchForm.get(2)).getString();
						params[4] = ((TextField)searchForm.get(3)).getString();
						
						int sex = ((ChoiceGroup)searchForm.get(4)).getSelectedIndex();
						if(sex > 0) {
							// Choice 1 sends 1 and choice 2 sends 2, matching the Sex value that
							// showResult shows as Ж when it is 2.
							params[5] = String.valueOf(sex);
						}

						params[7] = ((TextField)searchForm.get(5)).getString();
						params[8] = ((TextField)searchForm.get(6)).getString();
						params[11] = ((TextField)searchForm.get(7)).getString();
						int zodiac = ((ChoiceGroup)searchForm.get(8)).getSelectedIndex();
						// Choice 0 ("Любой") sends no zodiac field.
						if(zodiac > 0) {
							params[12] = String.valueOf(zodiac);
						}
						
						searchByFields(params);
					} catch(Exception e) {
						// Any failure while reading the form returns to the search menu without
						// sending.
						Notifier.showSearchMenu();
					}
				}
			}
		}
	}
	
	public static void searchByEmail(String email) {
		Packet request = new Packet(4137);
		int atIndex = email.indexOf('@');
		// An address without '@' is searched as a user name with an empty domain.
		if(atIndex < 0) { atIndex = email.length(); email += '@'; }

		String emailName = email.substring(0, atIndex);
		String domainName = email.substring(atIndex + 1);
		
		// The 16 bytes cover two field numbers and two 4-byte length prefixes, with string bytes
		// sized from String.length.
		request.payload = new byte[16 + emailName.length() + domainName.length()];

		ByteCodec.writeInt(request.payload, 0, 0);
		int offset = 0;
		offset += 4;
		// Пишем имя аккаунта
		int nameLength = ByteCodec.writeString(request.payload, offset, emailName);
		offset += 4 + nameLength;

		// Field number 1 marks the domain, as the 0 written at the start marks the name.
		ByteCodec.writeInt(request.payload, offset, 1);
		
		offset += 4;

		// Записываем имя домена
		ByteCodec.writeString(request.payload, offset, domainName);
		
		ServerConnection.connection.send(request);
	}
	
	public static void searchByFields(String[] fields) {
		Packet request = new Packet(4137);

		int fieldCount = 0;
		int totalLength = 0;

		for(int i = 0; i < fields.length; i++) {
			if(fields[i] != null && fields[i].length() > 0) {
				fieldCount++;
				totalLength += fields[i].length();
			}
		}

		// Each field takes 4 bytes for its number and 4 for its length prefix, so fields "a" and
		// "bc" need 8 * 2 + 3 = 19 bytes.
		request.payload = new byte[8 * fieldCount + totalLength];

		ByteCodec.writeInt(request.payload, 0, 0);
		int offset = 0;

		// Каждое непустое поле: номер поля, затем строка значения
		for(int i = 0; i < fields.length; i++) {
			if(fields[i] != null && fields[i].length() > 0) {
				ByteCodec.writeInt(request.payload, offset, i);
				offset += 4;
				// Advances past the length prefix and the byte count that writeString returns.
				offset += ByteCodec.writeString(request.payload, offset, fields[i]) + 4;
			}
		}

		ServerConnection.connection.send(request);
	}

}
