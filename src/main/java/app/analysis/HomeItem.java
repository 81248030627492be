/*
 * Pairs a feed view type with optional data; two items are equal only when their types match and
 * their data are both null or equal by data.equals.
 */
package app.analysis;

public class HomeItem {
    public int type;
    public Object data;

    public HomeItem(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        HomeItem item = (HomeItem) obj;
        if (type == item.type) {
            if (data == null && item.data == null) {
                return true;
            }
            if (data != null && item.data != null) {
                return data.equals(item.data);
            }
        }

        return false;
    }
}
