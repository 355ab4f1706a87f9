package lib.core.tool.entity;

/** A template category as the backend lists it. */
public class CategoryInfo {
    /**
     * The backend's id for this category.
     */
    public int id;
    public String name;
}
