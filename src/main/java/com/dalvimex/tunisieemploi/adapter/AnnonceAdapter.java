/*
 * Feeds a list view with ad rows: each new row inflates its layout once and keeps its four text
 * views in a holder stored as the view tag, and getView fills them from the item at that position.
 * The constructor also sets the placeholder bitmap on the shared BitmapManager instance.
 */
package com.dalvimex.tunisieemploi.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.utils.BitmapManager;
import com.dalvimex.tunisieemploi.utils.Functions;

import java.util.ArrayList;

/**
 * Adapter utiliser pour afficher une liste de donnees de type Annonce
 */
public class AnnonceAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so the rows reflect changes to it after the adapter is
     * notified.
     */
    private ArrayList<Annonce> listAnnonce;
    private LayoutInflater inflater;
    private Context context;
    private boolean isMesPub = false;

    /**
     * Constructeur
     *
     * @param context     le context du l'activite d'origine
     * @param listAnnonce la liste a afficher
     */
    public AnnonceAdapter(Context context, ArrayList<Annonce> listAnnonce, boolean isMesPub) {
        this.context = context;
        this.listAnnonce = listAnnonce;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder is decoded again on each construction, and because the manager is one
        // shared instance, each new adapter replaces the placeholder it holds.
        BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context
                .getResources(), R.drawable.img_defaut));
    }

    @Override
    public int getCount() {
        return listAnnonce.size();
    }

    @Override
    public Annonce getItem(int position) {

        return listAnnonce.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // reuse views
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list attaches the row itself; the parent is still
            // passed so the row layout's own layout params apply.
            convertView = inflater.inflate(
                    R.layout.row_annonce, parent, false);

            holder.tvTitreAnnonce = (TextView) convertView.findViewById(R.id.tvTitreAnnonce);
            holder.tvRegionAnnonce = (TextView) convertView.findViewById(R.id.tvRegionAnnonce);
            holder.tvMetierAnnonce = (TextView) convertView.findViewById(R.id.tvMetierAnnonce);
            holder.tvDateAnnonce = (TextView) convertView.findViewById(R.id.tvDateAnnonce);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title, job and region show " - " when Functions.isStringEmpty says they are empty, while
        // the date is shown as returned, with no fallback.
        holder.tvTitreAnnonce.setText(Functions.isStringEmpty(getItem(position).getTitre()) ? " - " : getItem(position).getTitre());
        holder.tvMetierAnnonce.setText(Functions.isStringEmpty(getItem(position).getMetier()) ? " - " : getItem(position).getMetier());
        holder.tvRegionAnnonce.setText(Functions.isStringEmpty(getItem(position).getRegion()) ? " - " : getItem(position).getRegion());
        holder.tvDateAnnonce.setText(getItem(position).getCreated_at_ymd());

        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {

        TextView tvTitreAnnonce;
        TextView tvRegionAnnonce;
        TextView tvMetierAnnonce;
        TextView tvDateAnnonce;
    }
}
