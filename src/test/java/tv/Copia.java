package tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    private static Servidor servidor;

    static synchronized Servidor servidor() throws IOException {
        if (servidor == null) {
            servidor = Servidor.iniciar(Integer.getInteger("http.proxyPort"));
        }
        return servidor;
    }

    Class<? extends Activity> tela(String nome) throws ClassNotFoundException {
        return Class.forName("com." + copia + ".tv." + nome).asSubclass(Activity.class);
    }

    /** A static field of the copy's class, such as ("TelaInicialPosActivity$ListaCanais", "Lista"). */
    Field campo(String classe, String nome) throws ReflectiveOperationException {
        Field campo = Class.forName("com." + copia + ".tv." + classe).getDeclaredField(nome);
        campo.setAccessible(true);
        return campo;
    }

    Object estatico(String classe, String nome) throws ReflectiveOperationException {
        return campo(classe, nome).get(null);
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
