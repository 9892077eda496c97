package cn.dalrorix.spireader.model;

/**
 * Offsets are stored as given; nothing here enforces any ordering between them.
 */
public class Range extends Entity {
    public long startOffset;
    public long endOffset;
    public int index;
}
