package Plugins.InetTools_Translator;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import dorvitra.lcdui.ChoiceGroup;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.List;
import dorvitra.lcdui.TextBox;
import dorvitra.lcdui.TextField;
import dorvitra.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {
    private Display display;
    private List mainMenu;
    private List directionList;
    private TextBox inputBox;
    private Command nextCommand;
    private Command backCommand;
    private Command clearCommand;
    private Command saveCommand;
    private AlertCanvas alert;
    private SplashScreen splash;
    private MenuCanvas menuCanvas;
    private Image itemIcon;
    private int incomingBytes = 0;
    private int outgoingBytes = 0;
    private TranslationThread translator;
    private SettingsStore settings;
    private Form settingsForm;
    private ChoiceGroup fontGroup;
    private TextField heightField;
    
    public Main() {
        display = Display.getDisplay(this);
        // If the image cannot be loaded, itemIcon stays null and every list and choice item is
        // appended without an icon.
        try { // icon for list items
            itemIcon = Image.createImage("/Plugins/InetTools_Translator/images/item.png");
        }
        catch (IOException ex) {
        }
        settings = new SettingsStore();
        settings.load();
        splash = new SplashScreen();
        splash.initialize("/Plugins/InetTools_Translator/images/logo.png",settings.extraHeight,settings.fontSize);
        // The splash screen is current for the rest of the constructor and is replaced by the main
        // menu only at its end.
        display.setCurrent(splash);
        splash.pushLine("Загрузка");
        menuCanvas = new MenuCanvas();
        menuCanvas.open(display,settings.fontSize,settings.extraHeight,null);
        menuCanvas.main=this;
        
        // Создание комманд
        nextCommand = new Command("Далее", Command.SCREEN, 1); // Комманда Продолжить
        clearCommand = new Command("Очистить", Command.SCREEN, 2); // "Очистить"
        backCommand = new Command("Назад", Command.BACK, 2); // назад
        saveCommand = new Command("Сохранить",Command.OK,0);
        // Главное меню
        mainMenu = new List("InetTools Translator v0.2", List.IMPLICIT);
        mainMenu.append("Перевести текст",itemIcon); // Перевести текст
        mainMenu.append("Настройки",itemIcon); // Настройка
        mainMenu.append("Траффик",itemIcon); // Трафик
        mainMenu.append("О программе",itemIcon); // О программе
        mainMenu.append("Выход",itemIcon); // Выход
        mainMenu.setCommandListener(this);
        // Настройки программы
        fontGroup = new ChoiceGroup("Шрифт", ChoiceGroup.EXCLUSIVE);
        fontGroup.append("Мелкий шрифт телефона", itemIcon);
        fontGroup.append("Средний шрифт телефона", itemIcon);
        fontGroup.append("Крупный шрифт телефона", itemIcon);
        // The font sizes SMALL, MEDIUM and LARGE map to choices 0, 1 and 2 here. This mapping must stay
        // the mirror of the one in the save branch of commandAction. Any other stored value falls
        // back to the first choice, so the form never opens with nothing selected.
        if (settings.fontSize==Font.SIZE_SMALL)  fontGroup.setSelectedIndex(0,true); // Маленький шрифт
        else if (settings.fontSize==Font.SIZE_MEDIUM)  fontGroup.setSelectedIndex(1,true); // Средний шрифт
        else if (settings.fontSize==Font.SIZE_LARGE) fontGroup.setSelectedIndex(2,true); // Большой шрифт
        else fontGroup.setSelectedIndex(0,true); // Считаем что маленький шрифт выставлен по умолчанию
        // The field allows at most 2 characters, so the height increase can be typed only up to 99.
        heightField = new TextField("Увеличить высоту экрана на:", new Integer(settings.extraHeight).toString(), 2, TextField.NUMERIC); // Увеличить высоту экрана на:
        settingsForm = new Form("Настройки"); // Настройки
        settingsForm.append(fontGroup);
        settingsForm.append(heightField);
        settingsForm.addCommand(backCommand);
        settingsForm.addCommand(saveCommand);
        settingsForm.setCommandListener(this);        
        
        // Выбор направления перевода
        directionList = new List("Направление перевода", List.IMPLICIT);
        directionList.append("Англо-Русское",itemIcon); // Англо-Русский словарь
        directionList.append("Русско-Английское",itemIcon); // Русско-Английский словарь
        directionList.append("Немецко-Русское",itemIcon); // Немецко-Русский словарь
        directionList.append("Русско-Немецкое",itemIcon); // Русско-Немецкий словарь
        directionList.append("Французско-Русское",itemIcon); // Французко-Русский словарь
        directionList.append("Русско-Французское",itemIcon); // Русско-Французский словарь
        directionList.append("Испанско-Русское",itemIcon); // Испано-Русский словарь
        directionList.append("Русско-Испанское",itemIcon); // Русско-Испанский словарь
        directionList.append("Итальянско-Русское",itemIcon); // Итальянско-Русский словарь
        directionList.append("Англо-Немецкое",itemIcon); // Англо-Немецкий словарь
        directionList.append("Немецко-Английское",itemIcon); // Немецко-Английский словарь
        directionList.append("Англо-Испанское",itemIcon); // Англо-Испанский словарь
        directionList.append("Испанско-Английское",itemIcon); // Испанко-Английский словарь
        directionList.append("Англо-Французское",itemIcon); // Англо-Французский словарь
        directionList.append("Французско-Английское",itemIcon); // Французко-Английский словарь
        directionList.append("Англо-Португальское",itemIcon); // Англо-Португальский словарь
        directionList.addCommand(backCommand);
        directionList.setCommandListener(this);
        // Окно ввода слова
        inputBox = new TextBox("Введите текст", "", 9999, TextField.ANY);
        inputBox.addCommand(nextCommand);
        inputBox.addCommand(clearCommand);
        inputBox.addCommand(backCommand);
        inputBox.setCommandListener(this);        
        
        // Вывод главного меню на экран
        display.setCurrent(mainMenu);
    }

    /**
     * All setup happens in the constructor. startApp does nothing, so resuming after pauseApp
     * leaves whatever screen was current.
     */
    public final void startApp() throws MIDletStateChangeException {
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Если находимся в окне ввода слова, то выходим в главное меню
            if (displayable == inputBox) {
                display.setCurrent(mainMenu);
                return;
            }
            else if (displayable == directionList) {
                // Going back from the direction list keeps the entered text, because nothing here
                // clears inputBox.
                display.setCurrent(inputBox);
                return;
            }
            // Если находимся в главном меню, то показываем menuCanvas
            else if (displayable == mainMenu) {
                display.setCurrent(menuCanvas);
                return;
            }
            else if (displayable==settingsForm) {
                display.setCurrent(mainMenu);
                return;
            }
        }
        else if (command==saveCommand) {
            // This is the reverse of the constructor's mapping from choice index to fontSize (0→SMALL,
            // 1→MEDIUM, 2→LARGE). Both places must change together, or the form will show a different font
            // than the one that was saved.
            if (fontGroup.isSelected(0)) settings.fontSize=Font.SIZE_SMALL;
            else if (fontGroup.isSelected(1)) settings.fontSize=Font.SIZE_MEDIUM;
            else if (fontGroup.isSelected(2)) settings.fontSize=Font.SIZE_LARGE;
            // The height value is read back from the text field on every save and stored together
            // with the font size in one save call.
            settings.extraHeight=NumberConverter.parse(heightField.getString());
            settings.save();
            menuCanvas.open(display,settings.fontSize,settings.extraHeight,null);
            splash.initialize("/Plugins/InetTools_Translator/images/logo.png",settings.extraHeight,settings.fontSize);
            // After saving, the canvases are set up again with the new values so the change takes
            // effect without restarting the program.
            display.setCurrent(mainMenu);
            return;
        }
        // Очистка строки ввода
        else if (command == clearCommand) {
            inputBox.setString("");
            return;
        }
        else if (command == nextCommand) {
            // Если не введено слово
            if (inputBox.getString().equals("")) {
                // inputBox is passed as the screen for the alert to return to, so the user lands
                // back in the empty input box.
                alert = new AlertCanvas(display, inputBox, "Ошибка", "Нечего переводить", Font.SIZE_SMALL, 0); // Ошибка, Нечего переводить
                alert.showAlert();
                return;
            }
            else {
                display.setCurrent(directionList);
            }
        }
        else if (command == List.SELECT_COMMAND) {
            // Если главное меню
            if (displayable == mainMenu) {
                // Menu actions are chosen by the item's visible text, not its index. Renaming a
                // label appended in the constructor means changing the matching string below as
                // well, or that item will do nothing.
                String selection = mainMenu.getString(mainMenu.getSelectedIndex());
                // Если выбран "Перевести текст"
                if (selection.equals("Перевести текст")) {
                    display.setCurrent(inputBox); // Вывод окна ввода для дальнейшего перевода
                    return;
                }
                else if (selection.equals("Перевести файл")) {
                    return;
                }
                else if (selection.equals("Настройки")) {
                    display.setCurrent(settingsForm);
                    return;
                }
                // Если выбран трафик
                else if (selection.equals("Траффик")) {
                    // The total adds the raw counters as ints before conversion, so it is computed
                    // from both byte counts rather than from the two rounded kilobyte figures.
                    alert = new AlertCanvas(display, mainMenu, "Траффик", "Входящий: " + NumberConverter.convert(incomingBytes) + " кб\nИсходящий: " + NumberConverter.convert(outgoingBytes) + " кб\nВсего: " + NumberConverter.convert(incomingBytes + outgoingBytes) + " кб", Font.SIZE_SMALL, 0); // Трафик, 
                    alert.showAlert();
                    return;
                }
                // Помощь
                else if (selection.equals("О программе")) {
                    alert = new AlertCanvas(display, mainMenu, "О программе", "Эта программа представляет собой мобильный интернет-переводчик.\nПрограмма проста и удобна в использовании.\nОна позволяет переводить как введенный текст, так и текстовые файлы(для телефонов с поддержкой файловой системы).\nБлагодарности:\nOrbis.\nC уважением, NEXUS.", Font.SIZE_SMALL, 0); // О программе, 
                    alert.showAlert();
                    return;
                }
                // Выход
                else if (selection.equals("Выход")) {
                    notifyDestroyed();
                    return;
                }
            }
            // Если выбор направления перевода
            else if (displayable == directionList) {
                // The translation code is looked up from the list label, so every string here must
                // match a directionList entry character for character. Each label pairs with a
                // two-letter code, for example "Англо-Русское" with "er" and "Русско-Английское"
                // with "re".
                String selectedDirection = directionList.getString(directionList.getSelectedIndex()); // Получаем название выбранного пункта из списка
                String direction = ""; // Создаем переменную и инициализируем ее пустой строкой
                // Проверяем полученную строку и записываем в переменную код;
                if (selectedDirection.equals("Англо-Русское")) {
                    direction = "er";
                }
                else if (selectedDirection.equals("Русско-Английское")) {
                    direction = "re";
                }
                else if (selectedDirection.equals("Немецко-Русское")) {
                    direction = "gr";
                }
                else if (selectedDirection.equals("Русско-Немецкое")) {
                    direction = "rg";
                }
                else if (selectedDirection.equals("Французско-Русское")) {
                    direction = "fr";
                }
                else if (selectedDirection.equals("Русско-Французское")) {
                    direction = "rf";
                }
                else if (selectedDirection.equals("Испанско-Русское")) {
                    direction = "sr";
                }
                else if (selectedDirection.equals("Русско-Испанское")) {
                    direction = "rs";
                }
                else if (selectedDirection.equals("Итальянско-Русское")) {
                    direction = "ir";
                }
                else if (selectedDirection.equals("Англо-Немецкое")) {
                    direction = "eg";
                }
                else if (selectedDirection.equals("Немецко-Английское")) {
                    direction = "ge";
                }
                else if (selectedDirection.equals("Англо-Испанское")) {
                    direction = "es";
                }
                else if (selectedDirection.equals("Испанско-Английское")) {
                    direction = "se";
                }
                else if (selectedDirection.equals("Англо-Французское")) {
                    direction = "ef";
                }
                else if (selectedDirection.equals("Французско-Английское")) {
                    direction = "fe";
                }
                else if (selectedDirection.equals("Англо-Португальское")) {
                    direction = "ep";
                }
                // Отсылаем запрос
                translator = null;
                // The text is read from inputBox before it is cleared below. TranslationThread therefore
                // gets the entered text, while the box is empty for the next entry.
                translator = new TranslationThread(this, inputBox.getString(), direction);
                translator.start();
                // Clearing here means returning to the input box starts from an empty field after
                // each request.
                inputBox.setString("");
            }
        }
    }
    public final void copySelectedText(MenuCanvas canvas) {
        // The text copied is the selected entry of the view belonging to the canvas's currently
        // selected item. The copy is then shown in the input box, ready to be sent again.
        inputBox.setString(canvas.getItem(canvas.selected).view.getItemText(canvas.getItem(canvas.selected).view.selectedIndex));
        this.display.setCurrent(inputBox);
    }

    // Доступ к полям для TranslationThread
    public static MenuCanvas getMenuCanvas(Main main) {
        return main.menuCanvas;
    }

    public static List getDirectionList(Main main) {
        return main.directionList;
    }

    public static List getMainMenu(Main main) {
        return main.mainMenu;
    }

    public static Command getBackCommand(Main main) {
        return main.backCommand;
    }

    public static Display getDisplay(Main main) {
        return main.display;
    }

    public static SplashScreen getSplash(Main main) {
        return main.splash;
    }

    /**
     * Lets TranslationThread replace the current alert. commandAction also overwrites this field each
     * time it shows an alert.
     */
    public static void setAlert(Main main, AlertCanvas alertCanvas) {
        main.alert = alertCanvas;
    }

    public static AlertCanvas getAlert(Main main) {
        return main.alert;
    }

    public static int getOutgoingBytes(Main main) {
        return main.outgoingBytes;
    }

    /**
     * The traffic counters are only set from outside this class. The Traffic menu item shows
     * whatever values were last written here.
     */
    public static void setOutgoingBytes(Main main, int bytes) {
        main.outgoingBytes = bytes;
    }

    public static int getIncomingBytes(Main main) {
        return main.incomingBytes;
    }

    public static void setIncomingBytes(Main main, int bytes) {
        main.incomingBytes = bytes;
    }
}
