/*
 * Lets the player type a promo code into an EditText laid over the activity and redeems it on tap.
 * show and hide post the view and soft-keyboard changes to the UI thread and set the showing flag
 * at once. When showing, onTap sends text that starts with a fixed prefix through PromoConnect on
 * the calling thread, passes a successful result to the delegate, logs any error, and then hides
 * the field.
 */
package com.GalvaFen.Utilities;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GalvaFen.Obrador.FarmkilleData;

public class PromoConnectWrapper
{
	GameInstance gameInstance;
	EditText textView;
	public PromoConnectWrapperDelegate delegate;
    boolean showing = false;

	public PromoConnectWrapper(GameInstance gameInstanceIn) {
		gameInstance = gameInstanceIn;
		textView = new EditText(gameInstance.view.ParentActivity);
		textView.setSingleLine(true);
	}
	private void showTextAndKeyboard()
	{
		    	gameInstance.view.ParentActivity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			// The EditText is added to the layout only the first time, at 320 by 100;
		    			// later calls just make it visible again and clear its text.
		    			if (textView.getParent() == null)
		    			{
		    				/// put the view somewhere
		    				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(320,100);
		    				layout.setMargins(0, 0, 0, 0);
		    				FarmkilleData.ObradorActivity.addRelativeView(textView, layout);
		    			}
		    			textView.setVisibility(View.VISIBLE);
		    			textView.setText("");
		    			textView.requestFocus();
		    			InputMethodManager imm = (InputMethodManager) gameInstance.view.ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.showSoftInput(textView,  InputMethodManager.SHOW_IMPLICIT);
		    		}
		    	});
	}

    private void hideTextAndKeyboard()
    {
        gameInstance.view.ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.clearFocus();
                InputMethodManager imm = (InputMethodManager) gameInstance.view.ParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                textView.setVisibility(View.GONE);
            }
        });
    }
	
	public void onTap()
	{
        if (showing)
        {
            String tex = textView.getText().toString();
            if (tex.startsWith("ak2010"))
            {
                PromoConnect promoC = new PromoConnect();
                // Blocks until the socket exchange finishes or fails.
                String result = promoC.getPromo(tex);
                if (promoC.error != null)
                {
                    Log.e("tag", promoC.error);
                }
                else if (delegate != null)
                {
                    delegate.promoRedeemed(result);
                }
            }
            // Hides even when the text lacked the prefix or redemption failed.
            hide();
        }
	}
    public void show()
    {
        showTextAndKeyboard();
        showing = true;
    }
        public void hide()
    {
        hideTextAndKeyboard();
        showing = false;
    }
}
