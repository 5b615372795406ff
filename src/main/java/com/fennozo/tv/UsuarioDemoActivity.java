/*
 * Demo-user form with name, email and phone fields and one button. A click closes the screen only
 * when the button's label reads "Voltar", and the button's background color shows whether it has
 * focus.
 */
package com.fennozo.tv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UsuarioDemoActivity extends Activity {
	Button btnCadastrar;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuariodemo);
        EditText nome = (EditText)findViewById(R.id.editText3);
        EditText email = (EditText)findViewById(R.id.editText4);
        EditText telefone = (EditText)findViewById(R.id.editText5);
        btnCadastrar = (Button)findViewById(R.id.button3);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
		 
		   @Override
		   public void onClick(View v) {
			   // Compares the visible label text, so a different label in the layout makes clicks
			   // do nothing.
			   if (btnCadastrar.getText().toString().equals("Voltar"))
			   {
				   finish();
			   }
		   }
		  });
        
        btnCadastrar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
        		
        		// Light background while focused and grey otherwise, so a user can see when the
        		// button is selected.
        		if (hasFocus)
        			btnCadastrar.setBackgroundColor(Color.parseColor("#FFFAFA"));
        		else
        			btnCadastrar.setBackgroundColor(Color.parseColor("#BEBEBE"));
        		
        	}
        	}
        );
    }
}
