package com.fennozo.tv;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {

    Context mContext;

    WebAppInterface(Context c) {
        mContext = c;
    }

    /** Passes the transaction code on to the credit card screen's status update. */
    @JavascriptInterface
    public void showToast(String codigo) {
    	CartaoCreditoActivity.CodigoTransacao.CallAtualizaStatus(codigo);
    }
}
