/*
 * Shows the tutorial layout and closes it after a five-second countdown: each second a timer posts
 * AtualizaTempo to the UI thread, and the activity finishes when the countdown reaches zero.
 */
package com.dorvelix.tv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialActivity extends Activity{
	
	/**
	 * Starting count; one decrement per tick closes the screen after about five seconds.
	 */
	int segundos = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tutorial);
		} catch(Exception e) {
			e.printStackTrace();
		}
		 
		final Timer timer = new Timer();
		
		TimerTask tarefa = new TimerTask()
		{
			public void run()
			{
				try
				{
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							if(!AtualizaTempo()) {
								timer.cancel();
								TutorialActivity.this.finish();
							}
										
						}
					});
				} catch(Exception e) {
				e.printStackTrace();
			   }
			}
		};
		timer.scheduleAtFixedRate(tarefa, 1000, 1000);
	}
	
	/**
	 * Decrements the counter and returns false once it hits 0; starting from 5, the fifth call
	 * goes from 1 to 0 and returns false.
	 */
	public boolean AtualizaTempo() {
		segundos = segundos - 1;
		TextView tempo = (TextView) findViewById(R.id.textViewTimer);
		
		if(segundos == 0) {
			return false;
		} else {
			return true;
		}
	} 
}
