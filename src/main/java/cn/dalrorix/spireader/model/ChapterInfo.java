/*
 * Chapter entry holding its title, owning book, sort position and a new flag.
 */
package cn.dalrorix.spireader.model;

public class ChapterInfo extends Entity {
    public String title;
    public Chapter book;
    public int sort;
    public boolean isNew = false;
}
