/*
 * RecyclerView adapter over a MessageInfo list owned by the caller. The list is kept by reference,
 * so changes to it show once the caller notifies the adapter. Each row inflates item_message,
 * binds the code and message texts, and forwards row taps to the ClickListener with the row's
 * position.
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
import fr.brisario.app.winclient.entite.MessageInfo;

import java.util.ArrayList;

/**
 * Shows the client's promo codes: the code and its message.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private final Context context;
    private final ArrayList<MessageInfo> messages;
    private final ClickListener listener;

    public MessageAdapter(Context context, ArrayList<MessageInfo> messages, ClickListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Only text is set here, so the tap handler set in the holder stays valid when the holder
        // is rebound.
        MessageInfo messageInfo = messages.get(position);
        holder.codeTXT.setText(messageInfo.getCode());
        holder.messageTXT.setText(messageInfo.getMessage());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView codeTXT;
        TextView messageTXT;

        MessageViewHolder(View itemView) {
            super(itemView);
            codeTXT = itemView.findViewById(R.id.txtCode);
            messageTXT = itemView.findViewById(R.id.txtMessage);
            // The handler is set once per holder, not per bind, and reads the position when
            // tapped, so a reused holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}
