/*
 * Lets the user choose a profile photo in the last step of a stepper, uploads it, then refreshes
 * the stored client. onCreateView loads the stored client, shows any existing avatar and wires the
 * button to the picker. onActivityResult shows the chosen image and records its URI in
 * fileUriPhoto. On completion, onCompleteClicked resolves that URI to a file path and starts
 * UploadFileToServer. That task posts the file as multipart data and, if it succeeds, fetches the
 * user again over Retrofit before finishing the stepper. fileUriPhoto, filePath, totalSize and
 * client are shared between the UI thread and the background upload.
 */
package fr.brisario.app.winclient.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import fr.brisario.app.winclient.R;
import fr.brisario.app.winclient.api.ApiService;
import fr.brisario.app.winclient.app.AppController;
import fr.brisario.app.winclient.entite.AppConfiguration;
import fr.brisario.app.winclient.entite.Client;
import fr.brisario.app.winclient.service.AppConfigurationService;
import fr.brisario.app.winclient.service.ClientService;
import fr.brisario.app.winclient.utils.AndroidMultiPartEntity;
import fr.brisario.app.winclient.utils.ImagePicker;
import fr.brisario.app.winclient.utils.ImageUtils;
import fr.brisario.app.winclient.utils.MobileFonctionUtils;
import fr.brisario.app.winclient.utils.RealPathUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepPhotoFragment extends Fragment implements BlockingStep {

    CircleImageView imageProfil;
    FloatingActionButton btnPicture,btnGallery;
    ImageUtils imageUtils;
    /**
     * URI of the picked image, set in onActivityResult. Its presence decides whether verifyStep
     * passes for an incomplete client and whether onCompleteClicked uploads anything.
     */
    private Uri fileUriPhoto;
    private String pictureUrl;
    private AlertDialog waitingDialog;
    ImagePicker imagePicker;
    /**
     * Byte length of the whole multipart body, set just before the request is sent. It is the
     * denominator of the progress percentage in the upload listener.
     */
    long totalSize = 0;
    private ClientService clientService;
    private  Client client;
    private Context context;
    /**
     * Real filesystem path resolved from fileUriPhoto in onCompleteClicked, then read by the
     * upload task on its background thread.
     */
    private  String filePath = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.step_photo_fragment, container, false);

        clientService = new ClientService(getActivity());
        context = getContext();

        imageProfil = view.findViewById(R.id.imageProfil);
        btnPicture = view.findViewById(R.id.btnPicture);

        imageUtils = ImageUtils.getInstance();

        // Modal spinner shown by the upload task from onPreExecute until onPostExecute.
        waitingDialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Opération en cours !").build();
        client = clientService.getClient();
        // The picker is built with the client's uid, so it is created only after the stored client
        // has been read.
        imagePicker = new ImagePicker(getActivity(),client.getUid());

        // The avatar value is a file name appended to the backend base URL. For example, "a.jpg"
        // loads from the backend URL followed by "image/a.jpg".
        if(client != null && client.getAvatarUrl() != null){
            String photo = client.getAvatarUrl();
            Picasso.get()
                    .load(ApiService.getServerUrl("backend") + "image/"+photo)
                    .into(imageProfil);
        }

        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseImageIntent = imagePicker.getPickImageIntent();
                // Request code 1002 is matched in onActivityResult to pick up the chosen image.
                startActivityForResult(chooseImageIntent, 1002);
            }
        });

        return view;
    }

    @Override
    public VerificationError verifyStep() {
        // A missing or already complete client passes the step without a photo, so a new photo is
        // required only for incomplete profiles.
        if (client == null || client.isComplete()) {
            return null;
        }
        // A URI whose string form is empty counts as no photo.
        if((fileUriPhoto == null) || ("").equalsIgnoreCase(fileUriPhoto.toString()) ){
            return new VerificationError("Veuiller renseigner une photo !");
        }
        return null;
    }

    @Override
    public void onSelected() {
        // Reloads the avatar each time the step becomes visible, so an avatar saved after an
        // upload is shown on return.
        if(client != null && client.getAvatarUrl() != null){
            String photo = client.getAvatarUrl();
            Picasso.get()
                    .load(ApiService.getServerUrl("backend") + "image/"+photo)
                    .into(imageProfil);
        }
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        MobileFonctionUtils.affichierErreur(getActivity(),error.getErrorMessage());
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {

        // Uploads only when a photo was picked; this checks the URI path, not its full string.
        if((fileUriPhoto != null) && !("").equalsIgnoreCase(fileUriPhoto.getPath())){
            RealPathUtils utils = new RealPathUtils(AppController.getInstance());
            filePath = utils.getUriRealPath(fileUriPhoto);
            new UploadFileToServer(callback).execute();
        }else{
            // No new photo, so the stepper finishes at once without any server call.
            callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");
            callback.complete();
        }
    }

    @Override
    public void onBackClicked(final StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }


    /**
     * Uploading the file to server
     * */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        /**
         * Kept so the stepper completes only after the server has confirmed the upload and the
         * client has been refreshed.
         */
        private StepperLayout.OnCompleteClickedCallback callback;

        private UploadFileToServer(StepperLayout.OnCompleteClickedCallback callback){
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            // Sentinel result that stays unless the server answers 200, so any failure path,
            // including a null filePath, ends in the error branch of onPostExecute.
            String responseString = "error";

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ApiService.getServerUrl("backend") + "sendprofil.php");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage. For example, 50,000 of
                                // 200,000 bytes gives 0.25 × 100 = 25. onProgressUpdate ignores
                                // these values.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                if (filePath != null) {
                    File sourceFile = new File(filePath);

                    // Adding file data to http body
                    entity.addPart("image", new FileBody(sourceFile));

                    // Extra parameters passed to the server
                    entity.addPart("uid_client",new StringBody(client.getUid()));

                    // Measured after both parts are added, so the size covers the whole body
                    // before the listener starts reporting.
                    totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the client's connections are released after
                // every attempt.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            waitingDialog.dismiss();

            // Any result other than the sentinel counts as success; the response body itself is
            // not parsed.
            switch (result){
                case "error":
                    MobileFonctionUtils.affichierErreur(getView(),"Une erreur s'est produite durant l'opération");
                    break;
                default:
                    // The stored token authenticates the call that reloads the client after the
                    // upload.
                    AppConfiguration appConfiguration = new AppConfigurationService(context).getAppConfiguration();
                    // appel webService pour recuperer le client
                    ApiService.getCusAuthenticatedClient(context,appConfiguration.getToken()).getUser().enqueue(new Callback<Client>() {
                        @Override
                        public void onResponse(Call<Client> call, Response<Client> response) {

                            Client user = response.body();
                            if(user != null){
                                // The server holds the new avatar name, so it is copied into the
                                // local client and saved, together with the complete flag.
                                // onSelected and verifyStep then see the updated state.
                                client.setComplete(true);
                                client.setAvatarUrl(user.getAvatarUrl());
                                clientService.setEntite(client);

                                callback.getStepperLayout().showProgress("Operation en cours , veuillez patienter...");
                                callback.complete();
                            } else {
                                MobileFonctionUtils.affichierErreur(getView(),"Une erreur s'est produite durant l'opération");
                            }
                        }

                        @Override
                        public void onFailure(Call<Client> call, Throwable t) {
                            MobileFonctionUtils.affichierErreur(getView(),"Une erreur s'est produite durant l'opération");
                        }
                    });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002 :
                // The picker decodes the result into a bitmap for the preview, and the file URI is
                // read from the picker afterwards.
                imageProfil.setImageBitmap(imagePicker.getImageFromResult(resultCode,data));
               fileUriPhoto = imagePicker.getUriFile();
               break;
            case 201 :
                // Checks the write-storage permission through the helper below.
                mycheckSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the platform's granted or denied code for the given permission, checked against the
     * host activity.
     */
    private int mycheckSelfPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission);
    }
}
