/*
 * Models the rows of a language settings list as nested subclasses of one base class: a section
 * header, a selected language, another language and a footer. Every row carries an int type code,
 * fixed in its constructor and read back with getType: 0 for a header, 1 for a selected language,
 * 2 for another language and 3 for a footer. The two language subclasses share code, title,
 * subtitle and dictionary fields through LanguagesItem.
 */
package com.veldaro.object;

import java.io.Serializable;

public class LanguageSettingDetailItem implements Serializable{
    public static class Section extends LanguageSettingDetailItem{
        private String sectionName;
        public Section(){
            // section header type
            super(0);
        }

        public void setSectionName(String sectionName){
            this.sectionName = sectionName;
        }

        public String getSectionName(){
            return this.sectionName;
        }
    }

    static public class LanguagesItem extends LanguageSettingDetailItem{
        private String languageCode;
        private String languageTitle;
        private String languageSubtitle;
        private String languageDict;

        /**
         * This constructor is public and takes any code, so a LanguagesItem made directly carries
         * whatever type the caller passes; the two subclasses below pin it to 1 or 2.
         */
        public LanguagesItem(int type) {
            super(type);
        }

        public void setLanguageCode(String languageCode){
            this.languageCode = languageCode;
        }

        public void setLanguageTitle(String languageTitle){
            this.languageTitle = languageTitle;
        }

        public void setLanguageSubtitle(String languageSubtitle){
            this.languageSubtitle = languageSubtitle;
        }

        public void setLanguageDict(String languageDict){
            this.languageDict = languageDict;
        }

        public String getLanguageCode(){
            return this.languageCode;
        }

        public String getLanguageTitle(){
            return this.languageTitle;
        }

        public String getLanguageSubtitle(){
            return this.languageSubtitle;
        }

        public String getLanguageDict(){
            return this.languageDict;
        }
    }

    public static class SelectedLanguagesItem extends LanguagesItem{
        public SelectedLanguagesItem(){
            // selected language type
            super(1);
        }
    }

    public static class OtherLanguagesItem extends LanguagesItem{
        public OtherLanguagesItem(){
            // other language type
            super(2);
        }
    }

    public static class FooterItem extends LanguageSettingDetailItem {
        private String footer;

        public FooterItem(){
            // section footer type
            super(3);
        }

        public void setFooter(String footer){
            this.footer = footer;
        }

        public String getFooter(){
            return this.footer;
        }
    }

    /**
     * Set once in the constructor and never changed, since there is no setter.
     */
    private int type;

    public LanguageSettingDetailItem(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }
}
