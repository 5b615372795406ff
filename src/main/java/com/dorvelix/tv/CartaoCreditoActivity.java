package com.dorvelix.tv;

import android.app.Activity;

public class CartaoCreditoActivity extends Activity {

    public static class ListaCanais {
        public static String Lista = "";
    }

    //Guarda o codigo da transacao que a pagina web repassa
    public static class CodigoTransacao {
        public static String Codigo = "";

        public static void CallAtualizaStatus(String codigo) {
            Codigo = codigo;
        }
    }
}
