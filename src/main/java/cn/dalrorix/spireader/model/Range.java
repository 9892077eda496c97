package cn.dalrorix.spireader.model;

/**
 * A book's bookmark: the chapter being read and the page mark in it.
 */
public class Range extends Entity {
    public long bookId;
    public long chapterId;
    public int pageMark;
}
