/*
 * Plays a list of live channels full-screen with ExoPlayer, and lets the remote, touch gestures or
 * typed numbers change the channel. onCreate picks the channel array from one of several lists
 * according to the stored activation code. It then resumes the channel saved by the no-connection
 * screen or starts at entry 2, and calls rodaStreaming, which prepares a looping source and calls
 * GetEpg to fill the programme bar. Every channel change writes the shared fields VideoURL,
 * nome_Canal and the static canalInicial before rodaStreaming, and restarts timerEpg so RemindTask
 * hides the bar five seconds later. Private files hold the activation code, the last channel used
 * by the back key, and an '@'-separated agenda of programmes that a one-second timer checks
 * against the clock.
 */
package com.fennozo.tv;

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
 * Implements OnGestureListener so that mDetector, built in onCreate with this activity as its
 * listener, can route long presses to the channel menu and horizontal flings to channel steps. The
 * other gesture callbacks return false or do nothing.
 */
public class VideoViewActivity extends Activity implements GestureDetector.OnGestureListener {

    VideoView videoview, videoview2;
    private SimpleExoPlayer player;
    /**
     * Holds the one listener attached to player by the latest rodaStreaming call. Each call
     * removes it before attaching a new one, so repeated channel changes don't stack listeners. It
     * is null before the first call.
     */
    private ExoPlayer.EventListener ouvinte;
    private SimpleExoPlayerView simpleExoPlayerView;
    private static final String TAG = "VideoViewActivity";
    TextView list_text_view;
    TextView labelCanal;
    /**
     * Countdown for the tutorial image. AtualizaTempo decrements it once per TimerTutorial tick
     * and reports false when it reaches 0, so the image hides after seven one-second ticks.
     */
    int segundos = 7;
    int segundosEpg = 5;
    /**
     * Raw playlist entries split on '#'. A channel entry holds its display name between the first
     * ',' and the first 'http', and its stream URL from 'http' to the end; getNomeCanal and
     * getUrlCanal depend on that layout.
     */
    String[] canais;
    AlertDialog alerta;

    /**
     * Digits typed on the remote, at most four. mudaCanal consumes and clears them two seconds
     * after a key press.
     */
    String numeroCanal = "";
    ImageView imgepg;
    ImageView imglogoepg;
    ImageView imgsinopse;
    ImageView imglogoepgsinopse;
    /**
     * One-element arrays so the anonymous thread bodies can append to them: response collects the
     * plan validity reply, and responseEpg collects the programme text fetched by GetEpg.
     */
    final String[] response = {""};
    final String[] responseEpg = {""};
    String VideoURL = "";
    int progresso;
    private ProgressBar pb;
    ProgressDialog pDialog;
    Handler mHandler = new Handler();
    Character flagControlaCanais = '+';
    /**
     * Hides the EPG bar through RemindTask. A cancelled java.util.Timer rejects new tasks, so each
     * channel change cancels it and builds a new Timer before scheduling, which restarts the
     * five-second countdown.
     */
    Timer timerEpg = new Timer();
    /**
     * Runs timerTask_agendamento every second, starting one second after onCreate; it is cancelled
     * in onDestroy.
     */
    Timer timer_agendamento = new Timer();
    Animation slide_in_up;
    Animation slide_out_up;
    Animation slide_in_down;
    Animation slide_out_down;
    private GestureDetectorCompat mDetector;
    TextView epgnrnomecanal;
    TextView epgnrnomecanalsinopse;
    TextView epgprog1;
    TextView epgprog1sinopse;
    TextView epgprog2;
    TextView epgprog2sinopse;
    TextView sinopse1;
    TextView sinopse2;
    ViewFlipper viewFlipper;
    String nome_Canal = "";
    private AudioManager audio;

    /**
     * Menu icons appended by CarregaIconesMenu on a background thread, one per entry from index 2.
     * ControlaMenu uses them only when their count equals the number of menu names.
     */
    ArrayList<Drawable> imgidList = new ArrayList<Drawable>();

