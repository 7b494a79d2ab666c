/*
 * Runs the mock test one screen per question. Each QuestionActivity shows one question, and
 * submitting starts the next QuestionActivity with QUESTION_ID and SCORE extras; after the tenth
 * question it starts HomeActivityDesign instead. firstQuestion enters through Our Services and
 * waits until the title shows question 1 of 10. The tests cover scoring over all ten questions,
 * resuming from intent extras, a time-out submitting the chosen option, and the back dialog's No
 * keeping the timer running.
 */
package com.selteza.mparivahan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selteza.mparivahan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
    /** The stand-in's right answers (1 to 4) for ids 0 to 9. */
    private static final int[] RIGHT = {2, 2, 2, 3, 2, 2, 3, 2, 1, 2};
    /**
     * Answer number n from RIGHT maps to RADIOS[n - 1].
     */
    private static final int[] RADIOS = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};

    @Before
    public void startServer() throws Exception {
        server();
    }

    private static String text(QuestionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the test from Our Services; the first question once the stand-in's test is loaded. */
    private static QuestionActivity firstQuestion() {
        OurServices services = Robolectric.buildActivity(OurServices.class).setup().get();
        services.findViewById(R.id.moc_test).performClick();
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, nextStarted(services, 1000)).setup().get();
        // The questions load after setup, so the title is polled for up to 15000 before any
        // question is read.
        assertTrue(idleUntil(() -> text(screen, R.id.title_txt).startsWith("Question 1 / 10"), 15000));
        return screen;
    }

    @Test
    public void tenQuestionsOneScreenEachCountTheRightAnswers() {
        QuestionActivity screen = firstQuestion();
        int right = 0;
        for (int id = 0; id < 10; id++) {
            assertEquals("Question " + (id + 1) + " / 10: ", text(screen, R.id.title_txt));
            assertEquals(String.valueOf(right), text(screen, R.id.score_text));
            // Question 2 answered wrongly, question 4 left unchosen, the others right.
            if (id == 2) {
                // RIGHT[2] is 2, and 2 % 3 = 2 clicks radio2, the third option, while the right
                // one is radio1.
                screen.findViewById(RADIOS[RIGHT[id] % 3]).performClick();
            } else if (id != 4) {
                // For example, RIGHT[0] = 2 clicks radio1.
                screen.findViewById(RADIOS[RIGHT[id] - 1]).performClick();
                right++;
            }
            screen.findViewById(R.id.complete_card).performClick();
            // Each submit starts a new screen instead of updating this one, so the loop rebuilds
            // the activity from the started intent.
            Intent next = nextStarted(screen, 2000);
            if (id == 9) {
                // At id 9 the local count is already 8 after the click, but the screen still shows
                // the score it was opened with: 7 from the first nine questions.
                assertEquals("the last screen's score: of nine, one wrong and one unchosen", "7", text(screen, R.id.score_text));
                assertEquals(HomeActivityDesign.class.getName(), next.getComponent().getClassName());
                break;
            }
            // The next screen carries id + 1 and the running count of right answers, which it
            // shows in score_text.
            assertEquals(id + 1, next.getIntExtra("QUESTION_ID", -1));
            assertEquals(right, next.getIntExtra("SCORE", -1));
            screen = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
        }
    }

    @Test
    public void scoreComesFromTheIntentAndTimeOutSubmitsTheChoice() {
        firstQuestion().onBackPressed(); // stops its timer
        Intent intent = new Intent().setClassName("com.selteza.mparivahan", QuestionActivity.class.getName())
                .putExtra("QUESTION_ID", 6).putExtra("SCORE", 4);
        // Built straight from extras: id 6 shows as question 7, and the score 4 comes from SCORE,
        // not from any earlier screen.
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        assertEquals("Question 7 / 10: ", text(screen, R.id.title_txt));
        assertEquals("4", text(screen, R.id.score_text));
        assertEquals("id 6 has three options", View.GONE, screen.findViewById(R.id.op_4).getVisibility());
        screen.findViewById(R.id.radio2).performClick();
        // There is no submit click. Waiting up to 35000 lets the timer run out and submit radio2,
        // which is right for id 6 (RIGHT[6] = 3), so SCORE rises from 4 to 5.
        Intent next = nextStarted(screen, 35000);
        assertEquals(7, next.getIntExtra("QUESTION_ID", -1));
        assertEquals(5, next.getIntExtra("SCORE", -1));
    }

    @Test
    public void stayingAfterBackKeepsTheTimeLimit() {
        QuestionActivity screen = firstQuestion();
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = nextStarted(screen, 35000);
        assertEquals("time-out submits after No", 1, next.getIntExtra("QUESTION_ID", -1));
    }
}
