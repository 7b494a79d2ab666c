package com.selteza.mparivahan.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.UserProfile;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONObject;

/**
 * Uploads the profile photo: execute(url, base64Image, mobileNo, loginId, userId, name) POSTs
 * image, mobile_number, login_id, user_id and name; the reply is {"status":200,"message":...}
 * when the photo was taken. Then the photo is kept as the app's PROFILE_IMAGE file, its path in
 * the session under "PROFILE_IMAGE", and shown in the header and the full-size view.
 */
public class UploadImageTask extends AsyncTask<String, Void, JSONObject> {
    private final Activity activity;
    private final ImageView headerImage;
    private final View progressBar;
    private final View cameraButton;
    private String image;
    private String name;

    public UploadImageTask(Activity activity, ImageView headerImage, View progressBar, View cameraButton) {
        this.activity = activity;
        this.headerImage = headerImage;
        this.progressBar = progressBar;
        this.cameraButton = cameraButton;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        cameraButton.setEnabled(false);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        image = params[1];
        name = params[5];
        try {
            return ServiceCall.post(activity, params[0], ServiceCall.fields("image", image, "mobile_number", params[2],
                    "login_id", params[3], "user_id", params[4], "name", name));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        progressBar.setVisibility(View.GONE);
        cameraButton.setEnabled(true);
        if (reply == null) {
            AppUtils.showDialog(activity, activity.getString(R.string.server_fail), activity.getString(R.string.Ok), "");
            return;
        }
        Bitmap photo = AppUtils.decodeBase64Bitmap(image);
        if (reply.optInt("status") == 200 && photo != null) {
            String path = AppUtils.saveBitmap(photo, Bitmap.CompressFormat.PNG, 100, photo.getWidth(), photo.getHeight());
            new SessionManager(activity).getEditor().putString("PROFILE_IMAGE", path).commit();
            headerImage.setImageBitmap(photo);
            UserProfile.showProfileImage(path, name);
        }
        AppUtils.showDialog(activity, reply.optString("message", activity.getString(R.string.process_failed)),
                activity.getString(R.string.Ok), "");
    }
}
