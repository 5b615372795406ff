/*
 * Runs one copy's app end to end under Robolectric and prints what each screen shows. The first
 * start gets an ID from the test server and shows it with the tooltip. After the server activates
 * that ID, a second start opens the player. The test then prints the player's channel name, its
 * current and next program, and the first stream path it requested.
 */
package tv;

import android.app.Activity;
import android.content.Intent;

import com.dorvelix.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens one copy's launcher (-Dcopia=dorvelix or fennozo) under Robolectric, the host, twice, with the
 * provider's server stand-in answering, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar extends Copia {

    /**
     * Sets the copy field itself because this class runs under the plain runner rather than the
     * parameterized one; dorvelix when no property is given.
     */
    public Iniciar() {
        copia = System.getProperty("copia", "dorvelix");
    }

    @Test
    public void inicia() throws Exception {
        System.out.println("== " + copia + ": primeiro início");
        Activity inicial = Robolectric.buildActivity(tela("TelaInicialPosActivity")).setup().get();
        // The tooltip shows once the ID has arrived, so waiting for it makes the ID text below
        // readable.
        ate(() -> tooltip() != null);
        String id = texto(inicial, R.id.mensagemCodigoAtivacao3);
        System.out.println("status: " + texto(inicial, R.id.status));
        System.out.println(texto(inicial, R.id.mensagemCodigoAtivacao2) + " " + id);
        System.out.println("tooltip: " + tooltip());

        // With the ID active on the server, the same start screen opens the player instead of
        // showing the ID.
        servidor.ativar(id);
        System.out.println("== " + copia + ": o provedor ativou o ID " + id + "; segundo início");
        inicial = Robolectric.buildActivity(tela("TelaInicialPosActivity")).setup().get();
        Intent player = proximaTela(inicial);
        System.out.println("status: " + texto(inicial, R.id.status));
        System.out.println("abre: " + player.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(tela("VideoViewActivity"), player).setup().get();
        ate(() -> !texto(video, R.id.prog1).isEmpty());
        System.out.println("canal: " + texto(video, R.id.nr_nome_canal));
        System.out.println("agora: " + texto(video, R.id.prog1));
        System.out.println("depois: " + texto(video, R.id.prog2));
        // Picks the first request whose path starts with /live/, or prints nada when there is
        // none.
        System.out.println("o player leu: " + servidor.pedidos.stream().filter(p -> p.startsWith("/live/")).findFirst().orElse("nada"));
    }
}
