/*
 * A plain HttpURLConnection GET on the background thread reads the whole body, parses "questions"
 * into Question objects and saves them; a null list stands for any failure. On the main thread the
 * dialog is dismissed, then either a failure alert shows or the first question fills the caller's
 * views and the caller's timer starts. The caller owns the timer and all the views; this task only
 * fills them once.
 */
package com.selteza.mparivahan.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.Question;
import com.selteza.mparivahan.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the mock test (GET on the URL given to execute), keeps its questions in DatabaseHelper
 * for the later questions, then shows the first one in the given views and starts its timer.
 * A question whose "option4" is null has three options.
 */
public class MockTestTask extends AsyncTask<String, Void, List<Question>> {
    private final Context context;
    /**
     * The caller's timer; it is started only once a first question is ready to show.
     */
    private final CountDownTimer timer;
    private final TextView scoreText, titleText;
    /**
     * The option images are counted from 0, so option3Image shows the fourth option.
     */
    private final ImageView questionImage, option0Image, option1Image, option2Image, option3Image;
    /**
     * Wraps the fourth option; it is hidden for three-option questions.
     */
    private final LinearLayout option4Layout;
    /**
     * Created in onPreExecute and dismissed in onPostExecute on every path.
     */
    private ProgressDialog progressDialog;

    public MockTestTask(Context context, CountDownTimer timer, TextView scoreText, TextView titleText,
                        ImageView questionImage, ImageView option0Image, ImageView option1Image,
                        ImageView option2Image, ImageView option3Image, LinearLayout option4Layout) {
        this.context = context;
        this.timer = timer;
        this.scoreText = scoreText;
        this.titleText = titleText;
        this.questionImage = questionImage;
        this.option0Image = option0Image;
        this.option1Image = option1Image;
        this.option2Image = option2Image;
        this.option3Image = option3Image;
        this.option4Layout = option4Layout;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = AppUtils.showProgressDialog(context, context.getString(R.string.loading_mock_test));
    }

    @Override
    protected List<Question> doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connect and read are each limited to 30 seconds; a timeout throws and the result is
            // null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Bytes are collected in 8 KiB chunks and decoded as UTF-8 only once, so a multi-byte
            // character split across two chunks still decodes correctly.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // getJSONArray throws when "questions" is missing, which also ends as null.
            JSONArray items = new JSONObject(body.toString("UTF-8")).getJSONArray("questions");
            List<Question> questions = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // getInt and getString throw on a missing key, so a single incomplete question
                // fails the whole load; a JSON null for option4 becomes a Java null.
                questions.add(new Question(item.getInt("id"), item.getString("question"),
                        item.getString("option1"), item.getString("option2"), item.getString("option3"),
                        item.isNull("option4") ? null : item.getString("option4"), item.getString("answer")));
            }
            // Saved on this background thread before returning, so the later questions can be read
            // from the database.
            DatabaseHelper.getInstance(context).saveQuestions(questions);
            return questions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Question> questions) {
        AppUtils.dismissDialog(progressDialog);
        // An empty list, such as {"questions":[]}, is treated like a failure.
        if (questions == null || questions.isEmpty()) {
            AppUtils.showAlert(context, context.getString(R.string.mock_test_failed), context.getString(R.string.Ok), "");
            return;
        }
        Question first = questions.get(0);
        timer.start();
        scoreText.setText("0");
        // With 20 questions this reads "Question 1 / 20: ".
        titleText.setText("Question 1 / " + questions.size() + ": ");
        // The question and option fields hold base64 images, which are decoded into bitmaps here.
        questionImage.setImageBitmap(AppUtils.decodeBase64Bitmap(first.getQuestionImage()));
        option0Image.setImageBitmap(AppUtils.decodeBase64Bitmap(first.getFirstOptionImage()));
        option1Image.setImageBitmap(AppUtils.decodeBase64Bitmap(first.getSecondOptionImage()));
        option2Image.setImageBitmap(AppUtils.decodeBase64Bitmap(first.getThirdOptionImage()));
        // Visibility is set in both directions because the same layout may already have been
        // hidden or shown.
        if (first.getFourthOptionImage() != null) {
            option4Layout.setVisibility(View.VISIBLE);
            option3Image.setImageBitmap(AppUtils.decodeBase64Bitmap(first.getFourthOptionImage()));
        } else {
            option4Layout.setVisibility(View.GONE);
        }
    }
}
