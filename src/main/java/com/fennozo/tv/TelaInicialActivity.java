/*
 * Holds a channel list text in a static field, empty until assigned.
 */
package com.fennozo.tv;

import android.app.Activity;

public class TelaInicialActivity extends Activity {

    public static class ListaCanais {
        public static String Lista = "";
    }
}
