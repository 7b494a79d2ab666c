package com.selteza.mparivahan.model;

/**
 * One mock-test question. The question and each option are Base64 images; the fourth option is
 * null when the question has only three. The correct answer is the option's number, "1" to "4".
 */
public class Question {
    private final int id;
    private final String questionImage;
    private final String firstOptionImage;
    private final String secondOptionImage;
    private final String thirdOptionImage;
    private final String fourthOptionImage;
    private final String correctAnswer;

    public Question(int id, String questionImage, String firstOptionImage, String secondOptionImage,
                    String thirdOptionImage, String fourthOptionImage, String correctAnswer) {
        this.id = id;
        this.questionImage = questionImage;
        this.firstOptionImage = firstOptionImage;
        this.secondOptionImage = secondOptionImage;
        this.thirdOptionImage = thirdOptionImage;
        this.fourthOptionImage = fourthOptionImage;
        this.correctAnswer = correctAnswer;
    }

    public int getId() {
        return id;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getFirstOptionImage() {
        return firstOptionImage;
    }

    public String getSecondOptionImage() {
        return secondOptionImage;
    }

    public String getThirdOptionImage() {
        return thirdOptionImage;
    }

    public String getFourthOptionImage() {
        return fourthOptionImage;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }
}
