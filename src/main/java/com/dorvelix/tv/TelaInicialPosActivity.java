/*
 * Startup screen that checks for a network, then on a worker thread reads the locally stored
 * activation code and either verifies it with the server or requests a new one, showing the ID and
 * a contact tooltip on screen. If verification returns status "1" or "2", it fetches a
 * notification. An empty notification goes straight to loading, and a non-empty one is shown in a
 * dialog whose button starts the same loading. Loading (GetCanal) downloads the playlist into the
 * static ListaCanais.Lista through a joined thread, then splits it into the static Canais and
 * UrlCanais arrays before opening VideoViewActivity. The stored code line has the form "code|pos",
 * so each reader cuts it at the first "|". Without a network the screen hands off to
 * TelaSemConexao.
 */
package com.dorvelix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TelaInicialPosActivity extends Activity {
	TextView statusCarregamento;
	private ProgressBar pb;
	private GoogleApiClient client;
	/**
	 * Channel names and their stream URLs, filled by GetCanal at the same index; being static,
	 * they are shared across instances and stay reachable after this activity finishes.
	 */
	static String[] Canais;
	static String[] UrlCanais;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.telainicialpos);
		statusCarregamento = (TextView) findViewById(R.id.status);
		boolean conectado = VerificaConexao();
		
		if (conectado) {
			// Network I/O runs on this thread, not the main one; every view change from it goes
			// through runOnUiThread or MudaStatus.
			Thread thread =  new Thread(new Runnable()
			{
				public void run()
				{
					// Returns "" when nothing is stored, which selects the request-a-new-ID branch
					// below.
					String codigoAtivacao = LerCodigoAtivacao().trim();
					final TextView msgAtivacao1 = (TextView) findViewById(R.id.mensagemCodigoAtivacao1);
					final TextView msgAtivacao2 = (TextView) findViewById(R.id.mensagemCodigoAtivacao2);
					final TextView msgAtivacao3 = (TextView) findViewById(R.id.mensagemCodigoAtivacao3);
					final TextView msgContato = (TextView) findViewById(R.id.textView8);
					
					// SE O CODIGO DE ATIVACAO ESTIVER PREENCHIDO, VERIFICAR
					// SENAO, SOLICITAR UM NOVO
					if(!codigoAtivacao.equals("")) {
						// Keeps only the text before the first "|", e.g. "12345|pos" becomes
						// "12345".
						int posFim = codigoAtivacao.indexOf("|");
						codigoAtivacao = codigoAtivacao.substring(0 , posFim);
						
						try
						{
							URL url = new URL("http://203.0.113.10/php/verificacodigoativacao_teste2.php?verificacodigoativacao=verificacodigoativacao&codigoativacao=" + codigoAtivacao);
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							InputStream ims = new BufferedInputStream(urlConnection.getInputStream());
							BufferedReader br = new BufferedReader(new InputStreamReader(ims));
							String ln = "";
							String st ="";
							while (( ln = br.readLine()) != null) {
							    st += ln;
							}
							urlConnection.disconnect();
							// Going by the branches below, aux[0] is a status; for "0", aux[1] is
							// the contact text used in the tooltip and aux[2] is the ID shown on
							// screen.
							final String[] aux= st.split("\\|");
							
								runOnUiThread(new Runnable() {
										public void run() {
											// Status "1" clears the activation prompt and contact
											// text; "0" shows the ID with a tooltip; any other
											// value leaves the screen as it is.
											if(aux[0].equals("1")) {
												msgAtivacao2.setText("");
												msgContato.setText("");
											} else if(aux[0].equals("0")) {
												msgAtivacao2.setText("ID:");
												msgAtivacao3.setText(aux[2]);
												 View yourView = findViewById(R.id.mensagemCodigoAtivacao3);
										            //Use the builder to create a tooltip
										            new SimpleTooltip.Builder(getApplicationContext())
										                    .anchorView(yourView)
										                    .text("Fale conosco para ativar! "+ aux[1])
										                    .gravity(Gravity.TOP)
										                    .animated(true)
										                    .transparentOverlay(false)
										                    .build()
										                    .show();									       	
											}
										}
								});
							   
							// Only statuses "1" and "2" go on to loading; for "0" or anything else
							// the worker ends here and the user stays on this screen.
							if(aux[0].equals("1") || aux[0].equals("2")) {
								// VERIFICAR SE HA NOTIFICACAO
								URL url2 = new URL("http://203.0.113.10/php/verificanotificacao.php?verificanotificacao");
								HttpURLConnection urlConnection2 = (HttpURLConnection) url2.openConnection();
								InputStream ims2 = new BufferedInputStream(urlConnection2.getInputStream());
								BufferedReader br2 = new BufferedReader(new InputStreamReader(ims2));
								String ln2 = "";
								String st2 ="";
								while (( ln2 = br2.readLine()) != null) {
								    st2 += ln2;
								}
								urlConnection2.disconnect();
								// An empty reply means there is no notification, so loading starts
								// at once; otherwise Popup shows the text and leaves loading to
								// its button.
								if(st2.equals("")) {
									 try
									 {						
										MudaStatus("Iniciando o App Exemplo...");
										// Fixed three-second pause while the status text is
										// visible.
										Thread.sleep(3000);
										// Blocks this worker until the playlist is downloaded and
										// parsed into Canais and UrlCanais.
										GetCanal();		
										MudaStatus("Tudo Pronto, vamos começar!");
										// Sets the channel VideoViewActivity opens first, which
										// must happen before it starts.
										VideoViewActivity.canalInicial = 2;
										Intent myIntent = new Intent(TelaInicialPosActivity.this, VideoViewActivity.class);
										TelaInicialPosActivity.this.startActivity(myIntent);
										// finish drops this screen from the back stack, so Back
										// does not return to it.
										TelaInicialPosActivity.this.finish();
									 } catch (InterruptedException e) {
										 e.printStackTrace();
									 }
								} else {
									Popup(st2, codigoAtivacao);
								}
								
							}
							
						} catch(Exception e) {
							e.printStackTrace();
						}
						
					} else {
						// SOLICITAR ID		
						String st ="";
						try
						{
							// No stored code: ask the server for one. In the reply, aux[1] is the
							// new code, which is saved and shown, and aux[0] is the contact text
							// for the tooltip. This path never loads channels, so the user stays
							// on this screen.
							URL url = new URL("http://203.0.113.10/php/solicitaativacao.php?solicitacaoAtivacao=solicitacaoAtivacao");
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							InputStream ims = new BufferedInputStream(urlConnection.getInputStream());
							BufferedReader br = new BufferedReader(new InputStreamReader(ims));
							String ln = "";							
							while (( ln = br.readLine()) != null) {
							    st += ln;
							}
							urlConnection.disconnect();
							final String[] aux = st.split("\\|");
							// Stored as "code|pos", so the next launch takes the verify branch.
							SalvaCodigoAtivacao(aux[1]);
							
								runOnUiThread(new Runnable() {
								     public void run() {
								    	 msgAtivacao2.setText("ID:");
								    	 msgAtivacao3.setText(aux[1]);
								    	 View yourView = findViewById(R.id.mensagemCodigoAtivacao3);
								            //Use the builder to create a tooltip
								            new SimpleTooltip.Builder(getApplicationContext())
								                    .anchorView(yourView)
								                    .text("Fale conosco para ativar! "+ aux[0])
								                    .gravity(Gravity.TOP)
								                    .animated(true)
								                    .transparentOverlay(false)
								                    .build()
								                    .show();
								       		
								     }
								});
							
						} catch(Exception e) {
							e.printStackTrace();
						}
					}					
				}
			});

			thread.start();
			client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		} else {
			Intent myIntent = new Intent(this, TelaSemConexao.class);
			TelaInicialPosActivity.this.startActivity(myIntent);
			TelaInicialPosActivity.this.finish();
		}
	}
	
	/**
	 * Shows the notification text in a styled dialog. The dialog is built and shown through
	 * runOnUiThread because dialogs need the UI thread. Pressing "Continuar >>" runs the same
	 * loading sequence as the empty-notification path: status text, a 3 s pause, GetCanal, then
	 * VideoViewActivity.
	 */
	public void Popup(String msg, String codigoAtivacao)
	{
		final AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.NotificacaoTheme);
		
		Thread thread =  new Thread()
		{
			public void run()
			{
				runOnUiThread(new Runnable() {
				     public void run() {
				    	 
				    	builder.setMessage(msg);					            			
						builder.setTitle("Exemplo");
						builder.setPositiveButton("Continuar >>", new DialogInterface.OnClickListener() 
						{
							   public void onClick(DialogInterface dialog, int id) 
							   {
								   // Click callbacks run on the UI thread, so the sleep and the
								   // blocking download are moved to a new thread.
								   new Thread()
								   {
									   public void run()
									   {
										   try
											{
											 	MudaStatus("Iniciando o App Exemplo...");
												Thread.sleep(3000);
												GetCanal();							
												MudaStatus("Tudo Pronto, vamos começar!");
												VideoViewActivity.canalInicial = 2;
												Intent myIntent = new Intent(TelaInicialPosActivity.this, VideoViewActivity.class);
												TelaInicialPosActivity.this.startActivity(myIntent);
												TelaInicialPosActivity.this.finish();
											} catch(Exception e) {
												e.printStackTrace();
											}
									   }
								   }.start();
							   }
						});
						AlertDialog dialog = builder.create();
						dialog.show();
				     }
				});
			}
		};
				
		thread.start();
	}
		
	/**
	 * For each playlist entry from index 2 on, downloads a PNG logo named after the channel with
	 * its spaces removed and appends a Drawable to ListaLogosCanais.imgidList. A failed download
	 * falls back to the app icon on API 21+ and to null below it. The one-second sleep per entry
	 * means this has to run off the UI thread.
	 */
	private void CarregaIconesMenu() throws InterruptedException {
		MudaStatus("Aguarde um instante...");
		String[] canais = ListaCanais.Lista.split("#");
		int qtdCanais = canais.length;
		
		// Uses the same starting offset as GetCanal, so icon i-2 lines up with Canais[i-2].
		for(int i =2; i < qtdCanais; i++){
			String nomeCanal = getNomeCanal(canais[i]).trim().replace(" ", "");  			

  			//Here we loading an image from url and convert it to Drawable format   
  			
			InputStream is = null;
  			try 
  			{
  				// The "?" is dropped because in a URL it would start the query string instead of
  				// being part of the file name.
  				if(nomeCanal.equals("COMOUSAR?")) {
  					nomeCanal = "COMOUSAR";
  				}
  			    is = (InputStream) new URL("http://203.0.113.10/logos_menu/"+ nomeCanal +".png").getContent();
  			} catch (IOException e) {
  			    e.printStackTrace();
  			}
			Thread.sleep(1000);
  			
  			Drawable d = null;
  			if(is != null) 
  				d = Drawable.createFromStream(is, "src name");
  			else {
  				// Se não carregar a imagem do canal, colocar o ícone padrão do app no lugar
  				if(Build.VERSION.SDK_INT >= 21)
                {
                    d = getResources().getDrawable(R.drawable.icone_dorvelix, getTheme());
                } else {
                    d = null;
                }
  			}
  			// Exactly one entry, possibly null, is added per channel, which keeps the list in
  			// channel order.
  			ListaLogosCanais.imgidList.add(d);
		}
	}

  	//PEGA O NOME DO CANAL
  	private String getNomeCanal(String canal)
  	{
  		int iniNome = canal.indexOf(",") + 1;
		int fimNome = canal.indexOf("http");
		String nomeCanal= canal.substring(iniNome, fimNome);
  		return nomeCanal;
  	}
  	
  	/**
  	 * Can be called from worker threads, because the text change is posted to the UI thread.
  	 */
  	public void MudaStatus(final String status) {
  		runOnUiThread(new Runnable() {
			     public void run() {
			    	 statusCarregamento.setText(status);
			     }
		});
	}
  	
  	/**
  	 * Replaces the whole file content with "code|pos"; both LerCodigoAtivacao's callers and
  	 * GetLista cut this value at the "|". Errors are only printed.
  	 */
  	public void SalvaCodigoAtivacao(String codigoAtivacao)  {
    	  
         String fileName = "config_dorvelix";
         String content = codigoAtivacao + "|" +  "pos";
         try
         {
        	 FileOutputStream outputStream;
			 outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
			 outputStream.write(content.getBytes());
			 outputStream.close();
         } catch (Exception e) {
			 e.printStackTrace();
          }
     }
  	
  	/**
  	 * Returns only the first line of the file, or "" when the file is missing or empty, so callers
  	 * test for "" instead of null.
  	 */
  	public String LerCodigoAtivacao() {
        String codigo = new String();
        try
        {
             FileInputStream inputStream = openFileInput("config_dorvelix");
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
             codigo = bufferedReader.readLine();
             inputStream.close();
        } catch (IOException e) {
             e.printStackTrace();
       }
        if(codigo == null)
             codigo = "";
        return codigo;
    }
  	
  public static class ListaLogosCanais
  {
       /**
        * Static logo list appended to by CarregaIconesMenu in playlist order.
        */
       public static ArrayList<Drawable> imgidList = new ArrayList<Drawable>();
  }
  public void GetCanal()
	{  
	  try
		{
			GetLista();
			// The pause comes after join, so the list is already complete at this point.
			Thread.sleep(1000);
		} catch(InterruptedException e) {
		  e.printStackTrace();
		}
	  String[] aux = ListaCanais.Lista.split("#");
		try 
		{
			 int cont = 0;
		     // The arrays hold two fewer than the number of pieces because indices 0 and 1 are
		     // skipped; with fewer than two pieces the size is negative, the allocation throws,
		     // and the catch below rethrows it.
		     Canais = new String[aux.length - 2];
		     UrlCanais = new String[aux.length - 2];
		     for(int i = 2; i<aux.length; i++)
		     {
		    	 String[] aux2 = aux[i].split("http");	     	 
		    	 int pos = aux2[0].indexOf(',');
		    	 Canais[cont] = aux2[0].substring(pos + 1);
		    	 UrlCanais[cont] = "http" + aux2[1];
		    	 cont = cont + 1;
		     }     		    	     
		}catch (Exception e) {
		     throw new IllegalStateException(e);
		}
	  
	}
  
