package com.velleno.q_100.model;

/**
 * One row of the language list: the language's name and whether it is the chosen one.
 */
public class LanguageModel {
    private String name;
    private boolean isCheck;

    public LanguageModel(String name, boolean isCheck) {
        this.name = name;
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
