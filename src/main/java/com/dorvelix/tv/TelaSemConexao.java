/*
 * Offline screen that checks connectivity every second. Once a network is up, it stops the timer
 * and reopens either VideoViewActivity, when the static ErroConexaoVideoView.erroConexao is set,
 * or the startup screen TelaInicialPosActivity. The timer is created in onCreate and cancelled in
 * onDestroy.
 */
package com.dorvelix.tv;

import android.app.Activity;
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
        timer.cancel();
    }
    
    /**
     * Static fields shared across screens; this class reads only erroConexao, to choose which
     * screen to reopen.
     */
    public static class ErroConexaoVideoView 
  	{
    	public static String VideoUrl = "";
    	public static String NomeCanal = "";
    	public static boolean erroConexao = false;
  	}
    
    public boolean VerificaConexao() {
    	boolean conectado;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()&& conMgr.getActiveNetworkInfo().isConnected()) 
        		conectado = true;
        else 
        	    conectado = false;
        return conectado;
    }
    
    private void TimerVerificaConexao() 
    {
    	timer = new Timer();
		
		TimerTask tarefa = new TimerTask()
		{
			public void run()
			{
				try
				{
					// TimerTask runs on a background thread, so the check and the navigation are
					// posted to the UI thread.
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							if(VerificaConexao()) {
								// Stops further ticks before navigating, so only one screen is
								// started.
								timer.cancel();
								if(ErroConexaoVideoView.erroConexao) {
									Intent myIntent = new Intent(TelaSemConexao.this, VideoViewActivity.class);
									TelaSemConexao.this.startActivity(myIntent);
									TelaSemConexao.this.finish();
								} else {
									Intent myIntent = new Intent(TelaSemConexao.this, TelaInicialPosActivity.class);
									TelaSemConexao.this.startActivity(myIntent);
									TelaSemConexao.this.finish();
								}
							}
						}
					});
				} catch(Exception e) {
				e.printStackTrace();
			   }
			}
		};
		// The first check comes after 1 s, then one every second.
		timer.scheduleAtFixedRate(tarefa, 1000, 1000);
    }
  
}
