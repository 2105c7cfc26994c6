package DorlaTo.List.OptionsList;

//closing of an options list
public interface OptionsListListener {
	/**
	 * optionId is the row focused when Done was pressed, not necessarily a selected option.
	 */
	public void optionSelected(OptionsList list, int optionId);
}
