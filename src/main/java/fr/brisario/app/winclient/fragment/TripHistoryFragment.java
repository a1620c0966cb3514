/*
 * Shows the signed-in client's ride history as a vertical list. onCreateView sets up the list,
 * reads the stored client and app configuration, shows a waiting dialog and binds an adapter to an
 * empty list. It then calls getHistory, which sends the client uid with the stored token and
 * appends the returned rides when the asynchronous answer arrives. The dialog is dismissed on
 * success, on a null body and on failure.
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

import com.google.gson.JsonObject;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.adapter.ClickListener;
import fr.brisario.app.winclient.adapter.historyAdapter;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.entite.Ride;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripHistoryFragment extends Fragment {

    AppConfiguration appConfiguration;
    private Client client;
    private ClientService clientService;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView rvHistory;
    /**
     * Backing list owned by the adapter. It is changed in place so that notifyDataSetChanged makes
     * the adapter show the new rows.
     */
    ArrayList<Ride> listData;
    historyAdapter adapter;
    private AlertDialog waitingDialog;

    public static TripHistoryFragment newInstance() {
        return new TripHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_trip_history, container, false);
        // Must run before the adapter is attached, because it assigns rvHistory.
        initRecyclerView(view);
        clientService = new ClientService(getContext());
        client = clientService.getClient();
        // Supplies the token used by getHistory.
        appConfiguration = new AppConfigurationService(getActivity()).getAppConfiguration();

        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Veuillez patientez ...").build();
        // Shown before the request starts and dismissed in every callback path of getHistory.
        waitingDialog.show();

        listData = new ArrayList<>();
        // The click listener is empty, so tapping a row has no effect.
        adapter = new historyAdapter(getActivity(),listData,new ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }
        });
        rvHistory.setAdapter(adapter);

        getHistory();

        return view;
    }

    private void getHistory(){
        JsonObject requestObject = new JsonObject();
        // Request body is a JSON object such as {"uid_client": "<uid>"}.
        requestObject.addProperty("uid_client", client.getUid());
        ApiService.getCusAuthenticatedClient(AppController.getInstance(),appConfiguration.getToken()).listerPortemonaie(requestObject).enqueue(new Callback<List<Ride>>() {
            @Override
            public void onResponse(Call<List<Ride>> call, Response<List<Ride>> response) {
                List<Ride> rides = response.body();
                if (rides != null) {
                    // Appends to the existing rows rather than replacing them, so each call adds
                    // its results to the list.
                    listData.addAll(rides);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null body, which Retrofit returns for non-success responses, is reported
                    // as a server error.
                    MobileFonctionUtils.affichierErreur(getView(), "Erreur au niveau du serveur");
                }
                waitingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<Ride>> call, Throwable t) {
                // Network or conversion failure; the dialog is closed before the error is shown.
                waitingDialog.dismiss();
                MobileFonctionUtils.affichierErreur(getView(), "Erreur au niveau du serveur");
            }
        });
    }

    private void initRecyclerView(View view) {
        rvHistory = view.findViewById(R.id.rvHistory);
        // The list's own size does not depend on its contents, so adapter changes do not trigger a
        // full relayout.
        rvHistory.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.setItemAnimator(new DefaultItemAnimator());
        rvHistory.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }
}
