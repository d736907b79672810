/*
 * Pairs a numeric issue code with a readable message for one failed check.
 */
package adtest.model;

public class CheckIssue {
    /**
     * Error code
     */
    public int code;
    /**
     * Issue message
     */
    public String message;

    public CheckIssue(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