public static class ListaCanais {
	 	public static String Lista = "";
	}
   
 /**
  * Downloads the playlist for the stored code, which is sent as both username and password, into
  * ListaCanais.Lista. The lines are joined with no separator, so entries can only be told apart
  * later by "#". The download runs on a new thread, but join blocks the caller until it ends, so
  * this must not be called from the UI thread.
  */
 private void GetLista() throws InterruptedException
 { 
	 Thread t =  new Thread(new Runnable()
	 {
         public void run()
         {
         	
         	try
         	{
         				
         				String codigoAtivacao = LerCodigoAtivacao();
     					int posFim = codigoAtivacao.indexOf("|");
     					codigoAtivacao = codigoAtivacao.substring(0 , posFim);
             			// Reset before the download, so a failed fetch leaves "" or a partial list
             			// instead of a previous one.
             			ListaCanais.Lista = "";
             			try
             			{
             				URL url = new URL("http://203.0.113.10:8555/get.php?username=" + codigoAtivacao + "&password=" + codigoAtivacao + "&type=m3u&output=mpegts");
             				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
             				InputStream ims = new BufferedInputStream(urlConnection.getInputStream());
             				BufferedReader br = new BufferedReader(new InputStreamReader(ims));
             				String ln = "";
             				while (( ln = br.readLine()) != null) {
             					ListaCanais.Lista = ListaCanais.Lista + ln;
             				}
             				urlConnection.disconnect();
             			} catch(Exception e) {
             				e.printStackTrace();
             			}
         		} catch(Exception e){
                 e.printStackTrace();
         		}
         }
});
	 
	t.start();
	t.join();
}
 
