/*
 * Covers three smaller pieces of each copy. The tutorial screen closes on its own after about five
 * seconds. The demo screen's back button changes colour with focus and finishes the screen. The
 * web bridge stores the transaction code from the page in a static field. Classes are looked up by
 * the copy's package name, and the bridge is built by reflection.
 */
package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.dorvelix.tv.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TelasTest extends Copia {

    @Test
    public void tutorialFechaSozinhoAosCincoSegundos() throws Exception {
        // The time is taken both before and after setup, so the checks bracket whatever setup
        // took.
        long criada = System.currentTimeMillis();
        Activity tutorial = Robolectric.buildActivity(tela("TutorialActivity")).setup().get();
        long aberta = System.currentTimeMillis();
        // At 4.3 s after creation began, the tutorial must still be open.
        espera(criada + 4300 - System.currentTimeMillis());
        assertFalse(tutorial.isFinishing());
        // By 5.3 s after setup ended, it must have finished by itself.
        espera(aberta + 5300 - System.currentTimeMillis());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void usuarioDemoVoltarFechaECorSegueOFoco() throws Exception {
        Activity demo = Robolectric.buildActivity(tela("UsuarioDemoActivity")).setup().get();
        Button voltar = demo.findViewById(R.id.button3);
        assertTrue(voltar.requestFocus());
        // A focused back button gets the lighter background; moving focus to the text field turns
        // it grey.
        assertEquals(Color.parseColor("#FFFAFA"), ((ColorDrawable) voltar.getBackground()).getColor());
        assertTrue(demo.findViewById(R.id.editText3).requestFocus());
        assertEquals(Color.parseColor("#BEBEBE"), ((ColorDrawable) voltar.getBackground()).getColor());
        voltar.performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void webAppInterfaceRepassaOCodigoDaTransacao() throws Exception {
        // The constructor is not public, so access is forced before building the bridge with the
        // application context.
        Constructor<?> construtor = Class.forName("com." + copia + ".tv.WebAppInterface").getDeclaredConstructor(Context.class);
        construtor.setAccessible(true);
        Object web = construtor.newInstance(RuntimeEnvironment.getApplication());
        Method metodo = web.getClass().getMethod("showToast", String.class);
        // WebView exposes only methods carrying this annotation to page scripts, so it is required
        // here.
        assertTrue("the page's script can't call it", metodo.isAnnotationPresent(JavascriptInterface.class));
        metodo.invoke(web, "TX4521");
        // The code passed in must land in the static Codigo field.
        assertEquals("TX4521", valor("CartaoCreditoActivity$CodigoTransacao", "Codigo", null));
    }
}
