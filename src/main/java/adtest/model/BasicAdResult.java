/*
 * Adds nothing to AdResult and keeps only its inherited fields.
 */
package adtest.model;

public class BasicAdResult extends AdResult {
}
