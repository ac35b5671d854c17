/*
 * Dialog subclass that opens with the app's custom dialog theme.
 */
package mo.in.en.photofolder;

import android.app.Dialog;
import android.content.Context;

public class P_CustomDialog extends Dialog {

	public P_CustomDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}

}
