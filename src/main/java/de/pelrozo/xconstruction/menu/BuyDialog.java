package de.pelrozo.xconstruction.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import de.pelrozo.xconstruction.Version;
import de.pelrozo.xconstructionfull.R;

/**
 * When enabled, shows a dialog pushing the user to buy the full version
 */
public final class BuyDialog extends Dialog {

	private View.OnClickListener buyListener;
	
	/**
	 * Creates a new Buy Dialog, using the specified callback (i.e. a listener)
	 * @param listener the actions to do, when the user clicks
	 */
	public BuyDialog(Context context, View.OnClickListener listener) {
		super(context);
		buyListener = listener;
	}
	
	@Override 
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		if ( !hasFocus ){
			return;
		}
		
		this.setTitle(R.string.please_buy_title);
		this.setContentView( R.layout.please_buy );
		Button button = (Button)this.findViewById(R.id.button_buy);
		button.setOnClickListener(buyListener);
		Version.onBuyDialogShown();
	}
}
