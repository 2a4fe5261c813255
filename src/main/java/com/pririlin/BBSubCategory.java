package com.pririlin;

/**
 * BBSubCategory.java : This file stores Sub-Category values in it's fields.
 */
class BBSubCategory {
    protected BBSubCategory() {}

    /**
     * A 1-based position in BBStdEquip.Parents.
     */
    protected int		ParentID;
    protected String 	Name;

}
