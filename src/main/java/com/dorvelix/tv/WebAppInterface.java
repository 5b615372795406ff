package com.dorvelix.tv;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface
{
    Context mContext;
    /** Instantiate the interface and set the context */
    
    WebAppInterface(Context c) 
    {
        mContext = c;
    }

    /** Forwards the transaction code received from the web page */
    @JavascriptInterface
    public void showToast(String codigo) 
    {
    	CartaoCreditoActivity.CodigoTransacao.CallAtualizaStatus(codigo);
    }
}
