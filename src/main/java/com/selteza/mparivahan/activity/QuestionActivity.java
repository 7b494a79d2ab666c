/*
 * Runs one question of a ten-question mock test. Each question and its options are Base64 images
 * shown in radio rows, and each question has a 30-second timer. Question 0 starts a MockTestTask
 * when the device is online. Any later question index comes from the intent extras and is read
 * back from DatabaseHelper. Picking a radio button sets correctSelected. Submitting, by tapping or
 * when the timer runs out, colours the answers, then restarts this activity with the next index
 * and the updated score as extras. After index 9 it returns to HomeActivityDesign.
 */
package com.selteza.mparivahan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.task.MockTestTask;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.model.Question;

import java.util.List;
import java.util.concurrent.TimeUnit;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class QuestionActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView titleText;
    private CardView completeCard;
    private TextView timerText;
    private CardView cancelCard;
    private TextView prevText;
    private ImageView questionImage, option0Image, option1Image,option2Image, option3Image;
    /**
     * Created in onCreate before any other method uses it. It is cancelled before every submit and
     * exit so that onFinish cannot submit a second time.
     */
    private CountDownTimer timer;
    /**
     * Stays false for each new instance until a radio is checked. A question left unanswered or
     * timed out therefore adds nothing to the score.
     */
    private boolean correctSelected = false;
    /**
     * Filled from the QUESTION_ID and SCORE extras in loadQuestion. On the question-0 path they
     * keep their default of 0, which matches the first question and an empty score.
     */
    private int questionId, score;

    DatabaseHelper questionDatabase;
    /**
     * Loaded lazily by onClick and the radio listener when it is still null or empty, because the
     * question-0 path never calls loadQuestion.
     */
    List<Question> questions;

    RadioGroupPlus answerGroup;
    RadioButton firstRadio, secondRadio, thirdRadio, fourthRadio;
    LinearLayout option4Layout;

    TextView scoreText;

    ConnectionChecker connectionChecker;
    SessionManager appPreferences;

    /**
     * Decodes with Base64.DEFAULT and then into a Bitmap. BitmapFactory returns null when the
     * bytes are not an image, so the ImageView is then left blank.
     */
    private Bitmap decodeImage(String data) {
        byte[] decodedString = Base64.decode(data,  Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private void bindClickListeners()
    {
        completeCard.setOnClickListener(this);
        cancelCard.setOnClickListener(this);
    }

    private void findViews()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleText =  (TextView)findViewById(R.id.title_txt);
        completeCard = (CardView)findViewById(R.id.complete_card);
        timerText = (TextView)findViewById(R.id.timer_text);
        cancelCard = (CardView)findViewById(R.id.cancel_card);
        prevText = (TextView)findViewById(R.id.prev_txt);

        questionImage = (ImageView)findViewById(R.id.question_image);
        option0Image = (ImageView)findViewById(R.id.option0_image);
        option1Image = (ImageView)findViewById(R.id.option1_image);
        option2Image = (ImageView)findViewById(R.id.option2_image);
        option3Image = (ImageView)findViewById(R.id.option3_image);
        answerGroup = (RadioGroupPlus)findViewById(R.id.answer_radio_group);

        firstRadio = (RadioButton)findViewById(R.id.radio0);
        secondRadio = (RadioButton)findViewById(R.id.radio1);
        thirdRadio = (RadioButton)findViewById(R.id.radio2);
        fourthRadio = (RadioButton)findViewById(R.id.radio3);
        option4Layout = (LinearLayout) findViewById(R.id.op_4);

        scoreText = (TextView)findViewById(R.id.score_text);
    }

    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.moke_title));
    }

    /**
     * Shared by back, cancel and the toolbar home button. "Yes" leaves for the home screen. "No"
     * resumes the quiz.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.are_you_want_to));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Stops the countdown so it cannot submit after the activity has been
                        // left.
                        timer.cancel();
                        Intent i = new Intent(QuestionActivity.this, HomeActivityDesign.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        timer.cancel();
                        // CountDownTimer.start() counts from the full 30 seconds, so declining the
                        // exit gives the question a fresh 30 seconds rather than the time that was
                        // left.
                        timer.start();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the index and the running score from the extras, starts the countdown, then fills the
     * title, the score and the question and option images for that index. It does nothing when the
     * intent has no extras.
     */
    public void loadQuestion()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){

            int id = bundle.getInt("QUESTION_ID");
            int score = bundle.getInt("SCORE");
            questionId = id;
            this.score = score;
            questionDatabase = DatabaseHelper.getInstance(this);
            questions = questionDatabase.getQuestions();

            Log.e("setupBundle: ", String.valueOf(score));

            timer.start();

            scoreText.setText(String.valueOf(score));
            // The index is zero-based, so index 4 shows "Question 5 / 10: ".
            titleText.setText("Question "+ (id+1) +" / 10: ");

            questionImage.setImageBitmap(decodeImage(questionDatabase.getQuestions().get(id).getQuestionImage()));
            option0Image.setImageBitmap(decodeImage(questionDatabase.getQuestions().get(id).getFirstOptionImage()));
            option1Image.setImageBitmap(decodeImage(questionDatabase.getQuestions().get(id).getSecondOptionImage()));
            option2Image.setImageBitmap(decodeImage(questionDatabase.getQuestions().get(id).getThirdOptionImage()));

            // The fourth option is optional
            if(questions.get(id).getFourthOptionImage() != null)
            {
                option4Layout.setVisibility(View.VISIBLE);
                option3Image.setImageBitmap(decodeImage(questionDatabase.getQuestions().get(id).getFourthOptionImage()));
            }else {
                // A null fourth image hides the whole fourth row, so only three choices can be
                // picked.
                option4Layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is shown first and the timer stopped straight after, so time does not run out
        // while the dialog is open.
        showExitDialog();
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Stops the countdown at once, so the timer's onFinish cannot fire during the submit
        // delay.
        timer.cancel();
        // Needed for question 0, whose list was never loaded here.
        if (questions == null || questions.isEmpty()) questions = DatabaseHelper.getInstance(this).getQuestions();
        try {
            if (v == completeCard) {
                // Disabled so that a second tap during the 100 ms delay cannot post a second
                // runnable and start the next question twice.
                completeCard.setEnabled(false);

                final Handler handler = new Handler();
                // Runs the marking and navigation 100 ms later on the main thread.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                         // The correct answer is the string "1" to "4", which maps to radio0 to
                         // radio3. The matching row turns green, and a checked row that does not
                         // match turns to the reject colour.
                         try {

                            // Mark the correct answer in green
                            if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("1")) {
                                firstRadio.setHighlightColor(getResources().getColor(R.color.green500));
                                firstRadio.setBackgroundColor(getResources().getColor(R.color.green500));
                            } else if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("2")) {
                                secondRadio.setHighlightColor(getResources().getColor(R.color.green500));
                                secondRadio.setBackgroundColor(getResources().getColor(R.color.green500));
                            } else if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("3")) {
                                thirdRadio.setHighlightColor(getResources().getColor(R.color.green500));
                                thirdRadio.setBackgroundColor(getResources().getColor(R.color.green500));
                            } else if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("4")) {
                                fourthRadio.setHighlightColor(getResources().getColor(R.color.green500));
                                fourthRadio.setBackgroundColor(getResources().getColor(R.color.green500));
                            }

                            // Mark a wrongly checked answer as rejected
                            if (firstRadio.isChecked() && !questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("1")) {
                                firstRadio.setHighlightColor(getResources().getColor(R.color.reject));
                                firstRadio.setBackgroundColor(getResources().getColor(R.color.reject));
                            }
                            if (secondRadio.isChecked() && !questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("2")) {
                                secondRadio.setHighlightColor(getResources().getColor(R.color.reject));
                                secondRadio.setBackgroundColor(getResources().getColor(R.color.reject));
                            }
                            if (thirdRadio.isChecked() && !questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("3")) {
                                thirdRadio.setHighlightColor(getResources().getColor(R.color.reject));
                                thirdRadio.setBackgroundColor(getResources().getColor(R.color.reject));
                            }
                            if (fourthRadio.isChecked() && !questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("4")) {
                                fourthRadio.setHighlightColor(getResources().getColor(R.color.reject));
                                fourthRadio.setBackgroundColor(getResources().getColor(R.color.reject));
                            }

                            // Index 9 is the tenth and last question, so the quiz ends here
                            // instead of loading index 10.
                            if (questionId == 9){
                                timer.cancel();
                                Intent i = new Intent(QuestionActivity.this, HomeActivityDesign.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                                finish();
                            }else {
                                // Restart this activity with the next question
                                timer.cancel();
                                // Reusing this activity's own intent keeps every other extra and
                                // overwrites only QUESTION_ID and SCORE.
                                Intent intent = getIntent();
                                intent.putExtra("QUESTION_ID", questionId + 1);
                                // For example, with SCORE 3 and a correct pick, the next instance
                                // receives 4. A wrong pick or no pick passes 3 on unchanged.
                                if (correctSelected) {
                                    intent.putExtra("SCORE", score + 1);
                                } else {
                                    intent.putExtra("SCORE", score);
                                }
                                // Starting the next instance and then calling finish leaves one
                                // question screen on the back stack.
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                finish();
                            }

                        } catch (
                                Exception e) {
                            // Any failure during marking is only logged, and the completeCard
                            // stays disabled.
                            e.printStackTrace();
                        }
                    }
                }, 100);

            } else if (v == cancelCard) {
                // Shows the same exit dialog as the back button. The timer was already cancelled
                // above.
                showExitDialog();
            }
        }
        catch (Exception e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Views must be found before the timer and the listeners below touch them.
        findViews();
        setupToolbar();

        connectionChecker = new ConnectionChecker(this);
        appPreferences = new SessionManager(this);

        // Each question has 30 seconds; when time runs out the answer is submitted
        timer = new CountDownTimer(30000, 1000) {
            // Shows minutes and the seconds left over. For example, 29,500 ms becomes 0 minutes
            // and 29 − 0 seconds, so "0 : 29 ".
            public void onTick(long millisUntilFinished) {
                timerText.setText(""+String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // Running out of time submits through the same path as tapping completeCard.
            public void onFinish() {
                completeCard.callOnClick();
            }
        };

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            int id = bundle.getInt("QUESTION_ID");
            // Question 0 comes from the MockTestTask, which receives the timer and the views it
            // fills. Later questions come from the local database.
            if(id == 0)
            {
                // With no connection on question 0, nothing is loaded and the timer is not
                // started.
                if(connectionChecker.isConnected())
                    new MockTestTask(this,
                            timer,
                            scoreText,
                            titleText,
                            questionImage,
                            option0Image,
                            option1Image,
                            option2Image,
                            option3Image,
                            option4Layout).
                            execute(getString(R.string.API_MOCK_TEST));
            }else {
                loadQuestion();
            }
        }
        // Click listeners are bound after loading, whichever path was taken.
        bindClickListeners();

        // Reacts only to a checked change. It records whether the current pick is correct and
        // changes no colours; the marking waits for submit.
        answerGroup.setOnCheckedChangeListener(new RadioGroupPlus.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupPlus rgp, int checkedId) {
                // Needed on the question-0 path, which never loads the list here.
                if (questions == null || questions.isEmpty()) questions = DatabaseHelper.getInstance(QuestionActivity.this).getQuestions();
                // Each case compares the question's answer string with the digit of its radio, so
                // "2" counts as correct only for radio1. Lookup failures are ignored and leave
                // correctSelected as it was.
                switch (checkedId) {
                    case R.id.radio0:
                        try {
                            if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("1"))
                                correctSelected = true;
                            else
                                correctSelected = false;
                        }
                        catch (Exception e){}
                        break;
                    case R.id.radio1:
                        try {
                            if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("2"))
                                correctSelected = true;
                            else
                                correctSelected = false;
                        }
                        catch (Exception e){}
                        break;
                    case R.id.radio2:
                        try {
                            if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("3"))
                                correctSelected = true;
                            else
                                correctSelected = false;
                        }
                        catch (Exception e){}
                        break;
                    case R.id.radio3:
                        try {
                            if (questions.get(questionId).getCorrectAnswer().equalsIgnoreCase("4"))
                                correctSelected = true;
                            else
                                correctSelected = false;
                        }
                        catch (Exception e){}
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before destruction so that a pending onFinish cannot call callOnClick on a
        // finished activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for confirmation just like the back button, and the
        // framework's default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }
}
