/*
 * Tests the player that the start screen opens for an active ID. Before each test, static state
 * from earlier tests is cleared and the player is opened from that start screen. Setup then waits
 * until stream 1 was requested and the current program is shown. Playback is checked through the
 * server's log of stream requests and through the player's static starting channel index. Keys,
 * swipes and menu choices are driven directly, and the helpers also fail when a key or choice
 * holds the main thread for 500 ms or more. Several tests slow the server with atraso to prove
 * that network work stays off the main thread, then reset it to zero.
 */
package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvelix.tv.R;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The player, opened as the start screen opens it for an active ID, on the server's channel list. */
public class VideoViewTest extends Copia {

    /**
     * The active ID; it appears twice in every stream path.
     */
    private String id;
    /**
     * Kept so a test can destroy the player and check that nothing fires afterwards.
     */
    private ActivityController<? extends Activity> player;
    /**
     * Reassigned when a test reopens the player.
     */
    private Activity video;

    @Before
    public void abrePlayer() throws Exception {
        // These statics keep their values from earlier tests, so each run starts from cleared
        // values.
        campo("TelaSemConexao$ErroConexaoVideoView", "erroConexao").set(null, false);
        campo("VideoViewActivity$DoubleClick", "Canal").set(null, "");
        campo("VideoViewActivity$DoubleClick", "vezes").set(null, 0);
        id = idAtivo();
        Activity inicial = Robolectric.buildActivity(tela("TelaInicialPosActivity")).setup().get();
        player = Robolectric.buildActivity(tela("VideoViewActivity"), proximaTela(inicial)).setup();
        video = player.get();
        // Setup is done only once stream 1 was requested and the EPG text arrived.
        assertTrue(ate(() -> tocou(1) > 0 && !texto(video, R.id.prog1).isEmpty()));
    }

    /** How often the player asked the server for the stream of the channel at that place in the list. */
    private long tocou(int canal) {
        // The trailing space ends the path, so only requests for exactly that stream number count.
        return servidor.pedidos.stream().filter(p -> p.startsWith("/live/" + id + "/" + id + "/" + canal + ".ts ")).count();
    }

    private int canal() {
        // The player's static starting channel index; in these tests it is one more than the
        // stream number (2 for stream 1).
        return (int) valor("VideoViewActivity", "canalInicial", null);
    }

    /** Presses the keys; none holds the main thread. */
    private void tecla(int... codigos) {
        // Each key is dispatched on its own; 500 ms is the limit for any single press.
        for (int codigo : codigos) {
            long inicio = System.currentTimeMillis();
            video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
            assertTrue(System.currentTimeMillis() - inicio < 500);
        }
    }

