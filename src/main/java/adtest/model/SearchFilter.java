/*
 * Lets list items decide whether they match a search keyword.
 */
package adtest.model;

public interface SearchFilter {
    boolean matches(CharSequence keyword);
}
