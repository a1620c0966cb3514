/*
 * RecyclerView adapter over the caller's Ride list, kept by reference. Each row inflates
 * item_history, shows the French-labelled start and end addresses, the date and the amount, and
 * reports taps with the row's position to a ClickListener.
 */
package fr.brisario.app.winclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.entite.Ride;

import java.util.ArrayList;

/**
 * Shows the client's past trips: start and end addresses, date and amount.
 */
public class historyAdapter extends RecyclerView.Adapter<historyAdapter.HistoryViewHolder> {

    private final Context context;
    private final ArrayList<Ride> rides;
    private final ClickListener listener;

    public historyAdapter(Context context, ArrayList<Ride> rides, ClickListener listener) {
        this.context = context;
        this.rides = rides;
        this.listener = listener;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        Ride ride = rides.get(position);
        holder.departTXT.setText("Départ : " + ride.getDebutAdresse());
        holder.arriveeTXT.setText("Arrivée : " + ride.getFinAdresse());
        // The date string is shown as the Ride gives it, without parsing.
        holder.dateTXT.setText(ride.getCreatedAt());
        // The amount is shown without formatting, followed by a DZD suffix; a value of 350 reads
        // "350 DZD".
        holder.montantTXT.setText(ride.getMontant() + " DZD");
    }

    @Override
    public int getItemCount() {
        return rides.size();
    }

    /**
     * An inner, non-static class, so that the tap handler can reach the adapter's listener.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView departTXT;
        TextView arriveeTXT;
        TextView dateTXT;
        TextView montantTXT;

        HistoryViewHolder(View itemView) {
            super(itemView);
            departTXT = itemView.findViewById(R.id.txtDepart);
            arriveeTXT = itemView.findViewById(R.id.txtArrivee);
            dateTXT = itemView.findViewById(R.id.txtDate);
            montantTXT = itemView.findViewById(R.id.txtMontant);
            // Set once per holder; getAdapterPosition is read at tap time, so a recycled holder
            // reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}