    /**
     * Started on its own thread in onCreate so the icon downloads don't hold up playback. The API
     * annotation follows from CarregaIconesMenu, whose getDrawable overload that takes a theme
     * needs Lollipop.
     */
    private Runnable LoadMenu = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            CarregaIconesMenu();
        }
    };

    /**
     * Sets up the window, the player and the views, picks the channel list, starts playback and
     * then the background checks. The order matters because rodaStreaming reads VideoURL, which
     * has to be chosen first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Window features must be requested before setContentView; together with the flag they
        // give a full-screen window without a title.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lets disk and network calls run on the UI thread without StrictMode objecting;
        // LerCodigoAtivacao, for one, reads a file right here on the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }


        // Keeps the screen on during playback and hides the navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.exoplayer);

        imgepg = (ImageView) findViewById(R.id.imgepg);
        imglogoepg = (ImageView) findViewById(R.id.imglogoepg);
        epgnrnomecanal = (TextView) findViewById(R.id.nr_nome_canal);
        epgprog1 = (TextView) findViewById(R.id.prog1);
        epgprog2 = (TextView) findViewById(R.id.prog2);
        imgsinopse = (ImageView) findViewById(R.id.imgsinopse);
        imglogoepgsinopse = (ImageView) findViewById(R.id.imglogoepgsinopse);
        epgnrnomecanalsinopse = (TextView) findViewById(R.id.nr_nome_canal_sinopse);
        epgprog1sinopse = (TextView) findViewById(R.id.prog1sinopse);
        epgprog2sinopse = (TextView) findViewById(R.id.prog2sinopse);
        sinopse1 = (TextView) findViewById(R.id.sinopse1);
        sinopse2 = (TextView) findViewById(R.id.sinopse2);

        // At start only the short EPG bar may appear. The synopsis panel shows when the right key
        // is pressed while the bar is visible.
        imgsinopse.setVisibility(View.INVISIBLE);
        imglogoepgsinopse.setVisibility(View.INVISIBLE);
        epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
        epgprog1sinopse.setVisibility(View.INVISIBLE);
        epgprog2sinopse.setVisibility(View.INVISIBLE);
        sinopse1.setVisibility(View.INVISIBLE);
        sinopse2.setVisibility(View.INVISIBLE);

        final Handler mainHandler = new Handler();

        // Adaptive video track selection driven by a bandwidth meter, with default buffering. The
        // single player built here is reused for every channel and released in onDestroy.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        simpleExoPlayerView = new SimpleExoPlayerView(this);
        // The view from the layout replaces the one constructed on the line before. Its controls
        // are hidden because channel changes come from keys and gestures.
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        simpleExoPlayerView.setPlayer(player);
        // RESIZE_MODE_FILL stretches the video over the whole view, ignoring its aspect ratio.
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        labelCanal = (TextView) findViewById(R.id.labelCanal);
        labelCanal.setVisibility(View.INVISIBLE);

        //NO CASO DE NÃO HAVER CODIGO DE ATIVAÇÃO ENTÃO ACESSA O MODO DE DEGUSTAÇÃO
        String codigo = LerCodigoAtivacao();

        // An empty code selects DegustacaoActivity's list. Otherwise the stored line must read
        // 'code|type' with type pos, pre or cre. A line without '|' makes aux[1] throw, and any
        // other type leaves canais null.
        if (codigo.equals("")) {
            canais = DegustacaoActivity.ListaCanais.Lista.split("#");
        } else {
            //Verifica o tipo de ativação
            String[] aux = codigo.split("\\|"); //[0] Codigo - [1] Tipo ativação
            //SE ATIVAÇÃO PÓS
            if (aux[1].equals("pos")) {
                canais = TelaInicialPosActivity.ListaCanais.Lista.split("#");
            } else if (aux[1].equals("pre")) { //SE ATIVAÇÃO PRE
                canais = TelaInicialActivity.ListaCanais.Lista.split("#");
            } else if (aux[1].equals("cre")) { //SE ATIVAÇÃO CARTÃO DE CRÉDITO
                canais = CartaoCreditoActivity.ListaCanais.Lista.split("#");
            }
        }

        // Blocks the UI thread for one second, then either resumes the channel stored by the
        // no-connection screen or starts at entry 2. The error flag is cleared here so that a
        // later playback error can hand off to that screen again. canalInicial is not touched;
        // being static, it keeps whatever value an earlier instance left.
        try {
            Thread.sleep(1000);

            //VERIFICA SE O TIMEOUT OCORREU POR ERRO DE CONEXÃO
            if (TelaSemConexao.ErroConexaoVideoView.erroConexao == true) {
                //obtem a VideoURL
                VideoURL = TelaSemConexao.ErroConexaoVideoView.VideoUrl;
                nome_Canal = TelaSemConexao.ErroConexaoVideoView.NomeCanal;
                TelaSemConexao.ErroConexaoVideoView.erroConexao = false;
            } else {
                // Index 2 is the first channel position used throughout: ControlaMenu maps menu
                // rows with an offset of 2, and CarregaIconesMenu starts its loop there.
                VideoURL = getUrlCanal(canais[2]);
                nome_Canal = getNomeCanal(canais[2]);
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        TextView labelNomeCanal = (TextView) findViewById(R.id.labelNomeCanal);

        // Hides the EPG bar five seconds after start-up; the rodaStreaming call below reaches
        // GetEpg, which shows the bar.
        timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000); //5 segundos

        new Thread(LoadMenu).start();

        rodaStreaming();

        //SE O USUARIO TEM CODIGO DE ATIVAÇÃO, FAZ A VERIFICAÇÃO DE VALIDADE DO PLANO DELE
        if (!codigo.equals("")) {
            //SEPARA O CODIGO DO TIPO DE ATIVAÇÃO
            int posFim = codigo.indexOf("|");
            // The plan type is the text after the first '|' with spaces removed, and the code is
            // the text before it. Only pre and cre plans are queried; pos skips the request
            // entirely.
            final String tipoAtivacao = codigo.substring(posFim + 1).replace(" ",""); //CARTAO CREDITO - PRE OU POS
            final String finalCodigo = codigo.substring(0,posFim);
            //VERIFICA A DATA DE VALIDADE DO CLIENTE
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = null;
                        if (tipoAtivacao.equals("pre")) {
                            url = new URL("http://tv.streambox.example/php/prepago/app/verificavalidade.php?getexpiracao=getexpiracao&codigo="
                                    + finalCodigo);
                        } else if (tipoAtivacao.equals("cre")) {
                            url = new URL("http://tv.streambox.example/php/prepago/app/verificavalidade.php?getexpiracaocre=getexpiracaocre&codigo="
                                    + finalCodigo);
                        }

                        // Reads the whole reply into response[0] line by line, dropping line
                        // breaks, and puts it in the activity title. Any failure is only printed.
                        if (!tipoAtivacao.equals("pos")) {
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                            String s;
                            while ((s = buffer.readLine()) != null) {
                                response[0] += s;
                            }
                            urlConnection.disconnect();

                            setTitle(response[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // This activity is both the context and the listener, so the gesture callbacks below
        // receive the events that onTouchEvent forwards.
        mDetector = new GestureDetectorCompat(this, this);

        //AGENDAMENTO DE PROGRAMA DA EPG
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
        // Frees the player and stops both timers so no scheduled task touches the finished
        // activity. The per-key timers from onKeyDown cancel themselves after their single run.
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
     * Opens the channel menu on the left. Names are built on the calling thread, then a worker
     * thread asks the server for a notice for this activation code. The dialog is built on the UI
     * thread, with the notice as its title when it isn't empty. URL or network failures leave the
     * notice empty, so the menu still opens, just without a title.
     */
    private void ControlaMenu() {
        ArrayList<String> itensList = new ArrayList<String>();
        for (String iten : canais) {
            // Empty entries and the playlist header line are not channels, so they are left out of
            // the menu.
            if (!iten.equals("") && !iten.equals("EXTM3U Albdroid TV")) { //Vazio ou EXTM3U Albdroid TV indicam que não é um canal
                itensList.add(getNomeCanal(iten));
            }
        }

        Drawable[] imgid = imgidList.toArray(new Drawable[imgidList.size()]);
        String[] itens = itensList.toArray(new String[itensList.size()]);

        ListAdapter adapter;

        //Se os indices da lista dos icones e a lista dos itens estiver certo
        if (imgid.length == itens.length) {
            adapter = new CustomListAdapter(this, itens, imgid);
        } else {
            adapter = new ArrayAdapter<String>(this,
                    R.layout.itens_menu,
                    R.id.Itemname,
                    itens);
        }


        new Thread(new Runnable() {
            public void run() {
                String response = "";
                String expiracao = "";
                try {
                    //Verifica se possui alguma notificação para o cliente
                    URL url = new URL("http://tv.streambox.example/php/verificanotificacaocliente.php?verificanotificacaocliente=verificanotificacaocliente&token="
                            + LerCodigoAtivacao());

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }
                    urlConnection.disconnect();
                    expiracao = response;

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                final String aviso = expiracao;
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this, R.style.MenuTheme);

                        if (!aviso.equals("")) {
                            builder.setTitle(aviso);
                            builder.setIcon(R.drawable.icone_alerta);
                        }

                        // The checked row is canalInicial - 2, and a click sets canalInicial to
                        // which + 2, so menu row 0 stands for array entry 2. Example: clicking row
                        // 5 selects canais[7].
                        builder.setSingleChoiceItems(adapter, (canalInicial - 2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                canalInicial = which + 2;
                                //Verifica se foi duplo click no mesmo canal
                                String canal = getNomeCanal(canais[canalInicial]);
                                // Picking the channel recorded in DoubleClick again, once any pick
                                // has been counted, opens the programme grid instead of reloading
                                // the stream. Because vezes only grows here, this holds for every
                                // later repeat pick.
                                if (DoubleClick.Canal.equals(canal) && DoubleClick.vezes > 0) {
                                    GradeEpg();
                                } else {
                                    // The channel being left is saved first so the back key can
                                    // return to it.
                                    SalvaUltimoCanal(nome_Canal, VideoURL);

                                    VideoURL = getUrlCanal(canais[canalInicial]);
                                    nome_Canal = getNomeCanal(canais[canalInicial]);

                                    TextView labelNomeCanal = (TextView) findViewById(R.id.labelNomeCanal);

                                    GetEpg();
                                    // A cancelled Timer takes no new tasks, so a new one is built
                                    // to restart the five-second hide of the EPG bar.
                                    timerEpg.cancel();
                                    timerEpg = new Timer();
                                    timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

                                    // One channel name, compared with its spaces removed, asks for
                                    // a code. PopupCanalBloqueado starts the stream only after the
                                    // right code is entered. Meanwhile VideoURL and nome_Canal
                                    // already point at that channel while the previous stream
                                    // keeps playing.
                                    if (nome_Canal.trim().replace(" ", "").equals("SEXPRIVEHD")) {
                                        PopupCanalBloqueado();
                                    } else {
                                        rodaStreaming();
                                    }

                                    DoubleClick.Canal = getNomeCanal(canais[canalInicial]);
                                    DoubleClick.vezes++;
                                }
                            }
                        });

                        alerta = builder.create();
                        // Gravity LEFT and a width of 40% of the visible frame dock the menu on
                        // the left while keeping the dialog's own height. On a 1920-pixel-wide
                        // frame that is 768 pixels.
                        alerta.getListView().setSelector(R.color.item_color_menu);
                        alerta.show();
                        alerta.getWindow().setGravity(Gravity.LEFT);

                        //Basta pegar do tamanho atual da janela
                        Rect displayRectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        alerta.getWindow().setLayout((int) (displayRectangle.width() * 0.4f), alerta.getWindow().getAttributes().height);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches one logo for each entry from index 2 to the end, in array order, using the channel
     * name with spaces removed as the image file name. A download error adds the built-in icon
     * instead, so such failures still leave one drawable per entry, lined up with the menu rows.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void CarregaIconesMenu() {

        int qtdCanais = (canais.length);

        //PERCORRE TODOS OS CANAIS DO ARRAY
        for (int i = 2; i < qtdCanais; i++) {

            InputStream is = null;

            String nomeCanal = getNomeCanal(canais[i]).trim().replace(" ","");

            try {
                is = (InputStream) new URL("http://tv.streambox.example/logos_menu/" + nomeCanal + ".png").getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (is != null) {
                // The stream is decoded into a drawable and closed before the next download
                // starts.
                Drawable d = Drawable.createFromStream(is, "src name");
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }

                imgidList.add(d);
            } else {

                Drawable d = this.getResources().getDrawable(R.drawable.icone_fennozo, getTheme());

                imgidList.add(d);
            }
        }

    }


    /**
     * Asks for a code in a password-masked field. Only a match with the fixed code calls
     * rodaStreaming. A wrong code shows a toast and leaves the current stream as it is, and
     * Cancelar just closes the dialog.
     */
    private void PopupCanalBloqueado() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoViewActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("Canal Bloqueado");

        // Setting Dialog Message
        alertDialog.setMessage("Entre com a Senha!");

        //CAMPO DA SENHA
        final EditText input = new EditText(VideoViewActivity.this);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (input.getText().toString().equals("6969")) {
                    rodaStreaming();
                } else {
                    Toast.makeText(getApplicationContext(), "Senha Inválida!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Handles remote keys in separate checks. Up and down step through channels with wrap-around,
     * and center opens the menu. The volume keys change music volume, and delete swaps with the
     * last channel. Digits build a channel number, while left and right move between the EPG bar,
     * the synopsis panel and volume. Every key press, handled or not, also arms a two-second timer
     * that tries to tune to the typed number, and the event always goes on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up moves to the next entry and wraps past the end to the first entry that contains a
            // URL. Example with 10 entries: from 9 the index becomes 10, which is out of range, so
            // getCanalIni supplies the first channel index.
            canalInicial++;
            if (canalInicial < canais.length) {
                SalvaUltimoCanal(nome_Canal, VideoURL);

                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal = getNomeCanal(canais[canalInicial]);
            } else if (canalInicial >= canais.length) {
                SalvaUltimoCanal(nome_Canal, VideoURL);

                canalInicial = getCanalIni(canais);
                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal = getNomeCanal(canais[canalInicial]);
            }
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

            rodaStreaming();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down moves back and wraps below the first URL entry to the last entry. Example: if
            // the first channel sits at index 2, stepping down from 2 gives 1, which wraps to
            // canais.length - 1.
            canalInicial--;
            if (canalInicial >= getCanalIni(canais)) {
                SalvaUltimoCanal(nome_Canal, VideoURL);

                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal = getNomeCanal(canais[canalInicial]);
            } else if (canalInicial < getCanalIni(canais)) {
                SalvaUltimoCanal(nome_Canal, VideoURL);

                canalInicial = (canais.length - 1);
                VideoURL = getUrlCanal(canais[canalInicial]);
                nome_Canal = getNomeCanal(canais[canalInicial]);
            }
            timerEpg.cancel();
            timerEpg = new Timer();
            timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

            rodaStreaming();

        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            ControlaMenu();
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }


        //BOTÃO <- ALTERNAR ENTRE DOIS CANAIS
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The file holds 'name|url'. A missing file reads as an empty string and an empty file
            // as null, and both give fewer than two parts, so nothing happens until a channel has
            // been saved. The current channel is saved before switching, so pressing the key again
            // switches back.
            String ultimoCanal = LerUltimoCanal();
            String[] LastCanal = ultimoCanal == null ? new String[0] : ultimoCanal.split("\\|");
            //Só alterna se já existir um último canal salvo
            if (LastCanal.length > 1) {
                SalvaUltimoCanal(nome_Canal, VideoURL);

                VideoURL = LastCanal[1];
                nome_Canal = LastCanal[0];

                rodaStreaming();
            }
        }

        // Each digit is appended and shown on labelCanal; the timer armed at the end of this
        // method does the actual switch.
        if (keyCode == KeyEvent.KEYCODE_0) {
            montaNumeroCanal("0");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            montaNumeroCanal("1");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            montaNumeroCanal("2");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            montaNumeroCanal("3");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            montaNumeroCanal("4");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            montaNumeroCanal("5");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            montaNumeroCanal("6");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            montaNumeroCanal("7");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            montaNumeroCanal("8");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            montaNumeroCanal("9");
            labelCanal.setText(numeroCanal);
            labelCanal.setVisibility(View.VISIBLE);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left works in three cases. From the synopsis it returns to the EPG bar and schedules
            // another hide on the current timerEpg. From the EPG bar it hides the bar. With
            // neither shown it acts as volume down, by calling this method again with a new event.
            if (imgsinopse.getVisibility() == View.VISIBLE) { //SE SINOPSE VISIVEL, ESCONDE A SINOPSE E MOSTRA A EPG

                timerEpg.schedule(new RemindTask(), 5 * 1000);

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
            } else if (imgepg.getVisibility() == View.VISIBLE) { //SE EPG VISIVEL, FAZ ELA INVISIVEL
                imgepg.setVisibility(View.INVISIBLE);
                imglogoepg.setVisibility(View.INVISIBLE);
                epgnrnomecanal.setVisibility(View.INVISIBLE);
                epgprog1.setVisibility(View.INVISIBLE);
                epgprog2.setVisibility(View.INVISIBLE);
            } else {
                KeyEvent ke = new KeyEvent(event.getAction(),KeyEvent.KEYCODE_VOLUME_DOWN);
                onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,ke);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right also works in three cases. From the EPG bar it copies the logo, name and
            // programme texts into the synopsis panel's own views and shows them. From the
            // synopsis it hides the panel. With neither shown it acts as volume up.
            if (imgepg.getVisibility() == View.VISIBLE) { //SE EPG VISIVEL, ESCONDE A EPG E MOSTRA A SINOPSE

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
            } else if (imgsinopse.getVisibility() == View.VISIBLE) { //SE SINOPSE VISIVEL, FAZ ELA INVISIVEL
                imgsinopse.setVisibility(View.INVISIBLE);
                imglogoepgsinopse.setVisibility(View.INVISIBLE);
                epgnrnomecanalsinopse.setVisibility(View.INVISIBLE);
                epgprog1sinopse.setVisibility(View.INVISIBLE);
                epgprog2sinopse.setVisibility(View.INVISIBLE);
                sinopse1.setVisibility(View.INVISIBLE);
                sinopse2.setVisibility(View.INVISIBLE);
            } else {
                KeyEvent ke = new KeyEvent(event.getAction(),KeyEvent.KEYCODE_VOLUME_UP);
                onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,ke);
            }
        }


        // Each key press gets its own Timer, which fires once after two seconds and then cancels
        // itself so its thread ends. Digits typed within that window are read together by the
        // first timer to fire. Example: pressing 1 then 2 quickly makes the first timer call
        // mudaCanal with '12'; the second timer finds the number already cleared and does nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Any length from 1 to 4 tries the switch. An empty number, as after a key
                        // that isn't a digit, does nothing.
                        if (numeroCanal.length() == 4) {
                            mudaCanal();
                        } else if (numeroCanal.length() < 4) {
                            int count = numeroCanal.length();
                            switch (count) {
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
                timer.cancel();
            }
        }, 2000); //2 segundos pra dimunuir o numero e mudar o canal

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps only the first four digits: typing 1, 2, 3, 4, 5 leaves '1234'.
     */
    private void montaNumeroCanal(String numero) {
        numeroCanal = numeroCanal + numero;

        if (numeroCanal.length() > 4) {
            numeroCanal = numeroCanal.substring(0, 4);
        }
    }

    /**
     * Looks for the entry whose name, before its first '-', equals the typed number; for example a
     * name '12 - News' matches '12'. cont counts entries from 1, so cont - 1 is the array index of
     * the match. A match clears numeroCanal, which also suppresses the not-found toast; with no
     * match, the toast names the number. Either way the label is cleared and hidden.
     */
    private void mudaCanal() {
        int cont = 0;
        for (String canal : canais) {
            cont++;
            if (!canal.equals("") && !canal.equals("EXTM3U Albdroid TV")) { //Vazio ou EXTM3U Albdroid TV indicam que não é um canal
                String[] aux = getNomeCanal(canal).split("\\-");
                if (aux[0].trim().equals(numeroCanal)) {
                    SalvaUltimoCanal(nome_Canal, VideoURL);
                    canalInicial = (cont - 1);
                    VideoURL = getUrlCanal(canais[canalInicial]);
                    nome_Canal = getNomeCanal(canais[canalInicial]);

                    numeroCanal = "";

                    TextView labelNomeCanal = (TextView) findViewById(R.id.labelNomeCanal);

                    GetEpg();
                    timerEpg.cancel();
                    timerEpg = new Timer();
                    timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

                    rodaStreaming();
                }
            }
        }
        if (!numeroCanal.equals("")) {
            Toast.makeText(getApplicationContext(), "O canal " + numeroCanal + " não existe!", Toast.LENGTH_SHORT).show();
        }
        numeroCanal = "";
        labelCanal.setText(numeroCanal);
        labelCanal.setVisibility(View.INVISIBLE);
    }

    /**
     * Plays VideoURL: it builds an extractor source over a default data source and wraps it so
     * playback restarts when the source ends. Preparing the shared player replaces whatever was
     * playing. It then swaps the error listener and calls GetEpg, so every caller that changes
     * channel also refreshes the EPG bar.
     */
    private void rodaStreaming() {
        Uri mp4VideoUri = Uri.parse(VideoURL);

        String userAgent = Util.getUserAgent(this, "7l9tcxbnturd3h24");
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this, userAgent.substring(0, 16), bandwidthMeterA);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri,
                dataSourceFactory, extractorsFactory, null, null);

        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);

        //Start playback as soon as the player is ready.
        player.setPlayWhenReady(true);

        //Listener
        player.removeListener(ouvinte);
        // The previous listener was removed first, so only the listener built by the latest call
        // stays attached.
        player.addListener(ouvinte = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {


            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // With a network available, the same URL is prepared again, retrying for as long
                // as errors repeat. Without one, the no-connection screen opens, unless the shared
                // flag shows that hand-off has already happened.
                if (VerificaConexao()) {
                    rodaStreaming();
                } else {
                    if (!TelaSemConexao.ErroConexaoVideoView.erroConexao) {
                        SemConexao();
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });

        GetEpg();

    }

    /**
     * Stores the current channel in TelaSemConexao's static fields and sets the flag that onCreate
     * checks, so a new instance of this activity resumes the same channel. This activity then
     * finishes.
     */
    private void SemConexao() {
        TelaSemConexao.ErroConexaoVideoView.erroConexao = true;
        TelaSemConexao.ErroConexaoVideoView.VideoUrl = VideoURL;
        TelaSemConexao.ErroConexaoVideoView.NomeCanal = nome_Canal;

        Intent myIntent = new Intent(VideoViewActivity.this, TelaSemConexao.class);
        VideoViewActivity.this.startActivity(myIntent);
        finish();
    }

    /**
     * Counts entries that contain 'http' anywhere, which are exactly the ones getUrlCanal can
     * parse.
     */
    private int contaCanais(String[] canais) {
        int qtdCanais = 0;
        for (int i = 0; i < canais.length; i++) {
            if (canais[i].indexOf("http") != -1) {
                qtdCanais++;
            }
        }
        return qtdCanais;
    }

    /**
     * Returns the index of the first entry containing 'http', or 0 when there is none. It serves
     * as the lower bound when wrapping channel steps.
     */
    private int getCanalIni(String[] canais) {
        int canalIni = 0;
        for (int i = 0; i < canais.length; i++) {
            if (canais[i].indexOf("http") != -1) { //Para no primeiro item que tem URL
                canalIni = i;
                break;
            }
        }

        return canalIni;
    }

    /**
     * Returns the text from the first 'http' to the end. For an entry without 'http', indexOf
     * gives -1 and substring throws.
     */
    private String getUrlCanal(String canal) {
        int iniUrl = canal.indexOf("http");

        String urlCanal = canal.substring(iniUrl);
        return urlCanal;
    }

    /**
     * Returns the text between the first ',' and the first 'http', untrimmed; 'meta,12 - News '
     * followed by the URL gives '12 - News '. Without a ',' the name starts at index 0. Callers
     * trim it or strip its spaces themselves when they need a key.
     */
    private String getNomeCanal(String canal) {
        int iniNome = canal.indexOf(",") + 1;
        int fimNome = canal.indexOf("http");

        String nomeCanal = canal.substring(iniNome, fimNome);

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
     * A long press opens the same channel menu as the center key.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        ControlaMenu();
    }

    /**
     * Gestures are fed to mDetector first, and the default handling still runs afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Only horizontal distance counts, with a 50-pixel threshold. A swipe from x=400 to x=300 goes
     * forward, one from 300 to 400 goes back, and a 30-pixel swipe does nothing. The fling is
     * reported as consumed in every case.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float sensitvity = 50;

        if ((e1.getX() - e2.getX()) > sensitvity) {
            flagControlaCanais = '+';
            AvancaCanal();
        } else if ((e2.getX() - e1.getX()) > sensitvity) {
            flagControlaCanais = '-';
            RetornaCanal();
        }

        return true;
    }

    /**
     * Forward step used by flings, with the same wrap as the up key. It does not write the
     * last-channel file, so the back key still refers to the channel saved before the swipe.
     */
    public void AvancaCanal() {
        canalInicial++;
        if (canalInicial < canais.length) {
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal = getNomeCanal(canais[canalInicial]);
        } else if (canalInicial >= canais.length) {
            canalInicial = getCanalIni(canais);
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal = getNomeCanal(canais[canalInicial]);
        }

        TextView labelNomeCanal = (TextView) findViewById(R.id.labelNomeCanal);

        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

        rodaStreaming();
    }

    /**
     * Backward step used by flings, with the same wrap as the down key; it also leaves the
     * last-channel file unchanged.
     */
    public void RetornaCanal() {
        canalInicial--;
        if (canalInicial >= getCanalIni(canais)) {
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal = getNomeCanal(canais[canalInicial]);
        } else if (canalInicial < getCanalIni(canais)) {
            canalInicial = (canais.length - 1);
            VideoURL = getUrlCanal(canais[canalInicial]);
            nome_Canal = getNomeCanal(canais[canalInicial]);
        }

        TextView labelNomeCanal = (TextView) findViewById(R.id.labelNomeCanal);

        GetEpg();
        timerEpg.cancel();
        timerEpg = new Timer();
        timerEpg.schedule(new VideoViewActivity.RemindTask(), 5 * 1000);

        rodaStreaming();
    }

    /**
     * Returns the first line of the private activation file, or an empty string when the file
     * can't be read or is empty; callers treat empty as no activation.
     */
    private String LerCodigoAtivacao() {
        String codigo = new String();
        String nome_arquivo = "config_fennozo";

        try {
            FileInputStream inputStream = openFileInput(nome_arquivo);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            codigo = bufferedReader.readLine();

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (codigo == null) {
            codigo = "";
        }

        return codigo;

    }


    /**
     * Counts segundos down once a second on the UI thread. When AtualizaTempo reports false, it
     * stops its own timer and hides the tutorial image.
     */
    private void TimerTutorial() {
        //FUNCTION TIPO TIMER
        Timer timer = new Timer();
        TimerTask tarefa = new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AtualizaTempo() == false) {
                                timer.cancel(); //STOP TIMER
                                ImageView img = (ImageView) findViewById(R.id.imgtutorial);
                                img.setVisibility(View.GONE);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //DEFINE O TIMER PARA RODAR A CADA SEGUNDO
        timer.scheduleAtFixedRate(tarefa, 1000, 1000);
    }

    /**
     * Decrements first and tests afterwards, so starting from 7 it returns true six times and
     * false on the seventh call.
     */
    public boolean AtualizaTempo() {
        segundos--;
        if (segundos == 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Downloads the programme text for the current channel on a worker thread and splits it on
     * '@'. With at least three parts, it trims a ' - S' suffix from the first two and calls
     * SetProgramacaoEpg; with fewer, it calls it with empty strings. SetProgramacaoEpg runs on
     * this same worker thread, so its own downloads stay off the UI thread.
     */
    private void GetEpg() {
        //CONSULTA A PROGRAMAÇÃO DO CANAL ATUAL
        new Thread(new Runnable() {
            public void run() {
                try {
                    String nomeCanal = nome_Canal.trim().replace(" ", "");
                    // Cleared before each request so the reply isn't appended to the previous
                    // channel's text.
                    responseEpg[0] = "";

                    URL url = new URL("http://tv.streambox.example/epg/epg_z3_teste.php?nome_canal="
                            + nomeCanal.trim().replace(" ", ""));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;
                    while ((s = buffer.readLine()) != null) {
                        responseEpg[0] += s;
                    }
                    urlConnection.disconnect();

                    String[] epg = responseEpg[0].split("@");
                    if (epg.length > 2) {
                        if (epg[0].contains(" - S")) {
                            // Keeps only the text before ' - S'; for example 'Jornal - S01E02'
                            // becomes 'Jornal'.
                            epg[0] = epg[0].split(" - S")[0];
                        }
                        if (epg[1].contains(" - S")) {
                            epg[1] = epg[1].split(" - S")[0];
                        }
                        SetProgramacaoEpg(epg[0], epg[1], epg[2]);
                    } else {
                        SetProgramacaoEpg("", "", "");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on GetEpg's worker thread. It downloads the channel logo and the programme text again,
     * then fills and shows the EPG bar on the UI thread. Any I/O error returns before the UI is
     * touched, leaving the bar as it was. Each call that gets through makes the bar visible and
     * hides the synopsis panel.
     */
    private void SetProgramacaoEpg(String programaAtual, String proximoPrograma, String nrCanal) {
        Bitmap[] image = new Bitmap[1];

        String nomeCanal = nome_Canal.trim().replace(" ", "");

        // response starts as null, so string concatenation begins the text with 'null'. An empty
        // reply leaves it null. The 'null|||' check and the removal of 'null' from the first field
        // below work with that prefix.
        String response = null;
        try {
            URL url = new URL("http://tv.streambox.example/epg/epg_z.php?nome_canal="
                    + nomeCanal.trim().replace(" ", ""));
            // decodeStream returns null when the reply isn't an image, and the built-in icon is
            // shown instead.
            image[0] = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            //BUSCA A PROGRAMAÇÃO DA EPG DO CANAL ATUAL
            URL url_ = new URL("http://tv.streambox.example/epg/epg_z3_teste.php?nome_canal="
                    + nomeCanal.trim().replace(" ", ""));
            HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
            String s;
            while ((s = buffer.readLine()) != null) {
                response += s;
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final String programacao = response;
        VideoViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView logoCanal = (ImageView) VideoViewActivity.this.findViewById(R.id.imglogoepg);
                ImageView barraEpg = (ImageView) VideoViewActivity.this.findViewById(R.id.imgepg);
                TextView nr_nome_canal = (TextView) VideoViewActivity.this.findViewById(R.id.nr_nome_canal);
                TextView prog1 = (TextView) VideoViewActivity.this.findViewById(R.id.prog1);
                TextView prog2 = (TextView) VideoViewActivity.this.findViewById(R.id.prog2);

                //Verifica se encontrou algum logo ou não
                if (image[0] != null) {
                    logoCanal.setImageBitmap(image[0]);
                } else {
                    logoCanal.setImageResource(R.drawable.icone_fennozo);
                }

                //Verifica se encontrou a programação
                if (programacao != null && !programacao.equals("null|||")) {
                    // Fields are split on '|': the current programme, the next programme and, when
                    // there are exactly four fields, two synopsis texts. 'nullA|B|x|y' shows A and
                    // B with synopses x and y. The reply needs at least two fields for
                    // arrayProg[1].
                    String[] arrayProg = programacao.split("\\|");
                    nr_nome_canal.setText(nome_Canal);
                    prog1.setText(arrayProg[0].replace("null", ""));
                    prog2.setText(arrayProg[1]);

                    //SE EXISTIR A SINOPSE
                    if (arrayProg.length == 4) {
                        sinopse1.setText(arrayProg[2]);
                        sinopse2.setText(arrayProg[3]);
                    } else {
                        sinopse1.setText("Sinopse Indisponível");
                        sinopse2.setText("Sinopse Indisponível");
                    }

                } else {
                    nr_nome_canal.setText(nome_Canal);
                    prog1.setText("Programação Indisponível");
                    prog2.setText("Programação Indisponível");

                    sinopse1.setText("Sinopse Indisponível");
                    sinopse2.setText("Sinopse Indisponível");
                }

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
     * Overwrites the private file with a single 'name|url' line; errors are only printed.
     */
    public void SalvaUltimoCanal(String nomeCanal, String urlCanal) {
        String fileName = "config_ultimo_canal_fennozo";
        String content = nomeCanal + "|" + urlCanal;

        FileOutputStream outputStream;

        try {
            outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of the file, an empty string when the file can't be opened, or null
     * when it is empty.
     */
    private String LerUltimoCanal() {
        String ultimoCanal = new String();
        String nome_arquivo = "config_ultimo_canal_fennozo";

        try {
            FileInputStream inputStream = openFileInput(nome_arquivo);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            ultimoCanal = bufferedReader.readLine();

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ultimoCanal;

    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    public boolean VerificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

    /**
     * Array index of the channel on screen. Being static, it outlives this activity and is shared
     * with any other instance.
     */
    public static int canalInicial;

    /**
     * Programme-grid lines, each 'time - programme', filled by GetGradeEpg. The method below
     * shares its name, which Java allows because fields and methods live in separate namespaces.
     */
    String[] GradeEpg = {""};

    /**
     * Fetches the grid on a worker thread, drops its last element, and shows a multi-choice list
     * on the right. Each ticked line is an agenda entry for the current channel: ticking adds the
     * entry and unticking removes it. An empty grid shows a toast instead.
     */
    private void GradeEpg() {
        new Thread(new Runnable() {
            public void run() {
                //ESPERA PARA PEGAR A GRADE
                try {
                    GetGradeEpg();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        //REMOVE O ULTIMO ELEMENTO DO ARRAY
                        GradeEpg = ArrayHelper.pop(GradeEpg);

                        if (GradeEpg.length > 0) {

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                    VideoViewActivity.this,
                                    R.layout.grade_epg,
                                    R.id.nome_programa,
                                    GradeEpg);

                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this, R.style.GradeEpgTheme);

                            // A line counts as scheduled when some agenda entry contains both its
                            // trimmed time and its trimmed programme name. Every grid line must
                            // contain '-', since aux[1] needs it.
                            boolean[] checkedItems = new boolean[GradeEpg.length];
                            //VERIFICA QUAIS PROGRAMAS JA ESTAO AGENDADOS
                            String s_agenda = LerAgendaPrograma();
                            if (!s_agenda.equals("")) {
                                String[] as_ag = s_agenda.split("@");

                                for (int i = 0; i < GradeEpg.length; i++) {
                                    for (int j = 0; j < as_ag.length; j++) {
                                        String[] aux = GradeEpg[i].split("-");
                                        if (as_ag[j].contains(aux[0].trim()) && as_ag[j].contains(aux[1].trim())) {
                                            checkedItems[i] = true;
                                            break;
                                        }else{
                                            checkedItems[i] = false;
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < GradeEpg.length; i++) {
                                    checkedItems[i] = false;
                                }
                            }


                            builder.setMultiChoiceItems(GradeEpg, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    //ITEM SELECIONADO
                                    String[] aux = GradeEpg[which].split("-");
                                    String hora = aux[0];
                                    String canal = nome_Canal;
                                    String urlCanal = VideoURL;
                                    String programa = aux[1];

                                    if (isChecked) {
                                        GravaAgendaPrograma(hora, canal, programa, urlCanal);
                                    } else if (!isChecked) {
                                        //PERCORRE A PROGRAMAÇÃO DA AGENDA PRA PEGAR O INDICE E EXCLUIR O INDICE
                                        String[] arr_ag = LerAgendaPrograma().split("@");
                                        int index = -1;
                                        for (int i = 0; i < arr_ag.length; i++) {
                                            if (arr_ag[i].equals(hora + "|" + canal + "|" + programa + "|" + urlCanal)) {
                                                index = i;
                                                break;
                                            }
                                        }

                                        // Nothing is removed when no stored entry matches exactly.
                                        if (index >= 0) RetiraProgramaAgenda(index);
                                        return;
                                    }
                                }
                            });


                            alerta = builder.create();
                            alerta.getListView().setSelector(R.color.item_color_menu);
                            alerta.show();
                            alerta.getWindow().setGravity(Gravity.RIGHT);

                            //Basta pegar do tamanho atual da janela
                            Rect displayRectangle = new Rect();
                            Window window = getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            // The dialog takes 60% of the visible width, for example 1152 of 1920
                            // pixels.
                            alerta.getWindow().setLayout((int) (displayRectangle.width() * 0.6f), alerta.getWindow().getAttributes().height);
                        } else {
                            Toast.makeText(getApplicationContext(), "Programação indisponível para este canal!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the download thread and joins it, so the caller's worker thread continues only after
     * GradeEpg has been replaced. On an I/O error GradeEpg keeps its previous value. '<br>' tags
     * are stripped before splitting on '@'.
     */
    private void GetGradeEpg() throws InterruptedException {
        //CONSULTA A GRADE DE PROGRAMAÇÃO DO CANAL ATUAL
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String nomeCanal = nome_Canal.trim().replace(" ", "");
                    String response = "";

                    URL url = new URL("http://tv.streambox.example/epg/grade_epg/get_grade_epg.php?nome_canal="
                            + nomeCanal.trim().replace(" ", ""));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String s;
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }
                    urlConnection.disconnect();

                    response = response.replace("<br>", "");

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
     * Appends one 'time|channel|programme|url' entry. It reads the current agenda, adds the entry
     * at the end, truncates the file, then rewrites every entry followed by '@', reopening the
     * file in append mode for each one. With no agenda yet, the array starts with one null slot,
     * so the file begins with 'null@' ahead of the real entries. RodaAgendamentoPrograma starts
     * its loop at 1 to pass that slot.
     */
    private void GravaAgendaPrograma(String hora, String canal, String programa, String urlCanal) {
        String fileName = "config_agendamento_fennozo";
        String content = hora + "|" + canal + "|" + programa + "|" + urlCanal;

        //LÊ E ATUALIZA O ARQUIVO COM AS AGENDAS
        String agenda = LerAgendaPrograma();
        String[] array_agenda;
        if (!agenda.equals("")) {
            array_agenda = agenda.split("@");
        } else {
            array_agenda = new String[1];
        }

        String[] array_agenda1 = ArrayHelper.push(array_agenda, content);

        LimpaAgendaPrograma();
        //GRAVA O ARRAY PROGRAMA-A-PROGRAMA
        for (int i = 0; i < array_agenda1.length; i++) {
            FileOutputStream outputStream;
            try {
                outputStream = openFileOutput(fileName, Context.MODE_APPEND);
                outputStream.write((array_agenda1[i] + "@").getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole agenda, which is stored on one line as '@'-separated entries. The result
     * is an empty string when the file can't be opened, or null when it is empty.
     */
    private String LerAgendaPrograma() {
        String agenda = new String();
        String nome_arquivo = "config_agendamento_fennozo";

        try {
            FileInputStream inputStream = openFileInput(nome_arquivo);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            agenda = bufferedReader.readLine();

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return agenda;

    }

    /**
     * MODE_PRIVATE truncates the file, leaving it empty for the appends that follow.
     */
    private void LimpaAgendaPrograma() {
        String fileName = "config_agendamento_fennozo";
        String content = "";

        FileOutputStream outputStream;

        try {
            outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry at index from the '@'-split agenda and rewrites the rest, each followed by
     * '@'. The index must come from a split of the same file content; an index past the end makes
     * remove throw before the file is cleared.
     */
    private void RetiraProgramaAgenda(int index) {
        String fileName = "config_agendamento_fennozo";

        //LÊ E ATUALIZA O ARQUIVO COM AS AGENDAS
        String[] array_agenda = LerAgendaPrograma().split("@");

        //REMOVE O ELEMENTO DA ARRAY
        List<String> lista_agenda = new ArrayList<>(Arrays.asList(array_agenda));
        lista_agenda.remove(index);

        LimpaAgendaPrograma();
        FileOutputStream outputStream;
        //GRAVA O ARRAY PROGRAMA-A-PROGRAMA
        for (int i = 0; i < (lista_agenda.size()); i++) {
            try {
                outputStream = openFileOutput(fileName, Context.MODE_APPEND);
                outputStream.write((lista_agenda.get(i) + "@").getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * push returns a copy one element longer with item last, so [a, b] plus c gives [a, b, c]. pop
     * returns a copy without the last element, so [a, b, c] gives [a, b]. Neither changes its
     * argument. pop on an empty array makes Arrays.copyOf throw NegativeArraySizeException.
     */
    public static class ArrayHelper {
        public static <T> T[] push(T[] arr, T item) {
            T[] tmp = Arrays.copyOf(arr, arr.length + 1);
            tmp[tmp.length - 1] = item;
            return tmp;
        }

        public static <T> T[] pop(T[] arr) {
            T[] tmp = Arrays.copyOf(arr, arr.length - 1);
            return tmp;
        }
    }


    /**
     * Shared static record of the last channel picked from the menu and of how many picks were
     * counted. The menu click handler reads it to spot a repeat pick.
     */
    public static class DoubleClick {
        public static String Canal = "";
        public static long hora = 0;
        public static int vezes = 0;
    }


    /**
     * Runs on the timer's thread and posts to the UI thread, since only that thread may change
     * views. It hides the five EPG bar views with GONE, looking them up again and storing them
     * back in the fields.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {

            // GUI components must be updated
            // from the main UI thread.
            VideoViewActivity.this.runOnUiThread(new Runnable() {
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
     * Bridges the one-second timer to the UI thread, where RodaAgendamentoPrograma reads the
     * agenda file and may show a dialog.
     */
    TimerTask timerTask_agendamento = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RodaAgendamentoPrograma();
                }
            });
        }
    };

    /**
     * Compares the time of each agenda entry, completed with the current year, with the current
     * time to the second. On the first match it asks whether to watch, and SIM plays the stored
     * URL under the stored name. Because the timer ticks once a second, an entry can only match
     * during a single tick.
     */
    private void RodaAgendamentoPrograma() {
        Date date = Calendar.getInstance().getTime();

        //PEGA O ANO ATUAL
        DateFormat dateFormatAno = new SimpleDateFormat("yyyy");
        String ano = dateFormatAno.format(date);

        //PEGA A DATA DE HOJE
        DateFormat dateFormatDataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String dataAtual = dateFormatDataAtual.format(date);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String agenda = LerAgendaPrograma();
        if (!agenda.equals("")) {
            final String[] array_agenda = agenda.split("@");

            // Index 0 is skipped because GravaAgendaPrograma puts the 'null' placeholder there.
            // The text before the first '-' is split on spaces and rebuilt as the first token,
            // '/', the current year, a space and the second token. The result must then equal
            // dataAtual exactly, whose layout is dd/MM/yyyy HH:mm:ss.
            for (int i = 1; i < array_agenda.length; i++) {
                String[] aux = array_agenda[i].split("-");
                String[] aux2 = aux[0].split(" ");
                aux[0] = aux2[0] + "/" + ano + " " + aux2[1];


                if (aux[0].equals(dataAtual)) {
                    //SE O HORARIO DO PROGRAMA É IGUAL AO HORARIO ATUAL, ENTAO INFORMA PRO USUARIO
                    final String[] d_canal = array_agenda[i].split("\\|");
                    builder.setMessage("O Programa " + d_canal[2] + " esta agendado para as " + d_canal[0] + " no canal " + d_canal[1] + ". Deseja Assistir?");

                    final int finalI = i;
                    builder.setTitle("StreamBox TV");
                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //OBTEM A LINHA DO CANAL AGENDADO E DIVIDE EM "COLUNAS"
                            String[] dados_canal = array_agenda[finalI].split("\\|");
                            nome_Canal = dados_canal[1];
                            VideoURL = dados_canal[3];

                            rodaStreaming();
                        }
                    });
                    builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    builder.create().show();

                    // Only the first due entry is offered per tick.
                    return;
                }
            }
        }
    }

}
