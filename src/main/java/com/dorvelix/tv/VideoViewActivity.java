/*
 * Runs a full-screen TV player. It picks a channel list by activation type, plays the chosen entry
 * in a looping ExoPlayer source, and overlays a programme guide fetched over HTTP. Each entry in
 * canais holds a name after its first comma and a stream URL starting at "http". Channel changes
 * come from D-pad keys, typed digits, swipes, the long-press or centre-key menu and the delete
 * key. Each of these sets canalInicial, VideoURL and nome_Canal, then calls rodaStreaming, which
 * re-prepares the player and refreshes the guide. Timers hide the guide bar after five seconds and
 * check once a second for a scheduled programme. The last channel and the schedule are stored in
 * app-private files.
 */
package com.dorvelix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.v4.view.GestureDetectorCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the gesture listener so mDetector, built with this activity as its callback, can
 * deliver fling and long-press events to the methods below.
 */
public class VideoViewActivity extends Activity implements GestureDetector.OnGestureListener{

    private static final String TAG = "VideoViewActivity";
    private SimpleExoPlayer player;
    /**
     * Holds the listener currently attached to the player, so rodaStreaming can remove it before
     * attaching a new one. Without that removal, every channel change would add another error
     * handler to the same player.
     */
    private ExoPlayer.EventListener ouvinte;
    private SimpleExoPlayerView simpleExoPlayerView;
    private GestureDetectorCompat mDetector;
    AlertDialog alerta;
    private ProgressBar pb;
    private AudioManager audio;
    // Progress Dialog
    ProgressDialog pDialog;
    int progresso;

    TextView epgnrnomecanal,epgprog1,epgprog2,epgnrnomecanalsinopse;
    TextView epgprog1sinopse,epgprog2sinopse,sinopse1,sinopse2;
    TextView list_text_view,labelCanal;
    VideoView videoview,videoview2;
    ViewFlipper viewFlipper;
    Animation slide_in_up, slide_out_up, slide_in_down, slide_out_down;
    ImageView imgepg,imglogoepg,imgsinopse,imglogoepgsinopse;
    /**
     * Index into canais of the channel now playing. The menu maps list position p to index p + 2.
     * Being static, it keeps its value across instances of this activity within the same process,
     * for example after returning from TelaSemConexao.
     */
    public static int canalInicial;
    /**
     * Countdown for AtualizaTempo. Starting at 7 and losing one per call, it reaches 0 on the
     * seventh call, which is when TimerTutorial hides the tutorial image.
     */
    int segundos = 7;
    int segundosEpg=5;
    /**
     * The channel list split on "#". Entries containing "http" are playable channels. The menu and
     * the start-up code treat index 2 as the first channel.
     */
    String [] canais;
    /**
     * Digits typed on the remote, at most four, kept until the two-second timer in onKeyDown hands
     * them to mudaCanal, which clears them.
     */
    String numeroCanal = "";
    /**
     * One-element final arrays let the anonymous Runnable classes on worker threads append to a
     * string held by the activity.
     */
    final String[] response = {""};
    final String[] responseEpg = {""};
    String VideoURL = "";
    Handler mHandler = new Handler();
    /**
     * Records the direction of the last swipe: '+' for forward and '-' for back.
     */
    Character flagControlaCanais = '+';
    /**
     * Hides the guide bar via RemindTask. A cancelled Timer rejects new tasks, so every channel
     * change cancels it and creates a fresh one before scheduling.
     */
    Timer timerEpg = new Timer();
    Timer timer_agendamento = new Timer();
    String nome_Canal="";
    /**
     * Menu icons in channel order, filled on a worker thread by CarregaIconesMenu. ControlaMenu
     * uses them only once there is one icon for every channel name.
     */
    ArrayList<Drawable> imgidList= new ArrayList<Drawable>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Window features must be requested before setContentView is called, so these calls stay
        // ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Replaces the main thread's StrictMode policy with one that permits all operations,
        // including disk and network access on that thread.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the navigation bar along with the fullscreen flag so the video covers the whole
        // display.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.exoplayer);

        imgepg = (ImageView)findViewById(R.id.imgepg);
        imglogoepg = (ImageView)findViewById(R.id.imglogoepg);
        epgnrnomecanal = (TextView)findViewById(R.id.nr_nome_canal);
        epgprog1 = (TextView)findViewById(R.id.prog1);
        epgprog2 = (TextView)findViewById(R.id.prog2);
        imgsinopse = (ImageView)findViewById(R.id.imgsinopse);
        imglogoepgsinopse = (ImageView)findViewById(R.id.imglogoepgsinopse);
        epgnrnomecanalsinopse = (TextView)findViewById(R.id.nr_nome_canal_sinopse);
        epgprog1sinopse = (TextView)findViewById(R.id.prog1sinopse);
        epgprog2sinopse = (TextView)findViewById(R.id.prog2sinopse);
        sinopse1= (TextView)findViewById(R.id.sinopse1);
        sinopse2= (TextView)findViewById(R.id.sinopse2);

        // The synopsis panel starts hidden. DPAD_RIGHT reveals it and copies in the guide bar's
        // contents.
        imgsinopse.setVisibility(View.INVISIBLE);
        imglogoepgsinopse.setVisibility(View.INVISIBLE);
        epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
        epgprog1sinopse.setVisibility(View.INVISIBLE);
        epgprog2sinopse.setVisibility(View.INVISIBLE);
        sinopse1.setVisibility(View.INVISIBLE);
        sinopse2.setVisibility(View.INVISIBLE);

        Handler mainHandler = new Handler();
        // Adaptive track selection uses the bandwidth meter's estimates to choose among video
        // tracks of differing bitrate.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
            new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
            new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(VideoViewActivity.this, trackSelector, loadControl);
        simpleExoPlayerView = new SimpleExoPlayerView(this);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // On-screen playback controls are disabled. Control comes only from keys and gestures
        // handled in this class.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        labelCanal = (TextView)findViewById(R.id.labelCanal);
        labelCanal.setVisibility(View.INVISIBLE);

