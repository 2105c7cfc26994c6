package Plugins.jMailAgent.agent;

import javax.microedition.lcdui.Graphics;

public class PagedResultList extends ListScreen {
	/**
	 * This is the number of items that fit in one column, since each cell is rowHeight+2 square.
	 * For example, height 220 and rowHeight 20 give 10.
	 */
	int rowsPerColumn = (screenHeight - header.headerHeight()) / (rowHeight + 2);
	
	public PagedResultList(String title) {
		super(title, false);
	}
	
	public void paint(Graphics g) {
		try {
			int x;
			int y;
			
			int itemNo;
			
			int columnLeft;
			
			x = 0;
			y = 2;
			
			// Заливка фона
			g.setColor(backgroundColor);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			// Отталкиваемся от левого края экрана
			columnLeft = x;
			
			
			// Рисуем заголовок
			if(header != null) {
				columnLeft = header.paintHeader(g, columnLeft, screenWidth, false, y);				
			}

			// Отображаем элементы на каждый столбец
			
			int rowsLeft = rowsPerColumn;
						
			// Items fill a column top to bottom. After rowsPerColumn items, drawing moves one cell
			// to the right and returns to the top.
			for(itemNo = firstVisible; itemNo < firstVisible + visibleCount; itemNo++) {
				ListItem item = (ListItem)items.elementAt(itemNo);
				
				item.paint(g, columnLeft, rowHeight + 2, itemNo == focusIndex && mode == 0, y);
				
				rowsLeft--;
				
				if(rowsLeft == 0) {
					rowsLeft = rowsPerColumn;
					columnLeft += rowHeight + 2;
					y = 2;
				} else {
					y += rowHeight + 2;
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * The page holds columns across times rows below the header. When setSelection is set, the
	 * page starts so that the last entries are visible, and it never starts before 0.
	 */
	protected void updatePageBounds(boolean setSelection) {
			visibleCount = 
				// Число столбцов на число элементов списка в столбце
				screenWidth / (rowHeight + 2) *
				// Высота списка - высота заголовка до конца экрана / Высота одного элемента списка
				((screenHeight - header.headerHeight()) / (rowHeight + 2));

			if(setSelection) {
				firstVisible = items.size() - visibleCount;
				if(firstVisible < 0) firstVisible = 0;
			}

	}
	
	protected void keyPressed(int keyCode) {
		if(busy) {
			return;
		}
		
		switch(getGameAction(keyCode)) {
			// Up and down move by rowsPerColumn, which is a whole column along the sideways layout.
			case UP:
				setFocus(focusIndex - rowsPerColumn);
				break;
			case LEFT:
				// Outside mode 0, left and right turn the page instead of moving the focus by one.
				if(mode != 0) {
					setFocus(firstVisible - 1);
				} else {
					setFocus(focusIndex - 1);
				}
				break;
			case RIGHT:
				if(mode != 0) {
					setFocus(firstVisible + visibleCount);
				} else {
					setFocus(focusIndex + 1);
				}
				break;
			case DOWN:
				setFocus(focusIndex + rowsPerColumn);
				break;		
			case FIRE:
				if(command != null)
					dispatcher.commandAction(command, this);
				break;
		}
		
		afterKey();	
	}

}
