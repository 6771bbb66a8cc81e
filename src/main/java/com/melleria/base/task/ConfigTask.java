package com.melleria.base.task;

/**
 * One config file: its name, the local directory it is kept in and the address it is
 * downloaded from.
 */
public class ConfigTask {
    private final String fileName;
    private final String fileDir;
    private final String downloadUrl;

    public ConfigTask(String fileName, String fileDir, String downloadUrl) {
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
