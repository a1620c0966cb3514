/*
 * Shows the messages of the current client, read live from the Firebase Realtime Database node
 * "codes". onCreateView builds the list view, loads the client through ClientService, shows a
 * waiting dialog and attaches an adapter to listData before calling fetchData. The query listener
 * then rebuilds listData in place on every change and refreshes the adapter, and onDestroyView
 * removes that listener. The adapter and the client must exist before fetchData runs, because the
 * query and its callbacks use both.
 */
package fr.brisario.app.winclient.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.adapter.ClickListener;
import fr.brisario.app.winclient.adapter.MessageAdapter;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.MessageInfo;
import fr.brisario.app.winclient.service.ClientService;

import java.util.ArrayList;

public class MessageFragment extends Fragment
{

    /**
     * This is loaded once in onCreateView; its uid drives both the query filter and the per-item
     * check in the listener.
     */
    private Client client;

    private FirebaseDatabase database;

    private AlertDialog waitingDialog;

    private ClientService clientService;

    RecyclerView.LayoutManager layoutManager;
    MessageAdapter adapter;
    /**
     * The adapter is given this same list instance, so the listener clears and refills it instead
     * of replacing it, and the adapter sees the new contents.
     */
    ArrayList<MessageInfo> listData;
    RecyclerView rvMessage;

    private DatabaseReference messages;
    private Query messagesQuery;
    private ValueEventListener messagesListener;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_message, container, false);
        // This must run before setAdapter below, because it is what assigns rvMessage.
        initRecyclerView(v);

        clientService = new ClientService(getContext());
        // The client has to be set here because fetchData calls client.getUid() when it builds the
        // query; a null client would throw there.
        client = clientService.getClient();

        waitingDialog = new SpotsDialog.Builder()
                .setContext(getContext())
                .setMessage("Veuillez patientez ...")
                .build();
        // Shown before the query starts and dismissed by its first answer or its cancellation.
        waitingDialog.show();

        database = FirebaseDatabase.getInstance();
        messages = database.getReference("codes");

        listData = new ArrayList<>();

        adapter = new MessageAdapter(getActivity(), listData, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
              ;
            }
        });

        rvMessage.setAdapter(adapter);
        // This is called last because the callbacks write to listData and notify the adapter,
        // which must already exist.
        fetchData();

        return v;

    }

    private void initRecyclerView(View view) {

        rvMessage = view.findViewById(R.id.rvMessage);
        // Fixed size tells RecyclerView that changes in the item list do not change the view's own
        // size, so it can skip a re-layout of itself.
        rvMessage.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rvMessage.setLayoutManager(layoutManager);
        rvMessage.setItemAnimator(new DefaultItemAnimator());
        rvMessage.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    private void fetchData() {

        // addValueEventListener fires on every change under the matching children, not once,
        // until onDestroyView removes it.
        messagesQuery = messages.orderByChild("clientUid").equalTo(client.getUid());
        messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each callback carries the full matching set, so the list is cleared first to
                // avoid appending duplicates of earlier snapshots.
                listData.clear();

                for (DataSnapshot post : snapshot.getChildren()) {

                      MessageInfo messageInfo = post.getValue(MessageInfo.class);

                     // keep only the messages addressed to the current client
                     if (null != messageInfo) {
                         if (messageInfo.getClientUid().equals(client.getUid())) {
                             listData.add(messageInfo);
                         }
                     }

               }
                // The whole list is refreshed because it was rebuilt from scratch, not edited item
                // by item.
                adapter.notifyDataSetChanged();
                waitingDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On cancellation the list keeps its last contents and only the dialog closes; no
                // error is shown.
                waitingDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The removal uses the same query and listener instances that were registered; without it
        // the listener would keep firing after the view is gone and would still update the
        // adapter.
        messagesQuery.removeEventListener(messagesListener);
    }


}
