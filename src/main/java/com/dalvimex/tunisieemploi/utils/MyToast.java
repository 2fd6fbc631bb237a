/*
 * A centered toast whose duration is fixed at construction and whose text is shown through a
 * custom layout.
 */
package com.dalvimex.tunisieemploi.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvimex.tunisieemploi.R;

public class MyToast extends Toast {
    private Context context;
    public MyToast(Context context,int duration) {
        super(context);
        super.setDuration(duration);
        this.context=context;
    }


    public void show(CharSequence charSequence) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
// Inflated anew on every show call, so each call replaces the toast's view before the text is set.
View view=inflater.inflate(R.layout.mytoast, null);
        TextView textView=(TextView)view.findViewById(R.id.txtMyToast);
        this.setView(view);
        textView.setText(charSequence);
        super.setGravity(Gravity.CENTER,0,0);
        super.show();
    }
}
