/*
 * Checks the start screen for each copy against the test server. Cases covered: no network; a
 * first start that obtains and saves a new ID; a saved but inactive ID; an active ID with and
 * without a notice; a network that drops before the channel list; and a server that cannot be
 * reached. The server and its request log live in a static shared by every test. For that reason,
 * request counts are compared against a baseline taken before the action. Cutting the server off
 * works by pointing http.proxyPort at a closed port and restoring it in a finally block.
 */
package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvelix.tv.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import provedor.Servidor;

public class TelaInicialPosTest extends Copia {

    /**
     * Runs the full create, start and resume cycle so the screen's work begins as on a device.
     */
    private Activity abre() throws Exception {
        return Robolectric.buildActivity(tela("TelaInicialPosActivity")).setup().get();
    }

    @Test
    public void semRedeEsperaNaTelaSemConexaoEVoltaComARede() throws Exception {
        // The flag is static and survives between tests, so it starts cleared.
        campo("TelaSemConexao$ErroConexaoVideoView", "erroConexao").set(null, false);
        ConnectivityManager conexao = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();
        // With no active network, only create is run; the screen already finishes there and starts
        // the no-connection screen.
        shadowOf(conexao).setActiveNetworkInfo(null);
        Activity inicial = Robolectric.buildActivity(tela("TelaInicialPosActivity")).create().get();
        assertTrue(inicial.isFinishing());
        assertEquals(tela("TelaSemConexao").getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());

        // A first no-connection screen is set up and destroyed; the assertions that follow use a
        // second, fresh one.
        ActivityController<? extends Activity> fechada = Robolectric.buildActivity(tela("TelaSemConexao")).setup();
        fechada.destroy();
        Activity semConexao = Robolectric.buildActivity(tela("TelaSemConexao")).setup().get();
        // While the network stays absent for 1.5 s of app time, the screen must start nothing.
        espera(1500);
        assertNull(shadowOf(semConexao).getNextStartedActivity());
        shadowOf(conexao).setActiveNetworkInfo(rede);
        // Giving the network back makes the screen start the start screen and finish.
        assertEquals(tela("TelaInicialPosActivity").getName(), proximaTela(semConexao).getComponent().getClassName());
        assertTrue(semConexao.isFinishing());
        // Another 1.1 s after finishing shows it does not start the start screen a second time.
        espera(1100);
        assertNull("the closed screen opened another", shadowOf(semConexao).getNextStartedActivity());
    }

    @Test
    public void primeiroInicioGuardaONovoIdEMostraOTooltip() throws Exception {
        Activity tela = abre();
        assertTrue(ate(() -> tooltip() != null));
        String id = texto(tela, R.id.mensagemCodigoAtivacao3);
        // The saved config holds the ID followed by |pos, the same form idAtivo writes.
        assertEquals(id + "|pos", arquivo("config_" + copia));
        // The ID came from a request to solicitaativacao.php on the server.
        assertTrue(servidor.pedidos.stream().anyMatch(p -> p.startsWith("/php/solicitaativacao.php")));
        assertEquals("ID:", texto(tela, R.id.mensagemCodigoAtivacao2));
        assertEquals("Fale conosco para ativar! " + Servidor.CONTATO, tooltip());
    }

    @Test
    public void idAindaNaoAtivoMostraOIdDoServidor() throws Exception {
        // The ID exists on the server but is not activated, and is saved as the start screen would
        // save it.
        String id = servidor.novoId();
        grava("config_" + copia, id + "|pos");
        Activity tela = abre();
        assertTrue(ate(() -> tooltip() != null));
        assertEquals(id, texto(tela, R.id.mensagemCodigoAtivacao3));
        assertEquals("Fale conosco para ativar! " + Servidor.CONTATO, tooltip());
    }

    @Test
    public void idAtivoSemAvisoCarregaOsCanaisEAbreOPlayer() throws Exception {
        // Reset to 0, so the 2 checked below can only have been set by this start.
        campo("VideoViewActivity", "canalInicial").set(null, 0);
        String id = idAtivo();
        // Every server answer is delayed 1.5 s, and the start must still get through to the
        // player.
        servidor.atraso(1500);
        Activity tela = abre();
        assertEquals(tela("VideoViewActivity").getName(), proximaTela(tela).getComponent().getClassName());
        assertEquals("Tudo Pronto, vamos come\u00e7ar!", texto(tela, R.id.status));
        String lista = (String) valor("TelaInicialPosActivity$ListaCanais", "Lista", null);
        // The stored list is M3U text with no line breaks. It begins with the header and the first
        // channel's entry.
        assertTrue(lista, lista.startsWith("#EXTM3U Albdroid TV#EXTINF:-1,101 - GLOBO HDhttp://"));
        // The first stream URL uses port 8555, with the ID twice in the path and 1.ts at the end.
        assertTrue(lista, lista.contains(":8555/live/" + id + "/" + id + "/1.ts"));
        // After the start screen runs, the player's starting channel index is 2.
        assertEquals(2, valor("VideoViewActivity", "canalInicial", null));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void idAtivoComAvisoMostraOAvisoEContinuaParaOPlayer() throws Exception {
        idAtivo();
        servidor.aviso("Manutencao hoje as 22h");
        Activity tela = abre();
        // A notice on the server appears as a dialog before the player opens.
        assertTrue(ate(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Manutencao hoje as 22h", shadowOf(dialogo).getMessage().toString());
        // Confirming the notice lets the start go on: the status text changes, then the player is
        // started.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ate(() -> texto(tela, R.id.status).startsWith("Iniciando o ")));
        assertEquals(tela("VideoViewActivity").getName(), proximaTela(tela).getComponent().getClassName());
    }

    @Test
    public void redeQueCaiAntesDaListaNaoAbreOPlayer() throws Exception {
        idAtivo();
        // The request log is shared across tests, so the notice checks made so far are counted
        // first.
        long avisos = servidor.pedidos.stream().filter(p -> p.startsWith("/php/verificanotificacao.php")).count();
        Activity tela = abre();
        // Waiting for a new notice request means the start is past that step and is fetching the
        // list next.
        assertTrue(ate(() -> servidor.pedidos.stream().filter(p -> p.startsWith("/php/verificanotificacao.php")).count() > avisos));
        String porta = System.getProperty("http.proxyPort");
        // Binding port 0 gives a free port; once the socket closes, nothing listens there, so
        // every later proxied request fails to connect.
        try (ServerSocket livre = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(livre.getLocalPort()));
        }
        try {
            // Over 5.5 s of app time, the failed list fetch must not start the player.
            espera(5500);
            assertNull(shadowOf(tela).getNextStartedActivity());
        } finally {
            // Restores the real port even when an assertion fails, so later tests can reach the
            // server.
            System.setProperty("http.proxyPort", porta);
        }
    }

    @Test
    public void servidorForaDoArNoPrimeiroInicioNaoGuardaId() throws Exception {
        String porta = System.getProperty("http.proxyPort");
        // Same closed-port trick, applied before the first start so the ID request itself fails.
        try (ServerSocket livre = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(livre.getLocalPort()));
        }
        try {
            Activity tela = abre();
            espera(1500);
            // Without an answer from the server, no config file is written and the ID text stays
            // empty.
            assertNull(arquivo("config_" + copia));
            assertEquals("", texto(tela, R.id.mensagemCodigoAtivacao3));
        } finally {
            System.setProperty("http.proxyPort", porta);
        }
    }
}
