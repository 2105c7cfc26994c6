package DorlaTo.Stable;

import com.motorola.synerj.ui.PrimaryViewDecorator;
import com.motorola.synerj.ui.dialog.ListDialogBase;

//the firmware's list dialog, as the base of DorlaTo's list views
public class ListDialogBase_Stable extends ListDialogBase {
	/**
	 * aDecorator goes straight to the firmware dialog; OptionsList passes
	 * Adjuster.getDecorator(2).
	 */
	public ListDialogBase_Stable(PrimaryViewDecorator aDecorator) {
		super(aDecorator);
	}
}
