/*
 * Sorts map entries by ascending Integer value, returning the difference of the two values.
 */
package service.registry;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * 映射条目值比较器
 * 比较Map.Entry对象，按值（Integer类型）进行升序排序
 */
public final class EntryValueComparator implements Serializable, Comparator<Map.Entry<?, Integer>> {

    /**
     * 比较两个Map.Entry对象的值
     * 
     * @param o1 第一个Map.Entry对象
     * @param o2 第二个Map.Entry对象
     * @return 两者值之差
     */
    @Override
    public int compare(Map.Entry<?, Integer> o1, Map.Entry<?, Integer> o2) {
        
        int val1, val2;

        val1 = o1.getValue();
        val2 = o2.getValue();

        // Unboxing a null value throws NullPointerException. The int subtraction wraps, so
        // MAX_VALUE minus -1 gives MIN_VALUE.
        return (val1 - val2);
    }
}
