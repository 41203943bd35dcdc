/*
 * Holds a fixed list of ten category names and turns a 1-based type number into one of them. The
 * list fills itself on the first call to getCategories.
 */
package com.fenrivia.electrician.question.util;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtil {
    private static final List<String> categoryNames = new ArrayList<>();

    /**
     * Only ASCII 0–9 count as digits. An empty string throws StringIndexOutOfBoundsException.
     */
    public static boolean startsWithDigit(String s){//以数字开头
        char firstChar = s.charAt(0);
        return firstChar >= '0' && firstChar <= '9';
    }

    /**
     * type 1 gives the first name and type 10 the last; 0 or anything above 10 throws
     * IndexOutOfBoundsException.
     */
    public static String getCategoryName(int type){
        return getCategories().get(type-1);
    }

    /**
     * Callers get the shared static list itself, not a copy.
     */
    public static List<String> getCategories(){
        if (categoryNames.isEmpty()){
            categoryNames.add("低压电工作业");
            categoryNames.add("高压电工作业");
            categoryNames.add("电力电缆作业");
            categoryNames.add("继电保护作业");
            categoryNames.add("电气试验作业");
            categoryNames.add("防爆电气作业");
            categoryNames.add("技师");
            categoryNames.add("高级电工证");
            categoryNames.add("中级电工证");
            categoryNames.add("初级电工证");
        }
        return categoryNames;
    }
}
