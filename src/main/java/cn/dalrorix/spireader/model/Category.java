/*
 * Named category, with its numeric id inherited from Entity.
 */
package cn.dalrorix.spireader.model;

public class Category extends Entity {
    public String name;
}