/**
 * True only when an active network exists and reports itself both available and connected.
 */
public boolean VerificaConexao() {
 	boolean conectado;
     ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
     if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable()&& conectivtyManager.getActiveNetworkInfo().isConnected())
     {			conectado = true;
     } else {
    	 	conectado = false;
     }
     	return conectado;
}
/**
 * Same pattern as LerCodigoAtivacao for another file: returns its first line, or "" when the file
 * is missing or empty.
 */
public String LerProvedor() {
   	String nome = new String();
   	
    try
    {
       	FileInputStream inputStream = openFileInput("config_provedor");
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
        nome = bufferedReader.readLine();
        inputStream.close();
    } catch (IOException e) {
       	e.printStackTrace();
    }
    
    if(nome == null) {
      	 nome = "";
    }
       	 
    return nome;
}

  @Override
  public void onStart() {
      super.onStart();

      // Starts app-indexing of this screen as a view action; onStop ends it with an identical
      // Action and then disconnects the client.
      client.connect();
      Action viewAction = Action.newAction(
              Action.TYPE_VIEW,
              "TelaInicial Page",
              Uri.parse("http://host/path"),
              Uri.parse("android-app://com.dorvelix.tv/http/host/path")
      );
      AppIndex.AppIndexApi.start(client, viewAction);
  }

  @Override
  public void onStop() {
      super.onStop();

      Action viewAction = Action.newAction(
              Action.TYPE_VIEW,
              "TelaInicial Page",
              Uri.parse("http://host/path"),
              Uri.parse("android-app://com.dorvelix.tv/http/host/path")
      );
      AppIndex.AppIndexApi.end(client, viewAction);
      client.disconnect();
  }
}
