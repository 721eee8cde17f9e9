package com.veldaro.pastelkeyboard;

/**
 * Statistics of a selected text, as computed by MainKeyboard.countWordProcessing: word and
 * character counts, how many numbers were found and their sum, min, max and average. A new item
 * is all zero.
 */
public class TextProcessingItem {
    int wordCount;
    int charCount;
    int numberSize;
    double sum;
    double min;
    double max;
    double average;

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getCharCount() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public void setNumberSize(int numberSize) {
        this.numberSize = numberSize;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
