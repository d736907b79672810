/*
 * Holds a load outcome's result type, success flag, reason and description.
 */
package adtest.model;

public class LoadDetail {
    public int resultType;
    public int success;
    public String reason;
    public String description;
}
