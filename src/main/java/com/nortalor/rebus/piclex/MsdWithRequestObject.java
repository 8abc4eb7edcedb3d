/*
 * Plain holder that Gson serializes by field name into the json-and-msd envelope that LoggerClass
 * sends.
 */
package com.nortalor.rebus.piclex;

public class MsdWithRequestObject {

    String json;
    String msd ;

    public void setMsd(String text) {
        this.msd = text;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMsd() {
        return msd;
    }
}
