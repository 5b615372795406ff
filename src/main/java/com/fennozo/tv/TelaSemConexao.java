/*
 * Shown while there is no network: a Timer checks connectivity every second and, once online,
 * stops itself and leaves the screen. It goes to VideoViewActivity if
 * ErroConexaoVideoView.erroConexao is set, and otherwise back to TelaInicialPosActivity.
 */
package com.fennozo.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class TelaSemConexao extends Activity {

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telasemconexao); 
		TimerVerificaConexao();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no further checks can launch screens after this activity is
		// destroyed.
		timer.cancel();
	}
	
	//Verifica se esta conectado na Internet
	public boolean VerificaConexao() {
		ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean conectado = false;
		if (conectivtyManager.getActiveNetworkInfo() != null
				&& conectivtyManager.getActiveNetworkInfo().isAvailable()
				&& conectivtyManager.getActiveNetworkInfo().isConnected()) {
			conectado = true;
		} else {
			conectado = false;
		}
		return conectado;
	}
	
	
    private void TimerVerificaConexao()
    {
    	timer = new Timer();
    	TimerTask tarefa = new TimerTask()
		{   			
			@Override
			public void run() {
				
				try {
					// TimerTask runs on the timer's own thread, so the check and the screen change
					// are posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							if(VerificaConexao())
							{
								// Cancelled first so later ticks do not start the next screen
								// again.
								timer.cancel();
								if (ErroConexaoVideoView.erroConexao == true)
								{
									Intent myIntent = new Intent(TelaSemConexao.this, VideoViewActivity.class);
									TelaSemConexao.this.startActivity(myIntent);
									finish();
								}
								else
								{
									Intent myIntent = new Intent(TelaSemConexao.this, TelaInicialPosActivity.class);
									TelaSemConexao.this.startActivity(myIntent);
									finish();
								}
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// First check after one second, then once every second until cancelled.
		timer.scheduleAtFixedRate(tarefa, 1000, 1000);
    }
    
    /**
     * Static fields shared between activities; erroConexao decides which screen this one returns
     * to.
     */
    public static class ErroConexaoVideoView {     
        public static String VideoUrl = "";
        public static String NomeCanal = "";
        public static boolean erroConexao = false;
    }

}
