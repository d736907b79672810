/*
 * Tags list entries with a view type; ItemType pairs each type with an int id, and
 * getTypeIfPresent maps an id back to its type, returning null when no type has that id (for
 * example 3).
 */
package app.detail.adapter;

public interface DetailItem {
    ItemType getType();

    enum ItemType {
        HEADER(1),
        DETAIL_ITEM(2);

        public final int value;

        ItemType(int value) {
            this.value = value;
        }

        public static ItemType getTypeIfPresent(int id) {
            for (ItemType type : ItemType.values()) {
                if (id == type.value) {
                    return type;
                }
            }

            return null;
        }
    }
}