        // The activation file holds "code|type" on its first line. An empty result means there is
        // no activation, and the trial list is used instead.
        String codigo = LerCodigoAtivacao();

        if(codigo.equals("")){

            canais =  DegustacaoActivity.ListaCanais.Lista.split("#");
        }
        else {
            // The part after "|" chooses which screen's static list supplies the channels: "pos",
            // "pre" or "cre". For example, "ABC123|pre" selects the TelaInicialActivity list.
            String[] aux = codigo.split("\\|");

            if (aux[1].equals("pos")) {

                canais = TelaInicialPosActivity.ListaCanais.Lista.split("#");
            }
            else if (aux[1].equals("pre")) {
                canais = TelaInicialActivity.ListaCanais.Lista.split("#");
            }
            else if (aux[1].equals("cre")) {
                canais = CartaoCreditoActivity.ListaCanais.Lista.split("#");
            }
        }

        try {
            // Blocks the UI thread for one second before the starting channel is chosen.
            Thread.sleep(1000);

            // After the no-connection screen, play the channel that failed rather than the first
            // one. Clearing the flag makes the next normal start begin from canais[2].
            if(TelaSemConexao.ErroConexaoVideoView.erroConexao){
                VideoURL = TelaSemConexao.ErroConexaoVideoView.VideoUrl;
                nome_Canal = TelaSemConexao.ErroConexaoVideoView.NomeCanal;
                TelaSemConexao.ErroConexaoVideoView.erroConexao = false;
            }
            else {

                VideoURL = getUrlCanal(canais[2]);
                nome_Canal = getNomeCanal(canais[2]);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TextView v = ((TextView) findViewById(R.id.labelNomeCanal));
        // The guide bar is hidden five seconds after start-up.
        timerEpg.schedule(new RemindTask(), 5000);

        //Menu
        new Thread(LoadMenu).start();

        rodaStreaming();

        if(!codigo.equals("")) {

            // Splits the activation line at its first "|". For "ABC123|pre", finalCodigo is
            // "ABC123" and tipoAtivacao is "pre", with any spaces removed from the type.
            int posFim = codigo.indexOf("|");
            String tipoAtivacao = codigo.substring(posFim + 1).replace(" ", "");
            String finalCodigo = codigo.substring(0, posFim);

            // On a worker thread, asks the validity service for the expiry of "pre" and "cre"
            // activations and makes no request for "pos". Every line of the reply is appended to
            // response[0], which then becomes the window title.
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    try {
                        URL url = null;

                        if (tipoAtivacao.equals("pre")) {

                            url = new URL("http://203.0.113.10/php/prepago/app/verificavalidade.php?getexpiracao=getexpiracao&codigo=" + finalCodigo);

                        } else if (tipoAtivacao.equals("cre")) {

                            url = new URL("http://203.0.113.10/php/prepago/app/verificavalidade.php?getexpiracaocre=getexpiracaocre&codigo=" + finalCodigo);

                        }
                        
                        if (!tipoAtivacao.equals("pos")) {

                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                            String s;
                            while ((s = buffer.readLine()) != null) response[0] += s;
                            urlConnection.disconnect();
                            setTitle(response[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        }

        // Touch events reach this detector through onTouchEvent, and it calls back into the
        // gesture methods of this class.
        mDetector = new GestureDetectorCompat(this,this);

        // Starts the schedule check one second after launch and repeats it every second until
        // onDestroy cancels the timer.
        timer_agendamento.scheduleAtFixedRate(timerTask_agendamento, 1000, 1000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        // Releases the player and stops both timers, so no timer task posts UI work after the
        // activity has been destroyed.
        player.release();
        timerEpg.cancel();
        timer_agendamento.cancel();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()...");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
    }

    /**
     * Runs the icon download off the UI thread, because CarregaIconesMenu makes one HTTP request
     * per channel.
     */
    private Runnable LoadMenu = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            CarregaIconesMenu();
        }
    };
    /**
     * Builds the channel picker. Names come from every entry except empty ones and the playlist
     * header entry. The slow notification request runs on a worker thread, and the dialog itself
     * is built on the UI thread afterwards.
     */
    private void ControlaMenu()
    {
        ArrayList<String> itensList = new ArrayList<String>();

        for (String iten : canais) {
            // Skips empty entries and the playlist header line, so the list shows only channel
            // names.
            if (!iten.equals("") && !iten.equals("EXTM3U Albdroid TV")) {
                itensList.add(getNomeCanal(iten));
            }
        }
        Drawable[] imgid = imgidList.toArray(new Drawable[imgidList.size()]);
        String[] itens = itensList.toArray(new String[itensList.size()]);

        ListAdapter adapter;

        // Icons arrive asynchronously. Until CarregaIconesMenu has added one for each name, the
        // counts differ and a text-only adapter is used. For canais = ["", header, A, B], both
        // counts become 2 once loading ends.
        if (imgid.length == itens.length) {
            adapter = new CustomListAdapter(this, itens, imgid);
        } else {
             adapter = new ArrayAdapter<String>(this, R.layout.itens_menu, R.id.Itemname, itens);
        }

        new Thread(new Runnable() {
            public void run() {

                String response2 = "";
                String expiracao = "";

                //Notification
                try {
                    // The notification service is queried with the activation line read from the
                    // file. A non-empty reply is shown as the menu title with a warning icon.
                    URL url = new URL("http://203.0.113.10/php/verificanotificacaocliente.php?verificanotificacaocliente=verificanotificacaocliente&token=" + LerCodigoAtivacao());

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;
                    while ((s = buffer.readLine()) != null) response2 += s;
                    urlConnection.disconnect();
                    expiracao = response2;

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                final String aviso = expiracao;
                runOnUiThread(new Runnable() {
                    public void run() {

                        //Menu
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this,R.style.MenuTheme);

                        if(!aviso.equals("")) {
                            builder.setTitle(aviso);
                            builder.setIcon(R.drawable.icone_alerta);
                        }

                        // Checks list item canalInicial - 2, because list position 0 corresponds
                        // to canais[2]. A pick at position which maps back to index which + 2; at
                        // canalInicial 5, item 3 is highlighted.
                        builder.setSingleChoiceItems(adapter,canalInicial-2, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {

                                canalInicial = which + 2;
                                String canal = getNomeCanal(canais[canalInicial]);

                                //Click Duplo para abrir a grade da EPG...
                                if (DoubleClick.Canal.equals(canal) && DoubleClick.vezes > 0) {

                                    // Picking the channel that was last chosen from this menu
                                    // opens the schedule grid instead of retuning. Because vezes
                                    // only ever grows, after the first pick this test comes down
                                    // to name equality.
                                    GradeEpg();

                                } else {

                                    // Saves the outgoing channel before its fields are
                                    // overwritten, so the delete key can switch back to it.
                                    SalvaUltimoCanal(nome_Canal,VideoURL);

                                    VideoURL = getUrlCanal(canais[canalInicial]);
                                    nome_Canal = getNomeCanal(canais[canalInicial]);

                                    TextView v = ((TextView) findViewById(R.id.labelNomeCanal));
                                    GetEpg();
                                    timerEpg.cancel();
                                    timerEpg = new Timer();
                                    timerEpg.schedule(new RemindTask(), 5000);

                                    // One channel, identified by its name with spaces removed,
                                    // goes through the password dialog instead of playing at once.
                                    // VideoURL and nome_Canal are already switched at this point,
                                    // so a correct password plays it directly.
                                    if(nome_Canal.trim().replace(" ","").equals("SEXPRIVEHD")){
                                        PopupCanalBloqueado();
                                    }
                                    else {
                                        rodaStreaming();
                                    }

                                    // Remembers this pick, so choosing the same channel again from
                                    // the menu opens the guide grid.
                                    DoubleClick.Canal = nome_Canal;
                                    DoubleClick.vezes += 1;
                                }
                            }
                        });
                        alerta = builder.create();

                        alerta.getListView().setSelector(R.color.item_color_menu);
                        alerta.show();

                        // Anchors the menu on the left at 40% of the visible frame's width. A
                        // 1920-pixel-wide frame gives 768 pixels.
                        alerta.getWindow().setGravity(Gravity.LEFT);

                        //Ajusta o tamanho conforme a resolucao
                        Rect displayRectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        alerta.getWindow().setLayout((int) (displayRectangle.width() * 0.4f), alerta.getWindow().getAttributes().height);
                    }
                });
            }
        }).start();

    }

    //Icones do Menu Tv
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void CarregaIconesMenu(){

        // Downloads one icon per entry from index 2 onward, in order, so icon i lines up with menu
        // name i. getDrawable with a theme needs API 21, which is why the method is annotated.
        int qtdCanais = canais.length;

        for (int i = 2; i < qtdCanais; i++) {

            String nomeCanal = getNomeCanal(canais[i]).trim().replace(" ", "");

            InputStream is = null;

            try {

                is = (InputStream) new URL("http://203.0.113.10/logos_menu/" + nomeCanal + ".png").getContent();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // is stays null only when the fetch threw. In that case the bundled icon is added, so
            // the list still gets one drawable for that entry.
            if(is!=null) {
                Drawable d = Drawable.createFromStream(is, "src name");
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                imgidList.add(d);
            }
            else{

                Drawable d = getResources().getDrawable(R.drawable.icone_dorvelix, getTheme());
                imgidList.add(d);
            }

        }
    }

    /**
     * Asks for a numeric code before playing the locked channel. On a mismatch only a toast is
     * shown, and the player keeps its previous source.
     */
    private void PopupCanalBloqueado() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Canal Bloqueado");
        alertDialog.setMessage("Entre com a Senha!");

        final EditText input = new EditText(this);

        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Masks the typed characters as password dots.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    if(input.getText().toString().equals("6969")){

                        rodaStreaming();

                    }else{
                        Toast.makeText(getApplicationContext(), "Senha Inv\u00e1lida!", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
            });

        alertDialog.setNegativeButton("Cancelar",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // UP moves to the next index. Past the end, it wraps to the first entry containing "http".
        // With 10 entries and canalInicial at 9, the index becomes 10, which is at least 10, so
        // getCanalIni is used.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            canalInicial = canalInicial + 1;

            if (canalInicial < canais.length) {

                SalvaUltimoCanal(nome_Canal,VideoURL);

                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal =getNomeCanal(canais[canalInicial]);


            } else if (canalInicial >= canais.length) {

                SalvaUltimoCanal(nome_Canal,VideoURL);

                canalInicial = getCanalIni(canais);
                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal =getNomeCanal(canais[canalInicial]);

            }

            // A cancelled Timer cannot be reused, so a new one is created to restart the
            // five-second hide of the guide bar.
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new RemindTask(), 5000);

            rodaStreaming();

            // Consumes UP here. The DOWN branch does not return, so it continues on to the later
            // checks, the digit timer and super.onKeyDown.
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            canalInicial = canalInicial - 1;

            // DOWN below the first channel index wraps to the last element of canais.
            if (canalInicial >= getCanalIni(canais)) {

                SalvaUltimoCanal(nome_Canal,VideoURL);

                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal =getNomeCanal(canais[canalInicial]);

            } else if (canalInicial < getCanalIni(canais)) {

                SalvaUltimoCanal(nome_Canal,VideoURL);

                canalInicial = canais.length - 1;
                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal =getNomeCanal(canais[canalInicial]);

            }

            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new RemindTask(), 5000);

            rodaStreaming();

        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            ControlaMenu();

        }

        // Volume keys adjust the music stream and show the system volume panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
        }

        // The delete key swaps the current channel with the saved one. Saving first and then
        // loading means repeated presses toggle between two channels. canalInicial is left
        // unchanged, so UP and DOWN continue from the old index.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            // If the file does not exist yet, an empty string comes back. It splits into a single
            // element, so no swap happens.
            String[] aux = LerUltimoCanal().split("\\|");

            //Só alterna se já existir um último canal salvo
            if (aux.length > 1) {

                SalvaUltimoCanal(nome_Canal, VideoURL);

                VideoURL = aux[1];
                nome_Canal = aux[0];

                rodaStreaming();
            }
        }

