/*
 * Startup screen that checks the network, then runs the activation and channel-loading sequence on
 * a background thread; with no network it opens TelaSemConexao instead. With no stored code it
 * asks the server for a new one, saves it and shows it with a contact tooltip. With a stored code
 * it asks the server for its status: "0" shows the code and contact text, while "1" or "2" fetches
 * a notification. An empty notification, or pressing Continuar in the notification dialog,
 * downloads the channel list, parses it into the static arrays and opens VideoViewActivity.
 */
package com.fennozo.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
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
	
	/**
	 * Status line under the spinner, written only through MudaStatus so background threads can
	 * update it.
	 */
	TextView statusCarregamento;
	private ProgressBar pb;
	/**
	 * Parallel arrays filled by GetCanal: entry i of Canais is a channel name and entry i of
	 * UrlCanais is its stream address.
	 */
	static String[] Canais, UrlCanais;
	
	/**
	 * Holds the raw channel list text from GetLista in a static field, so it is shared across
	 * instances and kept between calls.
	 */
	public static class ListaCanais {
        public static String Lista = "";
    }
	
	/**
	 * Logos added by CarregaIconesMenu in the same order as the channel entries, with null or a
	 * fallback icon when a download fails.
	 */
	public static class ListaLogosCanais {
        public static ArrayList<Drawable> imgidList = new ArrayList<Drawable>();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Android requires window features to be requested before setContentView, so these calls
		 // must stay above it.
		 requestWindowFeature(Window.FEATURE_PROGRESS);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		setContentView(R.layout.telainicialpos);  
		
		pb = (ProgressBar) findViewById(R.id.pbLoading);
		statusCarregamento = (TextView)findViewById(R.id.status);		
		boolean conectado = VerificaConexao();
		
				// verifica se está conectado
				if (conectado)
				{
					// Network calls cannot run on Android's main thread, so the whole check runs
					// here and touches views only through runOnUiThread.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							
							//Verifica se ja tem o código de ativação.
							String codigoAtivacao = LerCodigoAtivacao().trim();
							final TextView view = (TextView)findViewById(R.id.mensagemCodigoAtivacao1);
							final TextView mensagemCodigoAtivacao2 = (TextView)findViewById(R.id.mensagemCodigoAtivacao2);
							final TextView mensagemCodigoAtivacao3 = (TextView)findViewById(R.id.mensagemCodigoAtivacao3);
							final TextView msgContato = (TextView)findViewById(R.id.textView8);
							// LerCodigoAtivacao returns an empty string when the config file is
							// missing or empty, which selects the request-a-new-code branch below.
							if (!codigoAtivacao.equals("")){
								runOnUiThread(new Runnable() { public void run() { pb.setVisibility(ProgressBar.VISIBLE); } });
								// The saved value has the form "code|pos" from
								// SalvaCodigoAtivacao; for "ABC|pos", posFim is 3 and the
								// substring is "ABC".
								int posFim = codigoAtivacao.indexOf("|");							
								codigoAtivacao = codigoAtivacao.substring(0, posFim); // retirar o pos
											try {
												//Verifica se o código já foi ativado.
												URL url = new URL("http://tv.provider.example/php/verificacodigoativacao_teste2.php?verificacodigoativacao=verificacodigoativacao&codigoativacao=" +codigoAtivacao);
												
												HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

												InputStream in = new BufferedInputStream(urlConnection.getInputStream());

												BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

												// Response lines are joined with no separator, so a
												// multi-line reply becomes one string before
												// splitting.
												String corpo = "";
												String s = "";
												while ((s = buffer.readLine()) != null)
													corpo += s;

												urlConnection.disconnect();
												// split takes a regular expression, so the pipe is
												// escaped; field 0 is the status, field 1 the
												// contact text and field 2 the code.
												final String[] aux = corpo.split("\\|");
												
												runOnUiThread(new Runnable() {
													   public void run() {
														  
														   // Status "1" clears the ID and contact labels, and
														   // "0" shows the code with a contact tooltip. Any
														   // other status, including "2", leaves the labels
														   // unchanged.
														   if (aux[0].equals("1")){
															   mensagemCodigoAtivacao2.setText(""); 
															   msgContato.setText(""); 
														   }
														   else if (aux[0].equals("0"))
														   {
															   mensagemCodigoAtivacao2.setText("ID:"); 
															   mensagemCodigoAtivacao3.setText(aux[2]);
															   View yourView = findViewById(R.id.mensagemCodigoAtivacao3);
															   SimpleTooltip tooltip = new SimpleTooltip.Builder(getApplicationContext())
															     .anchorView(yourView)
															     .text("Fale conosco para ativar! " + aux[1])
															     .gravity(Gravity.TOP)
															     .animated(true)
															     .transparentOverlay(false)
															     .build();
															   tooltip.show();
														   }
	
														   }
													  });
												
												 // Only statuses "1" and "2" continue to the
												 // notification check; "0" stops here with the
												 // spinner still showing.
												 if (aux[0].equals("1") || aux[0].equals("2")){
													 
														try {
															  HttpURLConnection urlConnection3 = null;

															 URL url3 = new URL("http://tv.provider.example/php/verificanotificacao.php?verificanotificacao");

																urlConnection3 = (HttpURLConnection) url3.openConnection();

																InputStream in3 = new BufferedInputStream(urlConnection3.getInputStream());

																BufferedReader buffer3 = new BufferedReader(new InputStreamReader(in3));

																String corpo3 = "";
																String s3 = "";
																while ((s3 = buffer3.readLine()) != null)
																	corpo3 += s3;

																urlConnection3.disconnect();

																// An empty notification body starts loading at once;
																// otherwise Popup shows the text and loading waits
																// for the dialog button.
																if (corpo3.equals(""))
																{
																	try {
																		runOnUiThread(new Runnable() { public void run() { pb.setVisibility(ProgressBar.VISIBLE); } });
																		MudaStatus("Iniciando o Orbita TV...");
																		// Keeps the status text on screen for three seconds
																		// before the blocking channel download begins.
																		Thread.sleep(3000);
																		// Blocks this background thread until the channel
																		// list is downloaded and parsed into Canais and
																		// UrlCanais.
																		GetCanal();
																		MudaStatus("Tudo Pronto, vamos começar!");
																		// Set before startActivity so the value is already
																		// in place when VideoViewActivity starts.
																		VideoViewActivity.canalInicial = 2;
																		Intent myIntent = new Intent(TelaInicialPosActivity.this, VideoViewActivity.class);
																		TelaInicialPosActivity.this.startActivity(myIntent);										
																		// Removes this screen from the back stack, so Back
																		// from the player does not return to it.
																		finish();
																	} catch (InterruptedException e) {
																		e.printStackTrace();																		
																	}
																	
																}
																else															
																	Popup(corpo3, codigoAtivacao);																	
					
														} catch (Exception e) {
															e.printStackTrace();
														}
												}		
												
											} 
											catch (Exception e) {
												e.printStackTrace();
												}								
	
								
							}
							else{
								// No stored code: request one from the server, whose reply has the
								// contact text in field 0 and the new code in field 1.
								String corpo = "";
								try {
									URL url = new URL("http://tv.provider.example/php/solicitaativacao.php?solicitacaoAtivacao=solicitacaoAtivacao");

									HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

									InputStream in = new BufferedInputStream(urlConnection.getInputStream());

									BufferedReader buffer = new BufferedReader(new InputStreamReader(in));									
									String s = "";
									while ((s = buffer.readLine()) != null)
										corpo += s;

									urlConnection.disconnect();									
									
									final String[] aux2 = corpo.split("\\|");
									// Saved before it is displayed, so the next launch takes the
									// stored-code path and checks its status.
									SalvaCodigoAtivacao(aux2[1]);
									
									runOnUiThread(new Runnable() {
										   public void run() {
											   mensagemCodigoAtivacao2.setText("ID:"); 
											   mensagemCodigoAtivacao3.setText(aux2[1]); 
											   View yourView = findViewById(R.id.mensagemCodigoAtivacao3);
											   SimpleTooltip tooltip = new SimpleTooltip.Builder(getApplicationContext())
											     .anchorView(yourView)
											     .text("Fale conosco para ativar! " + aux2[0])
											     .gravity(Gravity.TOP)
											     .animated(true)
											     .transparentOverlay(false)
											     .build();
											   
											   tooltip.show();
		
											   }
										  });	
									
								} catch (Exception e) {
									e.printStackTrace();								
								}
								
							}							
						}
					});
					thread.start();
	
					 // Built only on the connected path. On the offline path finish() is called
					 // inside onCreate, so Android skips onStart and onStop and the null client is
					 // never used.
					 client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
				 }
				else
				{
					Intent myIntent = new Intent(TelaInicialPosActivity.this, TelaSemConexao.class);
					TelaInicialPosActivity.this.startActivity(myIntent);
					finish();
				}		
	}
	
	/**
	 * Creates the builder on the calling thread and builds and shows the dialog on the UI thread.
	 * The button's handler starts another thread because GetCanal blocks and sleeps.
	 */
	public void Popup(final String msg, final String codigoAtivacao) {
		 final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NotificacaoTheme);

		  new Thread() {
		    public void run() {      
		      runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		          builder.setMessage(msg);
		          builder.setTitle("Orbita TV");
		          builder.setPositiveButton("Continuar >>", new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int id) {

														// Runs inside a click handler, which is already on
														// the UI thread, so the spinner can be set directly
														// here.
														pb.setVisibility(ProgressBar.VISIBLE);
														new Thread() {
															public void run() {
																try {
																	MudaStatus("Iniciando o Orbita TV...");
																	Thread.sleep(3000);
																	GetCanal();
																	MudaStatus("Tudo Pronto, vamos começar!");
																	VideoViewActivity.canalInicial = 2;
																	Intent myIntent = new Intent(TelaInicialPosActivity.this, VideoViewActivity.class);
																	TelaInicialPosActivity.this.startActivity(myIntent);										
																	finish();
																} catch (Exception e) {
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
		  }.start();   
		}
	
	/**
	 * Downloads one menu logo per channel entry, starting at index 2 like GetCanal and pausing one
	 * second per entry. It must run off the UI thread because of the network calls and sleeps.
	 */
	private void CarregaIconesMenu() throws InterruptedException{
		MudaStatus("Aguarde um instante...");
		String[] canais = ListaCanais.Lista.split("#");

		String nomeCanal = "";
		for (int i = 2; i < canais.length; i++) {
			nomeCanal = getNomeCanal(canais[i]).trim().replace(" ", "");

			InputStream is = null;
			try {
				// A '?' would start the query part of the URL, so this name is requested without
				// it.
				if (nomeCanal.equals("COMOUSAR?"))
					nomeCanal = "COMOUSAR";
				is = (InputStream) new URL("http://tv.provider.example/logos_menu/" + nomeCanal + ".png").getContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Thread.sleep(1000);
			
			if (is != null) {
				Drawable d = Drawable.createFromStream(is, "src name");
				ListaLogosCanais.imgidList.add(d);
			} else {
				Drawable d = null;
				// The bundled fallback icon is loaded only on API 21 and above; older versions add
				// null to keep the list aligned with the channels.
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					d = getResources().getDrawable(R.drawable.icone_fennozo, getTheme());
				}
				ListaLogosCanais.imgidList.add(d);
			}
		}
	}
	
	private String getNomeCanal(String canal) {
		int iniNome = canal.indexOf(",") + 1;
		int fimNome = canal.indexOf("http");
		String nomeCanal = canal.substring(iniNome, fimNome);

		return nomeCanal;
	}
	
	/**
	 * Can be called from any thread, because the text is set through runOnUiThread.
	 */
	public void MudaStatus(final String status){
		
		runOnUiThread(new Runnable() {			   
			   public void run() {
				    statusCarregamento.setText(status);
				   }
			  });
		
	}
	
	/**
	 * Overwrites the private config file with "code|pos", the format LerCodigoAtivacao and the
	 * substring steps above expect. Write errors are only printed.
	 */
	public void SalvaCodigoAtivacao(String codigoAtivacao){
		String FILENAME = "config_fennozo";
		String string = codigoAtivacao + "|pos";
		
	try {
			FileOutputStream outputStream;

			 outputStream = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			 outputStream.write(string.getBytes());
			 outputStream.close();
		 }
		catch(Exception e){
			
			e.printStackTrace();
		    } 
	}

	/**
	 * Reads only the first line. A missing file raises FileNotFoundException, which is an
	 * IOException, so the result falls back to "".
	 */
	public String LerCodigoAtivacao(){
		
		String codigo = new String();
		
	    try {	    	
	    	
	    	 FileInputStream inputStream = this.openFileInput("config_fennozo");

	    	 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	         BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

	         codigo = bufferedReader.readLine();
	         inputStream.close();
	    } catch (IOException e) {
	    	e.printStackTrace();     
	    }
	    
	    if (codigo == null)
	    	codigo = "";
	    
	    return codigo;		
	}
	
	/**
	 * Must be called off the UI thread, since GetLista joins a network thread. A malformed list
	 * makes it throw IllegalStateException.
	 */
	public void GetCanal(){
		
		try {
			
			GetLista();
			
			Thread.sleep(1000);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		String[] aux = ListaCanais.Lista.split("#");
		
		try{
			
			Canais = new String[aux.length - 2];
			UrlCanais = new String[aux.length - 2];			
			
			int cont = 0;
			for (int i= 2; i < aux.length;i++)
			{
				
				String[] aux2 = aux[i].split("http");
				
				int pos = aux2[0].indexOf(',');			
				Canais[cont] = aux2[0].substring(pos + 1);
				// split removes the "http" it matched, so it is added back. An entry with no
				// "http" has no aux2[1], and that ends up in the IllegalStateException below.
				UrlCanais[cont] = "http" + aux2[1];	
				cont++;
			}
			
		}
		catch(Exception e){
		  
		   throw new IllegalStateException(e);
		  
		}

	}
	
	/**
	 * Starts the download thread and joins it at once, so the caller waits until ListaCanais.Lista
	 * is filled or the download fails.
	 */
	private void GetLista() throws InterruptedException {
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					String codigoAtivacao = LerCodigoAtivacao();
					int posFim = codigoAtivacao.indexOf("|");							
					codigoAtivacao = codigoAtivacao.substring(0, posFim); // retirar o pos
					// Cleared before the request, so a failed download leaves an empty or partial
					// list rather than the previous one.
					ListaCanais.Lista = "";
					try {	
						
						// The stored activation code, without its "|pos" suffix, is used as both
						// username and password.
						URL url = new URL("http://tv.provider.example:8555/get.php?username=" + codigoAtivacao + "&password=" + codigoAtivacao + "&type=m3u&output=mpegts");
						 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						 InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						 BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			
						 
						 String s = "";
						 // Lines are appended with no separator, which is why GetCanal splits on
						 // '#' and "http" rather than on line breaks.
						 while ((s = buffer.readLine()) != null)
							 ListaCanais.Lista += s;
			
						 urlConnection.disconnect();									
						 
					}
					catch (Exception e) {
						e.printStackTrace();								
					}

				} 
				catch (Exception e) {
					e.printStackTrace();								
				}	

				
			}
		});
		thread.start();
		thread.join();
	}
	
	/**
	 * True only when there is an active network that reports itself both available and connected.
	 */
	public boolean VerificaConexao()
	{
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
	
	/**
	 * Same read pattern as LerCodigoAtivacao, for the provider name file; gives "" when the file
	 * is missing or empty.
	 */
	public String LerProvedor(){
		
		String nome = new String();
		try {
			 
			 FileInputStream inputStream = this.openFileInput("config_provedor");
	

	         InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	         BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        
	         nome = bufferedReader.readLine();
	         inputStream.close();
	    } catch (IOException e) {
	    	e.printStackTrace();     
	    }		 			 
		
		 if (nome == null)
			 nome ="";
		
		 return nome;
	}
	
	private GoogleApiClient client;
	
	 /**
	  * Starts the App Indexing view action; onStop ends the same action before disconnecting the
	  * client.
	  */
	 @Override
	 public void onStart() {
	  super.onStart();

	  client.connect();
	  Action viewAction = Action.newAction(
	      Action.TYPE_VIEW,
	      "TelaInicial Page",
	      Uri.parse("http://host/path"),
	      Uri.parse("android-app://com.fennozo.tv/http/host/path")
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
	      Uri.parse("android-app://com.fennozo.tv/http/host/path")
	  );
	  // The action is ended while the client is still connected, so this call must stay before
	  // disconnect.
	  AppIndex.AppIndexApi.end(client, viewAction);
	  client.disconnect();
	 }

}
