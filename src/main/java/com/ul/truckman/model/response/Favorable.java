/*
 * Holds one offer record of six Strings, set together in the constructor, with getters, setters
 * and a toString that prints every field on one line.
 */
package com.ul.truckman.model.response;

public class Favorable {
    /**
     * Arguments follow the field order below; since all six are Strings, swapping two of them
     * still compiles and silently mixes the values.
     */
    public Favorable(String favourableId, String title, String conditionDescription, String resultDescription, String action, String conditions) {
        this.favourableId = favourableId;
        this.title = title;
        this.conditionDescription = conditionDescription;
        this.resultDescription = resultDescription;
        this.action = action;
        this.conditions = conditions;
    }

    /**
     * favourableId : 1
     * title : 首次注册
     * conditionDescription : any
     * resultDescription : 1
     * action : baoyou
     * conditions : 满
     */

    private String favourableId;
    private String title;
    private String conditionDescription;
    private String resultDescription;
    private String action;
    /**
     * Held as plain text with no parsing; the sample shows a single word, and nothing here ties it
     * to action or the descriptions.
     */
    private String conditions;

    @Override
    public String toString() {
        // Each value is wrapped in single quotes and a null prints as the word null, so a null
        // title gives title='null' and cannot be told apart from the text null.
        return "Favorable{" +
                "favourableId='" + favourableId + '\'' +
                ", title='" + title + '\'' +
                ", conditionDescription='" + conditionDescription + '\'' +
                ", resultDescription='" + resultDescription + '\'' +
                ", action='" + action + '\'' +
                ", conditions='" + conditions + '\'' +
                '}';
    }

    public String getFavourableId() {
        return favourableId;
    }

    public void setFavourableId(String favourableId) {
        this.favourableId = favourableId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConditionDescription() {
        return conditionDescription;
    }

    public void setConditionDescription(String conditionDescription) {
        this.conditionDescription = conditionDescription;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
