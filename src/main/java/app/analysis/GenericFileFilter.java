/*
 * Fallback category rule that accepts any non-null entity whose category is not one of 1 through
 * 7; it never modifies the entity.
 */
package app.analysis;

public class GenericFileFilter extends CategoryRule {
    public GenericFileFilter() {
        super(100, "generic");
    }


    @Override
    protected boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        // An entity already tagged by a specific rule is rejected here, for example one set to 1
        // by ImageFileFilter.
        int category = file.getCategory();
        if (category == 2
            || category == 1
            || category == 3
            || category == 6
            || category == 4
            || category == 5
            || category == 7) {
            return false;
        }
        return true;
    }

}