        // Each digit key appends to numeroCanal and shows the partial number on labelCanal until
        // the two-second timer acts on it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:

                montaNumeroCanal("0");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_1:

                montaNumeroCanal("1");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_2:

                montaNumeroCanal("2");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_3:

                montaNumeroCanal("3");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_4:

                montaNumeroCanal("4");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_5:

                montaNumeroCanal("5");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_6:

                montaNumeroCanal("6");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_7:

                montaNumeroCanal("7");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_8:

                montaNumeroCanal("8");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            case KeyEvent.KEYCODE_9:

                montaNumeroCanal("9");

                labelCanal.setText(numeroCanal);
                labelCanal.setVisibility(View.VISIBLE);
                break;

            // RIGHT cycles through three states. If the guide bar is shown, it is replaced by the
            // synopsis panel, which takes over the bar's logo, name and programmes. If the
            // synopsis is shown, it is hidden. If neither is shown, the key acts as volume up.
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if(imgepg.getVisibility()==View.VISIBLE){

                    imgepg.setVisibility(View.INVISIBLE);
                    imglogoepg.setVisibility(View.INVISIBLE);
                    epgnrnomecanal.setVisibility(View.INVISIBLE);
                    epgprog1.setVisibility(View.INVISIBLE);
                    epgprog2.setVisibility(View.INVISIBLE);

                    imglogoepgsinopse.setImageDrawable(imglogoepg.getDrawable());
                    epgnrnomecanalsinopse.setText(epgnrnomecanal.getText());
                    epgprog1sinopse.setText(epgprog1.getText());
                    epgprog2sinopse.setText(epgprog2.getText());

                    imgsinopse.setVisibility(View.VISIBLE);
                    imglogoepgsinopse.setVisibility(View.VISIBLE);
                    epgnrnomecanalsinopse.setVisibility(View.VISIBLE);
                    epgprog1sinopse.setVisibility(View.VISIBLE);
                    epgprog2sinopse.setVisibility(View.VISIBLE);
                    sinopse1.setVisibility(View.VISIBLE);
                    sinopse2.setVisibility(View.VISIBLE);

                }
                else if(imgsinopse.getVisibility()==View.VISIBLE){


                    imgsinopse.setVisibility(View.INVISIBLE);
                    imglogoepgsinopse.setVisibility(View.INVISIBLE);
                    epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
                    epgprog1sinopse.setVisibility(View.INVISIBLE);
                    epgprog2sinopse.setVisibility(View.INVISIBLE);
                    sinopse1.setVisibility(View.INVISIBLE);
                    sinopse2.setVisibility(View.INVISIBLE);


                } else {

                    // Re-enters onKeyDown with a synthetic VOLUME_UP event. That nested call also
                    // schedules its own digit timer.
                    KeyEvent ke = new KeyEvent(event.getAction(),KeyEvent.KEYCODE_VOLUME_UP);
                    onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,ke);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                //EPG
                if (imgsinopse.getVisibility() == View.VISIBLE) {

                    // Returning from the synopsis panel to the guide bar schedules another
                    // five-second hide on the current timerEpg.
                    timerEpg.schedule(new RemindTask(), 5000);

                    imgsinopse.setVisibility(View.INVISIBLE);
                    imglogoepgsinopse.setVisibility(View.INVISIBLE);
                    epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
                    epgprog1sinopse.setVisibility(View.INVISIBLE);
                    epgprog2sinopse.setVisibility(View.INVISIBLE);
                    sinopse1.setVisibility(View.INVISIBLE);
                    sinopse2.setVisibility(View.INVISIBLE);

                    imgepg.setVisibility(View.VISIBLE);
                    imglogoepg.setVisibility(View.VISIBLE);
                    epgnrnomecanal.setVisibility(View.VISIBLE);
                    epgprog1.setVisibility(View.VISIBLE);
                    epgprog2.setVisibility(View.VISIBLE);

                } else if (imgepg.getVisibility() == View.VISIBLE) {

                    imgepg.setVisibility(View.INVISIBLE);
                    imglogoepg.setVisibility(View.INVISIBLE);
                    epgnrnomecanal.setVisibility(View.INVISIBLE);
                    epgprog1.setVisibility(View.INVISIBLE);
                    epgprog2.setVisibility(View.INVISIBLE);

                } else {
                    // With no guide panel shown, LEFT acts as volume down through the same
                    // re-entry as RIGHT.
                    KeyEvent ke = new KeyEvent(event.getAction(), KeyEvent.KEYCODE_VOLUME_DOWN);
                    onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, ke);
                }

                break;

        }

        // Every key press starts a one-shot two-second timer. When it fires, any entry of one to
        // four digits goes to mudaCanal. Typing "1" then "2" one second apart: the first timer
        // fires with "12" and tunes, and the second finds an empty string and does nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        if (numeroCanal.length() == 4) {

                            mudaCanal();

                        } else if (numeroCanal.length() < 4) {

                            int count = numeroCanal.length();

                            switch (count){

                                case 1:

                                    mudaCanal();

                                    break;
                                case 2:

                                    mudaCanal();

                                    break;
                                case 3:

                                    mudaCanal();

                                    break;

                            }
                        }
                    }
                });
                // Cancelling ends this single-use Timer's thread once its task has run.
                timer.cancel();
            }
            }, 2000);

        // Passes every key, including handled ones, to the default handling, which covers BACK.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caps the typed number at four digits. "1234" plus "5" becomes "12345" and is cut back to
     * "1234".
     */
    private void montaNumeroCanal(String numero) {

        numeroCanal = numeroCanal + numero;

        if (numeroCanal.length() > 4) {

            numeroCanal = numeroCanal.substring(0, 4);

        }
    }

    /**
     * A channel's number is the trimmed text of its name before the first "-". A name "12 - News"
     * matches numeroCanal "12". cont counts from 1, so cont - 1 is the index of the matching
     * entry.
     */
    private void mudaCanal() {

        int cont=0;
        for (String canal : canais) {

            cont=cont+1;

            if(!canal.equals("") && !canal.equals("EXTM3U Albdroid TV")) {
                String[] aux = getNomeCanal(canal).split("\\-");
                if (aux[0].trim().equals(numeroCanal)) {

                    SalvaUltimoCanal(nome_Canal,VideoURL);

                    canalInicial = cont - 1;
                    VideoURL = getUrlCanal(canais[canalInicial]);
                    nome_Canal = getNomeCanal(canais[canalInicial]);
                    // Clearing numeroCanal on a match stops later entries from matching and
                    // suppresses the "not found" toast below.
                    numeroCanal = "";

                    TextView v = ((TextView) findViewById(R.id.labelNomeCanal));
                    GetEpg();
                    timerEpg.cancel();
                    timerEpg = new Timer();
                    timerEpg.schedule(new RemindTask(), 5000);

                    rodaStreaming();
                }
            }
        }

        // numeroCanal is still non-empty only when no entry matched, so the toast names the
        // missing number.
        if(!numeroCanal.equals("")){

            Toast.makeText(getApplicationContext(), "O canal " + numeroCanal + " n\u00e3o existe!", Toast.LENGTH_SHORT).show();
        }

        numeroCanal ="";
        labelCanal.setText(numeroCanal);
        labelCanal.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a fresh source from VideoURL on each call. The looping wrapper restarts a source that
     * ends, and prepare replaces whatever was playing before.
     */
    private void rodaStreaming() {

        Uri mp4VideoUri = Uri.parse(VideoURL);
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        // The user agent produced by Util.getUserAgent is cut to its first 16 characters before
        // use.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "n29aulxezru1qfic").substring(0,16), bandwidthMeterA);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri , dataSourceFactory, extractorsFactory, null, null);

        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
        player.removeListener(ouvinte);
        // Keeps exactly one listener attached. On an error with a network present, it calls
        // rodaStreaming again for the same URL. With no network, it opens the no-connection
        // screen; the flag check stops it from opening a second time.
        player.addListener(ouvinte = new ExoPlayer.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                if(VerificaConexao()){
                    rodaStreaming();
                }
                else if(!TelaSemConexao.ErroConexaoVideoView.erroConexao){

                     SemConexao();

                }
            }

            @Override
            public void onPositionDiscontinuity() {
            }

        });

        // Every playback start also refreshes the guide for nome_Canal.
        GetEpg();

    }

    /**
     * Stores the failing channel in TelaSemConexao's static holder. onCreate reads it back on
     * return and resumes that channel; finish() removes this instance.
     */
    private void SemConexao() {

        TelaSemConexao.ErroConexaoVideoView.erroConexao = true;
        TelaSemConexao.ErroConexaoVideoView.VideoUrl = VideoURL;
        TelaSemConexao.ErroConexaoVideoView.NomeCanal = nome_Canal;

        Intent myIntent  = new Intent(VideoViewActivity.this, TelaSemConexao.class);
        VideoViewActivity.this.startActivity(myIntent);
        finish();
    }

    /**
     * Counts the entries that contain "http", which is the same test used to tell channels from
     * header lines.
     */
    private int contaCanais(String[] canais){
        int qtdCanais = 0;

        for (int i = 0; i < canais.length; i++) {
            if(canais[i].indexOf("http")!=-1) {
                qtdCanais++;
            }
        }

        return qtdCanais;
    }

    /**
     * Returns the index of the first entry containing "http", or 0 if none does. For ["", header,
     * channel, ...] it returns 2.
     */
    private int getCanalIni(String[] canais){
        int canalIni = 0;

        for (int i = 0; i < canais.length; i++) {
            if(canais[i].indexOf("http")!=-1) {
                canalIni = i;
                break;
            }
        }
        return canalIni;
    }

    /**
     * Returns everything from the first "http" to the end of the entry. The entry must contain
     * "http"; otherwise substring(-1) throws.
     */
    private String getUrlCanal(String canal){
        int iniUrl = canal.indexOf("http");
        String urlCanal = canal.substring(iniUrl);
        return urlCanal;
    }

    /**
     * Returns the text between the first comma and the first "http". For "a,12 - News http…" it
     * yields "12 - News " with its trailing space, so callers trim when comparing. Without a
     * comma, the name starts at index 0.
     */
    private String getNomeCanal(String canal){
        int iniNome = canal.indexOf(",")+1;
        int fimNome = canal.indexOf("http");
        String nomeCanal = canal.substring(iniNome,fimNome);
        return nomeCanal;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * A long press opens the same channel menu as the centre key.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        ControlaMenu();
    }

    /**
     * A horizontal swipe longer than 50 pixels changes channel: right-to-left goes forward,
     * left-to-right goes back. From x=500 to x=300 the distance is 200, which is more than 50, so
     * the channel advances. The fling is reported as handled either way.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float sensitvity = 50;
        if((e1.getX() - e2.getX()) > sensitvity){

            flagControlaCanais = '+';
            AvancaCanal();

        }else if((e2.getX() - e1.getX()) > sensitvity){

            flagControlaCanais = '-';
            RetornaCanal();
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Be sure to call the superclass implementation
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Same wrap rule as DPAD_UP, but the outgoing channel is not saved, so swipes leave the delete
     * key's target unchanged.
     */
    public void AvancaCanal() {

        canalInicial = canalInicial + 1;

        if (canalInicial < canais.length) {

            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal =getNomeCanal(canais[canalInicial]);

        } else if (canalInicial >= canais.length) {

            canalInicial = getCanalIni(canais);
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal =getNomeCanal(canais[canalInicial]);

        }

        TextView v = ((TextView) findViewById(R.id.labelNomeCanal));
        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new RemindTask(), 5000);

        rodaStreaming();

    }

    /**
     * Same wrap rule as DPAD_DOWN, also without saving the outgoing channel.
     */
    public void RetornaCanal() {

        canalInicial = canalInicial - 1;

        if (canalInicial >= getCanalIni(canais)) {

            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal =getNomeCanal(canais[canalInicial]);

        } else if (canalInicial < getCanalIni(canais)) {

            canalInicial = canais.length - 1;
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal =getNomeCanal(canais[canalInicial]);

        }

        TextView v = ((TextView) findViewById(R.id.labelNomeCanal));
        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new RemindTask(), 5000);

        rodaStreaming();

    }

    /**
     * Returns the first line of the activation file, or an empty string when the file is missing
     * or empty.
     */
    private String LerCodigoAtivacao(){

        String codigo = new String();
        try {
            FileInputStream inputStream = openFileInput("config_dorvelix");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            codigo = bufferedReader.readLine();

            inputStream.close();

        }catch (IOException e){
            e.printStackTrace();
        }

        if(codigo == null) codigo ="";

        return codigo;
    }

    /**
     * Ticks once a second on the UI thread. Once AtualizaTempo returns false, the tutorial image
     * is removed and the timer stops.
     */
    private void TimerTutorial() {
        final Timer timer = new Timer();
        TimerTask tarefa = new TimerTask() {
            public void run() {
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!AtualizaTempo()){
                                timer.cancel();
                                ImageView imgtutorial = (ImageView)findViewById(R.id.imgtutorial);
                                imgtutorial.setVisibility(View.GONE);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        timer.scheduleAtFixedRate(tarefa, 1000, 1000);

    }

    /**
     * Returns false only on the call that brings segundos to exactly 0. Any later call drives it
     * negative and returns true again.
     */
    public boolean AtualizaTempo() {

        segundos = segundos -1;

        return segundos != 0;
    }

    /**
     * On a worker thread, fetches the guide text and splits it on "@". It needs at least three
     * parts; each of the first two is cut at " - S". SetProgramacaoEpg then runs on this same
     * worker thread. For "A - S01@B@12" the parts become "A", "B" and "12".
     */
    private void GetEpg(){

        Thread thread = new Thread(new Runnable() {
            public void run() {

                try {

                    String nomeCanal = nome_Canal.trim().replace(" ","");

                    responseEpg[0] = "";
                    HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://203.0.113.10/epg/epg_z3_teste.php?nome_canal=" + nomeCanal.trim().replace(" ", ""))).openConnection();

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;
                    while ((s = buffer.readLine()) != null) responseEpg[0] += s;
                    urlConnection.disconnect();

                    String[] epg = responseEpg[0].split("@");

                    if(epg.length>2) {

                        if (epg[0].contains(" - S")) {
                            epg[0] =  epg[0].split(" - S")[0];
                        }
                        if (epg[1].contains(" - S")) {
                            epg[1] =  epg[1].split(" - S")[0];
                        }

                        SetProgramacaoEpg(epg[0], epg[1], epg[2]);
                    }
                    else {
                        SetProgramacaoEpg("", "", "");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Runs on the calling worker thread. It downloads the channel logo and a "|"-separated
     * listing. Any IOException returns early, so the visible guide keeps its previous contents.
     */
    private void SetProgramacaoEpg(final String programaAtual, final String proximoPrograma, final String nrCanal) {

        final Bitmap[] image= {null};

        String nomeCanal= nome_Canal.trim().replace(" ","");

        String response = null;

        try {

            URL url = new URL("http://203.0.113.10/epg/epg_z.php?nome_canal=" + nomeCanal.trim().replace(" ", ""));
            image[0] = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://203.0.113.10/epg/epg_z3_teste.php?nome_canal=" + nomeCanal.trim().replace(" ", ""))).openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
            String s;

            while ((s = buffer.readLine()) != null) response += s;
            urlConnection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final String programacao = response;

        runOnUiThread(new Runnable() {

            public void run() {

                ImageView logoCanal = ((ImageView)findViewById(R.id.imglogoepg));

                ImageView barraEpg = ((ImageView)findViewById(R.id.imgepg));

                TextView nr_nome_canal = ((TextView)findViewById(R.id.nr_nome_canal));
                TextView prog1 = ((TextView)findViewById(R.id.prog1));
                TextView prog2 = ((TextView)findViewById(R.id.prog2));

                if(image[0]!=null) {
                    logoCanal.setImageBitmap(image[0]);

                }else{
                    logoCanal.setImageResource(R.drawable.icone_dorvelix);
                }

                // programacao stays null when the reply had no lines. It equals "null|||" when the
                // server sent "|||". Both cases show the "unavailable" texts.
                if(programacao != null && !programacao.equals("null|||")) {

                     String [] arrayProg = programacao.split("\\|");

                     nr_nome_canal.setText(nome_Canal);
                     prog1.setText(arrayProg[0].replace("null",""));
                     prog2.setText(arrayProg[1]);

                     //Sinopse da Programacao Atual e Proxima
                     if(arrayProg.length == 4){
                         sinopse1.setText(arrayProg[2]);
                         sinopse2.setText(arrayProg[3]);
                     }
                     else {
                         sinopse1.setText("Sinopse Indispon\u00edvel");
                         sinopse2.setText("Sinopse Indispon\u00edvel");
                     }

                }
                else{

                    nr_nome_canal.setText(nome_Canal);
                    prog1.setText("Programa\u00e7\u00e3o Indispon\u00edvel");
                    prog2.setText("Programa\u00e7\u00e3o Indispon\u00edvel");
                    sinopse1.setText("Sinopse Indispon\u00edvel");
                    sinopse2.setText("Sinopse Indispon\u00edvel");

                }

                // Each update shows the guide bar and hides the synopsis panel, so a channel
                // change always returns to the bar view.
                logoCanal.setVisibility(View.VISIBLE);
                barraEpg.setVisibility(View.VISIBLE);
                prog1.setVisibility(View.VISIBLE);
                prog2.setVisibility(View.VISIBLE);
                nr_nome_canal.setVisibility(View.VISIBLE);

                imgsinopse.setVisibility(View.INVISIBLE);
                imglogoepgsinopse.setVisibility(View.INVISIBLE);
                epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
                epgprog1sinopse.setVisibility(View.INVISIBLE);
                epgprog2sinopse.setVisibility(View.INVISIBLE);
                sinopse1.setVisibility(View.INVISIBLE);
                sinopse2.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hides the guide bar on the UI thread. It uses GONE, while the key handlers use INVISIBLE;
     * both hide the views and pass the visibility checks in onKeyDown the same way.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    imgepg = (ImageView)findViewById(R.id.imgepg);
                    imgepg.setVisibility(View.GONE);

                    imglogoepg = (ImageView)findViewById(R.id.imglogoepg);
                    imglogoepg.setVisibility(View.GONE);

                    epgprog1 = (TextView)findViewById(R.id.prog1);
                    epgprog1.setVisibility(View.GONE);

                    epgprog2 = (TextView)findViewById(R.id.prog2);
                    epgprog2.setVisibility(View.GONE);

                    epgnrnomecanal = (TextView)findViewById(R.id.nr_nome_canal);
                    epgnrnomecanal.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Static state for the menu's repeat-pick check, kept across activity instances. Canal is the
     * last channel picked from the menu, and vezes counts those picks.
     */
    public static class DoubleClick {

        public static String Canal= "";
        public static long hora =0;
        public static int vezes =0;
    }

    /**
     * Overwrites the file with a single "name|url" line, because MODE_PRIVATE truncates the file.
     * The delete key reads that line back and splits it on "|".
     */
    public void SalvaUltimoCanal(String nomeCanal, String urlCanal){

        String fileName = "config_ultimo_canal_dorvelix";
        String content =  nomeCanal+"|"+urlCanal;

        try {
            FileOutputStream outputStream;
            outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the saved line. A missing file gives an empty string, and an empty file gives null
     * from readLine.
     */
    private String LerUltimoCanal(){

        String ultimoCanal = new String();
        try {
            FileInputStream inputStream = openFileInput("config_ultimo_canal_dorvelix");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            ultimoCanal = bufferedReader.readLine();

            inputStream.close();

        }catch (IOException e){
            e.printStackTrace();
        }
        return ultimoCanal;
    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    public boolean VerificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

    /**
     * Loads the schedule grid on a worker thread, which blocks while GetGradeEpg joins its fetch.
     * The dialog is then built on the UI thread.
     */
    private void GradeEpg() {

        new Thread(new Runnable() {
            public void run() {

                try {
                    GetGradeEpg();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        // String.split drops trailing empty strings, so this pop removes the last
                        // non-empty item of the fetched grid.
                        GradeEpg = ArrayHelper.pop(GradeEpg); //Remove a última linha
                        if(GradeEpg.length>0) {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(VideoViewActivity.this, R.layout.grade_epg, R.id.nome_programa, GradeEpg);

                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this,R.style.GradeEpgTheme);
                            boolean[] checkedItems = new boolean[GradeEpg.length];
                            String s_agenda = LerAgendaPrograma();
                            if(!s_agenda.equals("")){

                                String[] as_ag = s_agenda.split("@");

                                // A grid line "time - programme" is checked when any saved entry
                                // contains both its trimmed time and its trimmed programme. The
                                // inner loop stops at the first match, so a later non-match cannot
                                // uncheck it.
                                for(int i=0;i<GradeEpg.length;i++){
                                    for(int j=0;j<as_ag.length;j++){
                                        String[] aux = GradeEpg[i].split("-");
                                        if (as_ag[j].contains(aux[0].trim()) && as_ag[j].contains(aux[1].trim())) {
                                            checkedItems[i] = true;
                                            break;
                                        }else{
                                            checkedItems[i] = false;
                                        }
                                    }
                                }
                            }
                            else{
                                for (int i = 0; i < GradeEpg.length; i++) {
                                    checkedItems[i] = false;
                                }
                            }

                            builder.setMultiChoiceItems(GradeEpg, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    // Splits the grid line at "-" without trimming. Saved and
                                    // removed entries are built from the same untrimmed parts, so
                                    // the exact-string search below finds entries saved from this
                                    // dialog.
                                    String [] aux = GradeEpg[which].split("-");
                                    String hora = aux[0];
                                    String canal = nome_Canal;
                                    String urlCanal = VideoURL;
                                    String programa = aux[1];

                                    // Checking an item appends "time|channel|programme|url".
                                    // Unchecking looks for that exact string and removes the first
                                    // occurrence by index.
                                    if(isChecked) {
                                            GravaAgendaPrograma(hora, canal, programa,urlCanal);
                                    }
                                    else if(!isChecked){

                                        String[] arr_ag = LerAgendaPrograma().split("@");
                                        int index =-1;
                                        for(int i=0;i<arr_ag.length;i++) {
                                            if (arr_ag[i].equals(hora+"|"+canal+"|"+programa+"|"+urlCanal)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if(index >= 0) RetiraProgramaAgenda(index);
                                        return;
                                    }

                                }
                            });

                            alerta = builder.create();
                            alerta.getListView().setSelector(R.color.item_color_menu);
                            alerta.show();
                            // Anchors the grid on the right at 60% of the visible frame's width.
                            alerta.getWindow().setGravity(Gravity.RIGHT);

                            Rect displayRectangle = new Rect();
                            Window window = getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            alerta.getWindow().setLayout((int) (displayRectangle.width() * 0.60f), alerta.getWindow().getAttributes().height);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Programa\u00e7\u00e3o indispon\u00edvel para este canal!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();

    }

    public static class ArrayHelper {

        /**
         * Returns a new array one slot longer, with item in the last position.
         */
        public static <T> T[] push(T[] arr, T item) {
            T[] tmp = java.util.Arrays.copyOf(arr, arr.length + 1);
            tmp[tmp.length - 1] = item;
            return tmp;
        }

        /**
         * Returns a copy without the last element. It needs at least one element, because a length
         * of -1 makes copyOf throw.
         */
        public static <T> T[] pop(T[] arr) {
            T[] tmp = java.util.Arrays.copyOf(arr, arr.length - 1);
            return tmp;
        }
    }

    /**
     * Holds the schedule grid. It starts as one empty string and is replaced only when
     * GetGradeEpg's fetch succeeds.
     */
    String[] GradeEpg = {""};

    /**
     * Starts the fetch and joins it, so the caller waits until GradeEpg holds the new grid. Lines
     * are joined without separators, "<br>" is removed, and items are split on "@".
     */
    private void GetGradeEpg() throws InterruptedException {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                try {

                    String nomeCanal = nome_Canal.trim().replace(" ", "");

                    String response = "";
                    HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://203.0.113.10/epg/grade_epg/get_grade_epg.php?nome_canal=" + nomeCanal.trim().replace(" ", ""))).openConnection();

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;

                    while ((s = buffer.readLine()) != null) response += s;
                    urlConnection.disconnect();
                    response = response.replace("<br>","");

                    GradeEpg = response.split("@");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        thread.join();
    }

    /**
     * Rewrites the whole schedule with the new entry appended. With no schedule yet, the start
     * array is [null], so the file becomes "null@entry@". That is why RodaAgendamentoPrograma
     * starts reading at index 1.
     */
    private void GravaAgendaPrograma(String hora,String canal,String programa, String urlCanal){

        String fileName = "config_agendamento_dorvelix";
        String content =  hora+"|"+canal+"|"+programa+"|"+urlCanal;

        String[] array_agenda = new String[1];
        String[] array_agenda1;
        String agenda = LerAgendaPrograma();
        if(!agenda.equals("")) {
            array_agenda = agenda.split("@");
        }

        array_agenda1 = ArrayHelper.push(array_agenda, content);

        // The file is emptied first and then reopened in append mode for each entry, so it ends up
        // as all entries joined by "@" on one line.
        LimpaAgendaPrograma();
        for(int i=0;i<array_agenda1.length;i++) {
            try {
                FileOutputStream outputStream;
                outputStream = openFileOutput(fileName, Context.MODE_APPEND);
                outputStream.write((array_agenda1[i]+"@").getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All entries sit on one line, so readLine returns the whole schedule. A missing file gives an
     * empty string, and an empty file gives null.
     */
    private String LerAgendaPrograma(){

        String agenda = new String();
        try {
            FileInputStream inputStream = openFileInput("config_agendamento_dorvelix");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            agenda = bufferedReader.readLine();

            inputStream.close();

        }catch (IOException e){
            e.printStackTrace();
        }
        return agenda;
    }

    /**
     * Opening in MODE_PRIVATE truncates the file, and nothing is written, so the file is left
     * empty.
     */
    private void LimpaAgendaPrograma() {

        String fileName = "config_agendamento_dorvelix";
        String content =  "";

        try {
            FileOutputStream outputStream;
            outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the entry at index and rewrites the rest in order, using the same clear-then-append
     * steps as GravaAgendaPrograma.
     */
    private void RetiraProgramaAgenda(int index) {

        String fileName = "config_agendamento_dorvelix";

        String[] array_agenda = LerAgendaPrograma().split("@");
        List<String> lista_agenda = new ArrayList<String>(Arrays.asList(array_agenda));
        lista_agenda.remove(index);

        LimpaAgendaPrograma();
        for(int i=0;i<lista_agenda.size();i++) {
            try {
                FileOutputStream outputStream;
                outputStream = openFileOutput(fileName, Context.MODE_APPEND);

                outputStream.write((lista_agenda.get(i)+"@").getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread every second, because RodaAgendamentoPrograma builds and shows
     * dialogs.
     */
    TimerTask timerTask_agendamento = new TimerTask() {
        @Override
        public void run() {
            VideoViewActivity.this.runOnUiThread(
                new Runnable() {
                    public void run() {
                        RodaAgendamentoPrograma();
                    }
                }
            );
        }
    };

    /**
     * Compares each saved entry with the current time to the second. An entry fires only during
     * the tick whose formatted clock string equals its time.
     */
    private void RodaAgendamentoPrograma() {

        Date date = Calendar.getInstance().getTime();

        DateFormat dateFormatAno = new SimpleDateFormat("yyyy");
        String ano = dateFormatAno.format(date);

        DateFormat dateFormatDataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String dataAtual = dateFormatDataAtual.format(date);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String agenda = LerAgendaPrograma();
        if(!agenda.equals("")){

            String[] array_agenda = agenda.split("@");

            // Index 0 is the placeholder written when the schedule was first created, so the scan
            // starts at 1.
            for(int i=1;i<array_agenda.length;i++) {

                // The text before the first "-" is split on spaces. Its first token must be
                // "dd/MM" and its second "HH:mm:ss"; adding the current year rebuilds the
                // "dd/MM/yyyy HH:mm:ss" format so it can be compared with dataAtual. Tokens after
                // the second are ignored.
                String[] aux = array_agenda[i].split("-");
                String[] aux2 = aux[0].split(" ");
                aux[0] = aux2[0] + "/" + ano + " " + aux2[1];
                if (aux[0].equals(dataAtual)) {

                    String[] d_canal = array_agenda[i].split("\\|");

                    builder.setMessage("O Programa " + d_canal[2] + " esta agendado para as "+d_canal[0]+" no canal "+d_canal[1]+". Deseja Assistir?");

                    builder.setTitle("TV Player");
                    final int finalI = i;
                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Accepting plays the stored URL under the stored name. canalInicial
                            // is not changed, so UP and DOWN continue from the previous index.
                            String[] dados_canal = array_agenda[finalI].split("\\|");

                            nome_Canal = dados_canal[1];
                            VideoURL =dados_canal[3];

                            rodaStreaming();
                        }
                    });

                    builder.setNegativeButton("N\u00c3O", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();

                    // Only the first entry matching this second is offered.
                    return;
                }
            }
        }
    }

}
