/*
 * Gson fills the private fields by reflection; getData returns null when the answer lacks "data".
 */
package com.project.xsigninstallsdk.model;

/**
 * The server's config answer: {"data":{"installId":"..."}}.
 */
public class ConfigInfo {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String installId;

        public String getInstallId() {
            return installId;
        }
    }
}
