package com.admob.ads.cmd;

/**
 * Outcome of a command: its return code and the output path it was given.
 */
public class CommandResult {
    static final  int SUCCESSFUL_RESULT = 0;
    private final int returnCode;
    private final String pathToFile;

    public CommandResult(int returnCode, String pathToFile) {
        this.returnCode = returnCode;
        this.pathToFile = pathToFile;
    }

    /**
     * Returns the return code of the command.
     * Return code 0 means success.
     */
    public int getCode() {
        return returnCode;
    }

    /**
     * Returns the path of produced file
     *
     * @return Returns the pathToFile provided for command
     */
    public String getPath() {
        return pathToFile;

    }


    /**
     * Check the task status.
     *
     * @return Returns true if Task is executed successfully otherwise false.
     */
    public boolean isSuccessful() {
        // Only the code is checked. The path is not inspected.
        return getCode() == SUCCESSFUL_RESULT;
    }

}
