/*
 * Background request that posts a build id and a previousSuccess flag as JSON to the app's web
 * endpoint and passes the reply to a DialogReceiveCreature. onPreExecute shows a progress layout,
 * doInBackground does the network call off the main thread, and onPostExecute hides the layout and
 * opens the dialog with the reply and the id. The activity is held only through a weak reference,
 * so a finished or destroyed activity is not kept alive by the running task.
 */
package com.belsatro.dungeonfodder.filemanagement;

import android.os.AsyncTask;
import android.os.Bundle;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogReceiveCreature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatureInformationFetcher extends AsyncTask<Void, Void, String> {

    private WeakReference<MainActivity> weakActivity;
    private String buildID;
    /**
     * Sent unchanged in the request body as "previousSuccess".
     */
    private boolean previousSuccess;

    public CreatureInformationFetcher(MainActivity mainActivity, String buildID, boolean previousSuccess){
        this.weakActivity = new WeakReference<>(mainActivity);
        this.buildID = buildID;
        this.previousSuccess = previousSuccess;
    }

    @Override
    protected String doInBackground(Void... params) {

        MainActivity activity = weakActivity.get();
        // If the activity is already gone there is no resource to build the address from, so the
        // task returns null and onPostExecute does nothing.
        if(activity == null){
            return null;
        }

        JSONObject json = new JSONObject();

        try{
            json.put("id", buildID);
            json.put("previousSuccess", previousSuccess);
        }
        catch(JSONException jE){
            jE.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        String response = "";
        // Base address comes from a string resource, with the endpoint path appended.
        String address = activity.getResources().getString(R.string.website_adddress) + "/app/fetch_dungeonfodder.php";

        try{
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            // Writing to the output stream sends the JSON body; the request method and headers
            // must be set before this point.
            OutputStreamWriter wr= new OutputStreamWriter(connection.getOutputStream());
            wr.write(json.toString());
            wr.flush();
            StringBuilder sb = new StringBuilder();
            // getResponseCode waits for the server's reply to the body just flushed.
            int HttpResult =connection.getResponseCode();

            if(HttpResult ==HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"));

                String line = null;
                while ((line = br.readLine()) != null) {
                    // Each line is stored with a trailing "\n", so a one-line reply comes back as
                    // that line plus a newline.
                    sb.append(line + "\n");
                }
                br.close();
                return sb.toString();
            }
            else{
                // Any status other than 200 returns the server's status message text instead of a
                // body.
                response = connection.getResponseMessage();
            }
        }
        catch (IOException ioE){
            ioE.printStackTrace();
            // Network failures are reported as the string "failed" rather than null, so
            // onPostExecute still runs its dialog path.
            response = "failed";
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before the background work starts.
        weakActivity.get().showProgressLayout("Please Wait");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Null only comes from doInBackground finding no activity.
        if(result == null){
            return;
        }

        MainActivity activity = weakActivity.get();
        if(activity == null){
            return;
        }

        // Hides the progress layout shown in onPreExecute.
        weakActivity.get().hideProgressLayout();

        DialogReceiveCreature dialogReceiveCreature = new DialogReceiveCreature();
        Bundle args = new Bundle();
        // Any non-null result, including "failed" or a status message, is passed to the dialog
        // under the JSON argument.
        args.putString(DialogReceiveCreature.ARGUMENT_JSON, result);
        args.putString(DialogReceiveCreature.ARGUMENT_IMPORT_NUMBER, buildID);
        dialogReceiveCreature.setArguments(args);
        activity.openDialogFragment(dialogReceiveCreature, "dialogReceiveCreature");
    }
}