    /**
     * A horizontal swipe at height 300, going down, move and up over 40 ms, through the midpoint.
     */
    private void desliza(float de, float ate) {
        long t = SystemClock.uptimeMillis();
        video.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, de, 300, 0));
        video.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (de + ate) / 2, 300, 0));
        video.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, ate, 300, 0));
    }

    /** Opens the menu with OK and chooses the row, which doesn't hold the main thread; returns the menu. */
    private AlertDialog escolhe(int linha) throws InterruptedException {
        // The previous dialog is kept so the wait ends only when a new menu replaces it.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ate(() -> ShadowAlertDialog.getLatestAlertDialog() != antes));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView lista = menu.getListView();
        long inicio = System.currentTimeMillis();
        // Clicks the row through the list view as a user would, with a freshly built row view.
        lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
        assertTrue(System.currentTimeMillis() - inicio < 500);
        return menu;
    }

    /** The dialog shown after the given one, once there is one. */
    private AlertDialog depois(AlertDialog dialogo) throws InterruptedException {
        // Ends as soon as a dialog other than the given one is the latest.
        assertTrue(ate(() -> ShadowAlertDialog.getLatestAlertDialog() != dialogo));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits as ate does; fails if the main thread's work ever took 500 ms or more meanwhile. */
    private void ateSemTravar(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim) {
            // Each pass times a single idle of the main looper, so one long task fails the test
            // even when the condition is met later.
            long inicio = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            // Unlike espera, each idle is timed on its own.
            assertTrue(System.currentTimeMillis() - inicio < 500);
            Thread.sleep(10);
        }
        assertTrue(condicao.getAsBoolean());
    }

    private boolean visivel(int id) {
        return video.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The EPG text is split on |: element 0 is the current program and 1 the next; the synopsis
     * test also uses 2 and 3.
     */
    @Test
    public void tocaOPrimeiroCanalEMostraAEpgPorCincoSegundos() throws Exception {
        String[] epg = servidor.epg("101 - GLOBO HD").split("\\|");
        assertEquals("101 - GLOBO HD", texto(video, R.id.nr_nome_canal));
        assertEquals(epg[0], texto(video, R.id.prog1));
        assertEquals(epg[1], texto(video, R.id.prog2));
        assertNotNull(((ImageView) video.findViewById(R.id.imglogoepg)).getDrawable());
        assertTrue(visivel(R.id.imgepg));
        // The EPG panel and program text hide themselves again.
        assertTrue(ate(() -> !visivel(R.id.imgepg) && !visivel(R.id.prog1)));

        // Adds a program starting now on the second channel, so its EPG differs from the default.
        servidor.programa("102 - SBT HD", System.currentTimeMillis(), "Plantao", "Duvidas: plantao@sbt.example");
        String[] epg102 = servidor.epg("102 - SBT HD").split("\\|");
        // With the server 700 ms slow, the zap must still leave the main thread free while the new
        // EPG loads.
        servidor.atraso(700);
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        ateSemTravar(() -> texto(video, R.id.prog1).equals(epg102[0]) && visivel(R.id.imgepg));
        assertEquals("102 - SBT HD", texto(video, R.id.nr_nome_canal));
        servidor.atraso(0);

        // The third channel has no EPG, and the panel shows the unavailable text instead.
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(ate(() -> texto(video, R.id.nr_nome_canal).equals("103 - BAND")));
        assertEquals("Programa\u00e7\u00e3o Indispon\u00edvel", texto(video, R.id.prog1));
        assertTrue(visivel(R.id.imgepg));
    }

    @Test
    public void zapeiaComSetasEDeslizesDandoAVoltaNasPontas() throws Exception {
        // Down from the first channel wraps to the last: index 5, stream 4.
        tecla(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, canal());
        assertTrue(ate(() -> tocou(4) > 0));
        // The last-channel file records the channel just left as name|url; the first 19 characters
        // are the first channel's name plus |http.
        assertEquals("101 - GLOBO HD|http", arquivo("config_ultimo_canal_" + copia).substring(0, 19));
        // Up from the last wraps back to index 2, and the file now records the last channel.
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, canal());
        assertTrue(arquivo("config_ultimo_canal_" + copia).startsWith("SEXPRIVE HD|http"));

        // A right-to-left swipe moves to the next channel, index 3 (stream 2).
        desliza(500, 100);
        assertEquals(3, canal());
        assertTrue(ate(() -> tocou(2) > 0));
        // Two left-to-right swipes step back 3 to 2, then wrap to 5.
        desliza(100, 500);
        desliza(100, 500);
        assertEquals(5, canal());
        // A right-to-left swipe from 5 wraps to 2.
        desliza(500, 100);
        assertEquals(2, canal());
    }

    @Test
    public void numeroDoCanalEscolheDoisSegundosDepois() throws Exception {
        // Typed digits gather in the label instead of tuning at once.
        tecla(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        assertEquals("102", texto(video, R.id.labelCanal));
        assertTrue(visivel(R.id.labelCanal));
        // After 1.5 s stream 2 is still not requested; it is requested only after the two-second
        // pause.
        espera(1500);
        assertEquals(0, tocou(2));
        assertTrue(ate(() -> tocou(2) > 0));
        // Channel number 102 is the second entry, so the index becomes 3 and the label hides.
        assertEquals(3, canal());
        assertFalse(visivel(R.id.labelCanal));

        // An unknown number shows a toast and leaves the channel where it was.
        tecla(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        assertTrue(ate(() -> "O canal 999 n\u00e3o existe!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, canal());
    }

    @Test
    public void delVoltaAoCanalAnterior() throws Exception {
        // With no earlier channel yet, DEL does not request stream 1 again; the count stays at 1
        // after 300 ms.
        tecla(KeyEvent.KEYCODE_DEL);
        espera(300);
        assertEquals(1, tocou(1));
        // After zapping up to the second channel, DEL goes back and stream 1 is requested a second
        // time.
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        tecla(KeyEvent.KEYCODE_DEL);
        assertTrue(ate(() -> tocou(1) == 2));
        // Returning also records the channel just left, now the second one.
        assertTrue(arquivo("config_ultimo_canal_" + copia).startsWith("102 - SBT HD|http"));
    }

    @Test
    public void menuMostraLogosEAvisoETocaOCanalEscolhidoComSenhaNoBloqueado() throws Exception {
        // A notice for this client becomes the menu's title.
        servidor.avisoCliente(id, "Seu plano vence amanha");
        // Waits until all four logos are loaded, so the menu rows have images.
        assertTrue(ate(() -> ((List<?>) valor("VideoViewActivity", "imgidList", video)).size() == 4));
        // A 1 s server delay must not slow the menu choice past escolhe's 500 ms limit.
        servidor.atraso(1000);
        // Choosing row 1 plays stream 2, as checked below.
        AlertDialog menu = escolhe(1);
        servidor.atraso(0);
        assertEquals("Seu plano vence amanha", shadowOf(menu).getTitle().toString());
        ListView lista = menu.getListView();
        assertEquals("CustomListAdapter", lista.getAdapter().getClass().getSimpleName());
        assertEquals(4, lista.getAdapter().getCount());
        // Row 3 is built to check both the name and the logo.
        View linha = lista.getAdapter().getView(3, null, lista);
        assertEquals("SEXPRIVE HD", ((TextView) linha.findViewById(R.id.Itemname)).getText().toString());
        assertNotNull(((ImageView) linha.findViewById(R.id.icon)).getDrawable());
        assertTrue(ate(() -> tocou(2) > 0));

        // The channel on row 3 asks for a password first.
        escolhe(3);
        AlertDialog senha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(senha).getView()).setText("1234");
        // A wrong password gives the invalid-password toast and nothing plays.
        senha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(0);
        assertEquals("Senha Inv\u00e1lida!", ShadowToast.getTextOfLatestToast());
        // Another channel is chosen before the password prompt is opened again.
        escolhe(0);
        escolhe(3);
        senha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(senha).getView()).setText("6969");
        // Stream 4 is not requested before the accepted password is confirmed.
        assertEquals(0, tocou(4));
        senha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ate(() -> tocou(4) > 0));
    }

    @Test
    public void gradeDoCanalAgendaEDesmarcaProgramas() throws Exception {
        // The first choice plays row 0; choosing the same row again opens its schedule after the
        // menu.
        escolhe(0);
        // The schedule is fetched while the server is 1 s slow, and escolhe still times the click.
        servidor.atraso(1000);
        AlertDialog grade = depois(escolhe(0));
        servidor.atraso(0);
        // The schedule text is split on @; the list has one entry fewer than the pieces, and entry
        // 1 equals piece 1.
        String[] programas = servidor.grade("101 - GLOBO HD").split("@");
        ListView lista = grade.getListView();
        assertEquals(programas.length - 1, lista.getAdapter().getCount());
        assertEquals(programas[1], lista.getAdapter().getItem(1));
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        // A scheduled entry is saved as start|channel|title|url, with start and title taken from
        // either side of the entry's first dash.
        String agendado = programas[1].split("-")[0] + "|101 - GLOBO HD|" + programas[1].split("-")[1] + "|http://";
        assertTrue(arquivo("config_agendamento_" + copia).contains(agendado));
        // Clicking the same entry again removes it from the file.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertFalse(arquivo("config_agendamento_" + copia).contains(agendado));

        // Row 2 is chosen twice; this channel has no schedule, so a toast appears.
        escolhe(2);
        escolhe(2);
        assertTrue(ate(() -> "Programa\u00e7\u00e3o indispon\u00edvel para este canal!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void lembreteNaHoraDoProgramaETocaOCanal() throws Exception {
        // Six seconds ahead in whole seconds; a second program follows 3 s later.
        Calendar hora = Calendar.getInstance();
        hora.set(Calendar.MILLISECOND, 0);
        hora.add(Calendar.SECOND, 6);
        servidor.programa("102 - SBT HD", hora.getTimeInMillis(), "Sessao " + copia, "Um filme inedito.");
        servidor.programa("102 - SBT HD", hora.getTimeInMillis() + 3000, "Reprise " + copia, "O filme de novo.");
        // Row 1 chosen twice opens the schedule of the second channel.
        escolhe(1);
        ListView lista = depois(escolhe(1)).getListView();
        for (int programa = 0; programa < lista.getAdapter().getCount(); programa++) {
            // Only the two programs added by this test are scheduled.
            if (((String) lista.getAdapter().getItem(programa)).matches(".* (Sessao|Reprise) " + copia)) {
                lista.performItemClick(lista.getAdapter().getView(programa, null, lista), programa, programa);
            }
        }
        // Zapping away leaves stream 2, so a reminder that retunes it shows up as a new request.
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        long tocadas = tocou(2);

        // App time runs until 0.5 s before the start. The last second is slept without running the
        // main thread, and the one pass at espera(0) then shows the reminder.
        espera(hora.getTimeInMillis() - 500 - System.currentTimeMillis());
        Thread.sleep(Math.max(0, hora.getTimeInMillis() + 500 - System.currentTimeMillis()));
        espera(0);
        AlertDialog lembrete = ShadowAlertDialog.getLatestAlertDialog();
        // The reminder names the first program, with two spaces after Programa.
        assertTrue(shadowOf(lembrete).getMessage().toString().startsWith("O Programa  Sessao " + copia + " esta agendado"));
        // Confirming the reminder requests stream 2 again.
        lembrete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ate(() -> tocou(2) > tocadas));

        // After the player is destroyed, the second program's time (start plus 3 s) passes,
        // checked at start plus 4 s.
        player.destroy();
        espera(hora.getTimeInMillis() + 4000 - System.currentTimeMillis());
        assertFalse("the closed player still reminds",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Reprise"));
    }

    @Test
    public void direitaEEsquerdaAlternamEpgESinopseOuMudamOVolume() throws Exception {
        String[] epg = servidor.epg("101 - GLOBO HD").split("\\|");
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(visivel(R.id.imgsinopse));
        assertFalse(visivel(R.id.imgepg));
        assertEquals(epg[2], texto(video, R.id.sinopse1));
        assertEquals(epg[3], texto(video, R.id.sinopse2));
        assertEquals(epg[0], texto(video, R.id.prog1sinopse));
        // LEFT goes back from the synopsis to the EPG, then hides it.
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(visivel(R.id.imgepg));
        assertFalse(visivel(R.id.imgsinopse));
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(visivel(R.id.imgepg));

        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // With no panel shown, RIGHT and LEFT act as volume keys; the music stream starts at 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tecla(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // LEFT and VOLUME_DOWN each lower it by one, from 9 to 7.
        tecla(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void streamQueFalhaTentaDeNovoOuEsperaARede() throws Exception {
        // Requests for the second channel's stream fail until switched back.
        servidor.fora("102 - SBT HD", true);
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        // Polls for up to 5 s without running the main thread, so only the first attempt can
        // happen.
        for (int i = 0; i < 500 && tocou(2) == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        servidor.fora("102 - SBT HD", false);
        // Before the main thread runs there is exactly one request; afterwards there is exactly
        // one retry, and no more within 500 ms.
        assertEquals(1, tocou(2));
        assertTrue(ate(() -> tocou(2) > 1));
        espera(500);
        assertEquals("one retry for one failure", 2, tocou(2));
        assertFalse(video.isFinishing());

        ConnectivityManager conexao = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();
        // Without a network, a failing stream sends the player to the no-connection screen.
        shadowOf(conexao).setActiveNetworkInfo(null);
        servidor.fora("103 - BAND", true);
        tecla(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(tela("TelaSemConexao").getName(), proximaTela(video).getComponent().getClassName());
        assertTrue(video.isFinishing());
        // The no-connection screen keeps the channel that was being tuned in a static.
        assertEquals("103 - BAND", valor("TelaSemConexao$ErroConexaoVideoView", "NomeCanal", null));

        servidor.fora("103 - BAND", false);
        Activity semConexao = Robolectric.buildActivity(tela("TelaSemConexao")).setup().get();
        // Once the network is back, the no-connection screen starts a new player that resumes that
        // channel: stream 3 is requested and its name is shown.
        shadowOf(conexao).setActiveNetworkInfo(rede);
        long antes = tocou(3);
        video = Robolectric.buildActivity(tela("VideoViewActivity"), proximaTela(semConexao)).setup().get();
        assertTrue(ate(() -> tocou(3) > antes && texto(video, R.id.nr_nome_canal).equals("103 - BAND")));
    }
}
