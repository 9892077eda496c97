package cn.dalrorix.spireader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类列表以及每个分类对应的章节集合
 */
public class Catalog {
    private List categories;
    private Map volumesByCategory;
    /** 当前选择的分类索引 */
    private volatile int selectedIndex;
    /**
     * When the categories were loaded, -1 until then. Both fields are volatile so a change made on
     * one thread is seen by readers on another.
     */
    private volatile long loadTime;

    public Catalog() {
        super();

        categories = new ArrayList();
        volumesByCategory = new HashMap();
        selectedIndex = -1;
        loadTime = -1;
    }

    /**
     * Creates an empty Volume the first time a category is selected; index must be in range or get
     * throws.
     */
    public void select(int index) {
        selectedIndex = index;
        Category category = (Category)categories.get(index);
        Volume volume = volumeOf(category);
        if (volume == null) {
            volume = new Volume();
            volumesByCategory.put(category, volume);
        }
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void addCategory(Category category) {
        categories.add(category);
    }

    /**
     * True when no load time is set; otherwise true only if a category is selected and its volume
     * exists and has no load time yet.
     */
    public boolean isEmpty() {
        if (loadTime == -1) {
            return true;
        } else if (selectedIndex != -1) {
            Category category = (Category)categories.get(selectedIndex);
            Volume volume = volumeOf(category);
            return (volume != null) && volume.isUnloaded();
        } else {
            return false;
        }
    }

    public int categoryCount() {
        return categories.size();
    }

    /**
     * Null for a category that has never been passed to select.
     */
    public Volume volumeOf(Category category) {
        return (Volume)volumesByCategory.get(category);
    }

    public Category categoryAt(int row) {
        return (Category)categories.get(row);
    }

    /**
     * Zero both when nothing is selected and when the selected category has no volume.
     */
    public int selectedBookCount() {
        int result;
        if (selectedIndex != -1) {
            Volume volume = selectedVolume();
            if (volume != null) {
                result = volume.bookCount();
            } else {
                result = 0;
            }
        } else {
            result = 0;
        }
        return result;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    /**
     * Resets only the index; the load time and volumes already created are kept.
     */
    public void clearSelection() {
        selectedIndex = -1;
    }

    public Category selectedCategory() {
        Category result;
        if (selectedIndex == -1) {
            result = null;
        } else {
            result = (Category)categories.get(selectedIndex);
        }
        return result;
    }

    public Volume selectedVolume() {
        Volume result;
        if (selectedIndex == -1) {
            result = null;
        } else {
            result = volumeOf((Category)categories.get(selectedIndex));
        }
        return result;
    }
}
