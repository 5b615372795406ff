/*
 * Builds each row of the channel menu: the base adapter inflates or reuses an itens_menu row and
 * writes the name into Itemname, then the logo at the same position is set on the icon view.
 */
package com.dorvelix.tv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

//Linha do menu de canais: o logo e o nome do canal
public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * Logos matched to the names by index; the array needs at least as many entries as the names.
     */
    private final Drawable[] imgid;

    public CustomListAdapter(Context context, String[] itemname, Drawable[] imgid) {
        super(context, R.layout.itens_menu, R.id.Itemname, itemname);
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = super.getView(position, view, parent);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        imageView.setImageDrawable(imgid[position]);
        return rowView;
    }
}
