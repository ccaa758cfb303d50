/*
 * Holds a sort choice that starts at name; FileCategoryHelper.query maps name, size and date to
 * its ORDER BY clause.
 */
package com.lorvidor.cleaneveryday.model;

/**
 * 文件排序方式
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date
    }

    private SortMethod sortMethod = SortMethod.name;

    public SortMethod getSortMethod() {
        return sortMethod;
    }
}
