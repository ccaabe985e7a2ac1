/*
 * Shows a flash layout and closes itself ten seconds later; m_bIsStartActivity is true from
 * creation until that timed finish runs.
 */
package com.tellaren.i3cam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class Loading_flash extends Activity {
	public boolean m_bIsStartActivity	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.loading_flash );	
		startLoading();
	}
	
	private void startLoading(){
		m_bIsStartActivity = true;
		
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() {@Override public void run() {
			finish();
			m_bIsStartActivity = false;
		}}, 10000);
	}
}
