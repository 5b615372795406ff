package tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provedor.Servidor;

/** Runs each test once for each copy of the app, with the provider's server stand-in answering. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class Copia {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> copias() {
        return Arrays.asList(new Object[][] {{"dorvelix"}, {"fennozo"}});
    }

    @ParameterizedRobolectricTestRunner.Parameter
    public String copia;

    private static Servidor iniciado;

    Servidor servidor;

    @Before
    public void iniciaServidor() throws IOException {
        if (iniciado == null) {
            iniciado = Servidor.iniciar(Integer.getInteger("http.proxyPort"));
        }
        servidor = iniciado;
        servidor.aviso("");
        servidor.atraso(0);
    }

    Class<? extends Activity> tela(String nome) throws ClassNotFoundException {
        return Class.forName("com." + copia + ".tv." + nome).asSubclass(Activity.class);
    }

    /** A field of the copy's class, such as ("TelaInicialPosActivity$ListaCanais", "Lista"). */
    Field campo(String classe, String nome) {
        try {
            Field campo = Class.forName("com." + copia + ".tv." + classe).getDeclaredField(nome);
            campo.setAccessible(true);
            return campo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of a field of the copy's class in that object, or a static one for null. */
    Object valor(String classe, String nome, Object objeto) {
        try {
            return campo(classe, nome).get(objeto);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The text of the latest tooltip, or null where none showed. */
    static String tooltip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : ((TextView) popup.getContentView()).getText().toString();
    }

    /** A new ID that the provider activated, saved as the start screen saves it. */
    String idAtivo() throws IOException {
        String id = servidor.novoId();
        servidor.ativar(id);
        grava("config_" + copia, id + "|pos");
        return id;
    }

    /** Waits for the screen that the given one starts. */
    static Intent proximaTela(Activity tela) throws InterruptedException {
        ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
        return shadowOf(tela).getNextStartedActivity();
    }

    /** The content of the app's file, or null where there is none. */
    static String arquivo(String nome) {
        try (InputStream entrada = RuntimeEnvironment.getApplication().openFileInput(nome)) {
            return new String(entrada.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }

    static void grava(String nome, String conteudo) throws IOException {
        try (FileOutputStream saida = RuntimeEnvironment.getApplication().openFileOutput(nome, Context.MODE_PRIVATE)) {
            saida.write(conteudo.getBytes());
        }
    }

    /** Lets the app's threads and timers run for a while, doing the main thread's work meanwhile. */
    static void espera(long ms) throws InterruptedException {
        long fim = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < fim);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for the condition, doing the main thread's work meanwhile. */
    static boolean ate(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim) {
            espera(10);
        }
        return condicao.getAsBoolean();
    }
}
